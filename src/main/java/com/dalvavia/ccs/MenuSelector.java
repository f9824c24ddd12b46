/*
 * Builds a horizontal picker row and fills it with one of several option sets: numbers, colors,
 * shirt styles, lineups or fields. The constructor inflates the row into the given parent and
 * finds its title, scroll view and item container. Each render method clears the container and
 * adds one tappable item per option, drawing the item whose key equals value larger and storing
 * its position in currentValue. A tap stores that item's key in value, re-renders the same set and
 * asks the CCSActivity context to refresh. setScrollPosition then uses currentSize and
 * currentValue from the last render to centre the selection.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class MenuSelector {
    /**
     * Key of the selected option as a string: a number, a color hex, a style name, or a lineup or
     * field id. renderStyles uses null for "no style", but the other render methods call
     * value.equals, so value must be non-null when they run.
     */
    public String value;
    LinearLayout selector;
    TextView selectorText;
    HorizontalScrollView selectorScroll;
    LinearLayout selectorContainer;

    /**
     * Hex strings read by Color.parseColor; their order sets the index stored in currentValue,
     * e.g. "#FFFFFF" is index 4.
     */
    ArrayList<String> colors = new ArrayList<String>(Arrays.asList("#000000","#333333","#888888","#CCCCCC","#FFFFFF","#FFFF00","#FEE00E","#99CC33","#66CC00","#339933","#006600","#66CCFF","#99CCFF","#006699","#3366CC","#003366","#6600CC","#9966FF","#FF99FF","#990000","#CC0000","#FF0000","#FF3366","#FD5357","#FF6600","#FF9900","#663300"));

    Context context;
    LinearLayout layout;
    /**
     * Position of the selected item from the last render, or -1 for none; a render where nothing
     * matches leaves the previous value in place.
     */
    public int currentValue = -1;
    /**
     * Step per item in pixels for setScrollPosition: a raw 50 in renderNumbers and renderFields,
     * px(50) in the other renders.
     */
    public int currentSize = 0;

    /**
     * Inflates the row, adds it to mLayout and shows title; value starts as "", so no item is
     * enlarged until an option is chosen.
     */
    MenuSelector(String title,Context mContext,LinearLayout mLayout) {
        context = mContext;
        layout = mLayout;
        selector  = (LinearLayout)LinearLayout.inflate(context,R.layout.menu_selector,null);
        this.layout.addView(selector);
        this.value = "";

        selectorText = (TextView)layout.findViewById(R.id.MenuSelectorText);
        this.selectorText.setText(title);
        selectorScroll = (HorizontalScrollView)layout.findViewById(R.id.MenuSelectorScroll);
        selectorContainer = (LinearLayout)layout.findViewById(R.id.MenuSelectorContainer);
    }

    /**
     * Adds one item for each integer from first to last inclusive, and none if first > last. Sizes
     * here are raw pixels (40, or 80 when selected), not dp. currentValue gets the number itself,
     * not its offset from first: with first 1, choosing 3 stores 3.
     */
    public void renderNumbers(int first, int last)
    {
        // Final copies so each click listener can re-render the same range.
        final int from = first;
        final int to = last;
        selectorContainer.removeAllViews();

        LinearLayout.LayoutParams normalDimensions = new LinearLayout.LayoutParams(40,40);
        normalDimensions.setMargins(0,0,10,0);
        LinearLayout.LayoutParams bigDimensions = new LinearLayout.LayoutParams(80,80);
        bigDimensions.setMargins(0,0,10,0);
        this.currentSize = 50;
        for (int i = from;i <= to;i++)
        {
            LinearLayout item = new LinearLayout(layout.getContext());
            final int finalNumber = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    value = String.valueOf(finalNumber);
                    // Re-render before refresh so the tapped item is already drawn large.
                    renderNumbers(from,to);
                    ((CCSActivity)context).refresh();
                }
            });
            TextView text = new TextView(layout.getContext());
            text.setText(((CCSActivity)context).formatNumber(i));
            text.setTextSize(14);
            LinearLayout.LayoutParams itemDimensions = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            text.setGravity(Gravity.CENTER);
            item.addView(text,itemDimensions);
            // Compares text keys, so value "7" enlarges item 7 and sets its label to 36sp.
            if (value.equals(String.valueOf(i))) {
                selectorContainer.addView(item, bigDimensions);
                text.setTextSize(36);
                this.currentValue = i;
            } else {
                selectorContainer.addView(item, normalDimensions);
            }
        }
    }

    /**
     * Draws one tinted circle per entry in colors, with dp sizes converted by px.
     */
    public void renderColors()
    {
        selectorContainer.removeAllViews();

        LinearLayout.LayoutParams normalDimensions = new LinearLayout.LayoutParams(this.px(40),this.px(40));
        normalDimensions.setMargins(0,0,this.px(10),0);
        LinearLayout.LayoutParams bigDimensions = new LinearLayout.LayoutParams(this.px(80),this.px(80));
        bigDimensions.setMargins(0,0,this.px(10),0);
        this.currentSize = this.px(50);
        int divisions = 0;
        for (final String color : colors) {
            LinearLayout svg = new LinearLayout(layout.getContext());
            svg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    value = color;
                    renderColors();
                    ((CCSActivity)context).refresh();
                }
            });
            Drawable background = context.getResources().getDrawable(R.drawable.circle);
            // MULTIPLY scales the circle drawable's channels by the color, tinting the circle with
            // it.
            background.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY));
            svg.setBackground(background);
            if (value.equals(color)) {
                selectorContainer.addView(svg,bigDimensions);
                this.currentValue = divisions;
            } else {
                selectorContainer.addView(svg,normalDimensions);
            }
            divisions++;
        }
    }

    /**
     * Shows a plain white circle for "no style" (value null), followed by one circle per Shirt
     * style with the style's icon on it.
     */
    public void renderStyles()
    {
        selectorContainer.removeAllViews();

        LinearLayout.LayoutParams normalDimensions = new LinearLayout.LayoutParams(this.px(40),this.px(40));
        normalDimensions.setMargins(0,0,this.px(10),0);
        LinearLayout.LayoutParams bigDimensions = new LinearLayout.LayoutParams(this.px(80),this.px(80));
        bigDimensions.setMargins(0,0,this.px(10),0);
        LinearLayout.LayoutParams iconDimensions = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        this.currentSize = this.px(50);
        // divisions counts only the styles, so the leading "no style" item has no index and
        // currentValue 0 means the first style.
        int divisions = 0;

        LinearLayout svg = new LinearLayout(layout.getContext());
        svg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                value = null;
                renderStyles();
                ((CCSActivity) context).refresh();
            }
        });
        Drawable background = context.getResources().getDrawable(R.drawable.circle);
        background.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY));
        svg.setBackground(background);
        if (value == null) {
            selectorContainer.addView(svg,bigDimensions);
            this.currentValue = -1;
        } else {
            selectorContainer.addView(svg,normalDimensions);
        }

        Shirt shirt = new Shirt();
        for (final String style : shirt.styles) {
            LinearLayout layout = new LinearLayout(this.layout.getContext());
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    value = style;
                    renderStyles();
                    ((CCSActivity)context).refresh();
                }
            });
            Drawable mBackground = context.getResources().getDrawable(R.drawable.circle);
            mBackground.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY));
            layout.setBackground(mBackground);

            ImageView icon = new ImageView(this.layout.getContext());
            // Looks up a drawable resource named after the style string; getIdentifier returns 0
            // when none exists.
            icon.setImageResource(context.getResources().getIdentifier(style,"drawable",context.getPackageName()));
            icon.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.MULTIPLY));

            layout.addView(icon,iconDimensions);

            // Null check comes first because the "no style" choice sets value to null.
            if (this.value != null && this.value.equals(style)) {
                selectorContainer.addView(layout,bigDimensions);
                this.currentValue = divisions;
            } else {
                selectorContainer.addView(layout,normalDimensions);
            }
            divisions++;
        }
    }

    /**
     * Renders lineups with no reserve selector, so no lineup is hidden.
     */
    public void renderLineups(ArrayList<MyTeamLineup> lineups)
    {
        this.renderLineups(lineups,null);
    }
    /**
     * reserva is another selector over the same lineups. When it has a selection, every lineup
     * sharing any player with that reserve lineup is left out. Items are vertical: the lineup
     * name, then one line per player.
     */
    public void renderLineups(final ArrayList<MyTeamLineup> lineups,MenuSelector reserva)
    {
        selectorContainer.removeAllViews();

        LinearLayout.LayoutParams normalDimensions = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        normalDimensions.setMargins(0,0,this.px(10),0);
        LinearLayout.LayoutParams bigDimensions = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        bigDimensions.setMargins(0,0,this.px(10),0);
        DecimalFormat df = new DecimalFormat("#,##0.0");
        this.currentSize = this.px(50);
        ArrayList idsReserva = null;
        if (reserva != null && reserva.currentValue != -1)
        {
            // Assumes reserva.currentValue is a valid index into this same list.
            MyTeamLineup lineupReserva = lineups.get(reserva.currentValue);
            idsReserva = new ArrayList<Integer>();
            for(MyTeamPlayer player : lineupReserva.players)
            {
                idsReserva.add(player.id);
            }
        }
        int divisions = 0;
        for(final MyTeamLineup lineup : lineups)
        {
            LinearLayout item = new LinearLayout(this.layout.getContext());
            item.setGravity(Gravity.CENTER);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    value = String.valueOf(lineup.id);
                    // The tap re-renders without reserva, so lineups hidden before reappear until
                    // the caller renders again with the reserve selector.
                    renderLineups(lineups);
                    ((CCSActivity)context).refresh();
                }
            });

            TextView title = new TextView(this.layout.getContext());
            LinearLayout.LayoutParams titleDimensions = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            title.setText(lineup.name);
            title.setTextSize(14);
            title.setGravity(Gravity.CENTER);
            item.addView(title,titleDimensions);
            boolean show = true;
            for (MyTeamPlayer player : lineup.players)
            {
                // A lineup sharing a player with the selected reserve lineup is hidden
                if (idsReserva != null && idsReserva.indexOf(player.id) != -1)
                {
                    // If this selector's previous selection has the same index as the reserve one,
                    // it is cleared to -1 rather than left pointing at a hidden lineup.
                    if (reserva.currentValue == this.currentValue)
                        this.currentValue = -1;
                    show = false;
                }
                TextView playerView = new TextView(this.layout.getContext());
                String playerText = player.name;
                // size is shown divided by 10 with one decimal: size 185, weight 80, strength 7,
                // posesion 3 gives "Name (18.5-80-7-3)".
                playerText += " ("+df.format(Double.valueOf(player.size) / 10)+"-"+player.weight+"-"+player.strength+"-"+player.posesion+")";
                playerView.setText(playerText);
                // Players of the selected lineup get 14sp text, all others 10sp.
                if (this.value.equals(String.valueOf(lineup.id)))
                    playerView.setTextSize(14);
                else
                    playerView.setTextSize(10);
                playerView.setGravity(Gravity.CENTER);
                item.addView(playerView,titleDimensions);
            }
            if (show) {
                if (this.value.equals(String.valueOf(lineup.id))) {
                    selectorContainer.addView(item, bigDimensions);
                    title.setTextSize(24);
                    this.currentValue = divisions;
                } else {
                    selectorContainer.addView(item, normalDimensions);
                }
            }
            // Counted even when the lineup is hidden, so currentValue stays an index into lineups
            // and reserva.currentValue can index the same list.
            divisions++;
        }
    }

    /**
     * Each field is an icon over its size, with raw pixel widths of 40, or 80 when selected. A tap
     * also calls updateField before refresh.
     */
    public void renderFields(final ArrayList<FieldConfig> stadiums)
    {
        selectorContainer.removeAllViews();

        LinearLayout.LayoutParams normalDimensions = new LinearLayout.LayoutParams(40,LinearLayout.LayoutParams.WRAP_CONTENT);
        normalDimensions.setMargins(0,0,10,0);
        LinearLayout.LayoutParams bigDimensions = new LinearLayout.LayoutParams(80,LinearLayout.LayoutParams.WRAP_CONTENT);
        bigDimensions.setMargins(0,0,10,0);
        LinearLayout.LayoutParams imageDimensions = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams titleDimensions = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        this.currentSize = 50;
        int divisions = 0;
        for(final FieldConfig field : stadiums)
        {
            LinearLayout item = new LinearLayout(this.layout.getContext());
            item.setGravity(Gravity.CENTER);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    value = String.valueOf(field.id);
                    renderFields(stadiums);
                    ((CCSActivity)context).updateField();
                    ((CCSActivity)context).refresh();
                }
            });

            ImageView image = new ImageView(this.layout.getContext());
            // The icon resource name is field.image plus "_icon".
            image.setImageResource(context.getResources().getIdentifier(field.image+"_icon","drawable",context.getPackageName()));
            item.addView(image,imageDimensions);

            TextView title = new TextView(this.layout.getContext());
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            title.setTextSize(9);
            if (this.value.equals(String.valueOf(field.id))) {
                selectorContainer.addView(item, bigDimensions);
                title.setTextSize(12);
                this.currentValue = divisions;
            } else {
                selectorContainer.addView(item, normalDimensions);
            }
            title.setText(String.valueOf(field.size));
            item.addView(title,titleDimensions);
            divisions++;
        }
    }

    public void setScrollPosition() {
        // Puts the selected item in the middle of the view: with currentSize 100, currentValue 5
        // and width 400, scroll = 500 - 200 - 50 = 250. This must run after layout, because
        // measured widths are 0 before then.
        int scroll = (this.currentSize *  this.currentValue)-(this.selectorScroll.getMeasuredWidth()/2)-(this.currentSize/2);
        // Selections near the start would give a negative offset; clamp to 0.
        if (scroll < 0)
            scroll = 0;
        // An offset past the scroll view's width is replaced by the furthest scroll, container
        // width minus visible width.
        if (scroll > this.selectorScroll.getWidth())
            scroll = this.selectorContainer.getWidth()-this.selectorScroll.getMeasuredWidth();
        this.selectorScroll.scrollTo(scroll,0);
    }

    /**
     * Converts dp to pixels using the activity's getRatio as an extra scale factor.
     */
    public int px(double dp){
        return this.px(dp,((CCSActivity)(this.context)).getRatio());
    }
    /**
     * Scales dp*factor by xdpi/160 and by ydpi/160, rounds each, and averages them. With dp 40,
     * factor 1, xdpi 320 and ydpi 300: 80 and 75 give (155)/2 = 77 by integer division.
     */
    public int px(double dp,double factor){
        double a = dp * factor;
        long a1 = Math.round(a*(context.getResources().getDisplayMetrics().xdpi/DisplayMetrics.DENSITY_DEFAULT));
        long a2 = Math.round(a*(context.getResources().getDisplayMetrics().ydpi/DisplayMetrics.DENSITY_DEFAULT));
        return (int)(a1+a2) / 2;
    }
}
