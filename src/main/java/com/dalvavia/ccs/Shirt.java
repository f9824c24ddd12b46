package com.dalvavia.ccs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A team shirt: main colour, an optional design (style) in the second colour and the number
 * colour. It is shown in menus (render) and on the caps of a match (renderInMatch).
 */
public class Shirt implements Serializable {

    static final long serialVersionUID = 5720146634187790231L;

    /**
     * -1 is a plain shirt; otherwise an index into styles.
     */
    public int style = -1;
    public String color1, color2, colorNumber;
    /**
     * Drawable names of the designs, in the order of the index sent to the server.
     */
    public ArrayList<String> styles = new ArrayList<>(Arrays.asList("shirt_style_1", "shirt_style_2", "shirt_style_3", "shirt_style_4"));

    private transient Bitmap renderBitmap;

    public Shirt() {
    }

    public String getStyle(int index) {
        return styles.get(index);
    }

    /**
     * Shows the shirt on a preview: the color1 view gets the tinted circle, the color2 image the
     * design tinted with color2 (hidden for a plain shirt) and the number its colour.
     */
    public void render(Context context, View color1View, ImageView color2View, TextView number) {
        Drawable circle = context.getResources().getDrawable(R.drawable.circle).mutate();
        circle.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color1), PorterDuff.Mode.MULTIPLY));
        color1View.setBackground(circle);
        if (style == -1) {
            color2View.setVisibility(View.GONE);
        } else {
            color2View.setVisibility(View.VISIBLE);
            color2View.setImageResource(context.getResources().getIdentifier(getStyle(style), "drawable", context.getPackageName()));
            color2View.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color2), PorterDuff.Mode.MULTIPLY));
        }
        number.setTextColor(Color.parseColor(colorNumber));
    }

    /**
     * As render, with both shirt views sized to a circle of radius size (pixels).
     */
    public void render(Context context, View color1View, ImageView color2View, TextView number, int size) {
        render(context, color1View, color2View, number);
        for (View v : new View[]{color1View, color2View}) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params != null) {
                params.width = size * 2;
                params.height = size * 2;
                v.setLayoutParams(params);
            }
        }
    }

    /**
     * Draws the shirt once into a bitmap for caps up to maxSize field units of radius, so every
     * cap of the team reuses it.
     */
    public void loadBitmapToRender(Environtment e, int maxSize) {
        int diameter = Math.max(e.px(maxSize * 2), 2);
        renderBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(renderBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor(color1));
        canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
        if (style != -1) {
            int id = e.ccs_activity.getResources().getIdentifier(getStyle(style), "drawable", e.ccs_activity.getPackageName());
            Bitmap design = id == 0 ? null : BitmapFactory.decodeResource(e.ccs_activity.getResources(), id);
            if (design != null) {
                paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color2), PorterDuff.Mode.MULTIPLY));
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawBitmap(design, null, new Rect(0, 0, diameter, diameter), paint);
            }
        }
    }

    /**
     * Draws the shirt on a cap at pos with radius drawRadius (field units), the number in the
     * side's font (1 local, 2 visiting) and the surname below it at nameSize of the radius.
     */
    public void renderInMatch(Environtment e, Canvas canvas, Paint paint, Coordinate pos, int drawRadius, int number, String surname, double nameSize, int side) {
        if (renderBitmap == null) {
            loadBitmapToRender(e, drawRadius);
        }
        Rect dst = new Rect(e.gX(pos.getX() - drawRadius), e.gY(pos.getY() - drawRadius), e.gX(pos.getX() + drawRadius), e.gY(pos.getY() + drawRadius));
        paint.setShader(null);
        paint.setColorFilter(null);
        paint.setAlpha(255);
        canvas.drawBitmap(renderBitmap, null, dst, paint);

        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor(colorNumber));
        paint.setTypeface(side == 1 ? e.Dorsal1 : e.Dorsal2);
        paint.setTextSize(e.px(drawRadius * 0.8));
        String text = String.valueOf(number);
        float x = e.gX(pos.getX());
        canvas.drawText(text, x - paint.measureText(text) / 2, e.gY(pos.getY()) + paint.getTextSize() / 3, paint);
        if (surname != null) {
            paint.setTypeface(e.DorsalName);
            paint.setTextSize(e.px(drawRadius * nameSize));
            canvas.drawText(surname, x - paint.measureText(surname) / 2, e.gY(pos.getY() + drawRadius * 0.7), paint);
        }
        paint.setColor(Color.WHITE);
    }
}
