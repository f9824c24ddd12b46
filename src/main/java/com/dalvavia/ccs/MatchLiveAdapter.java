/*
 * Builds one row of the live-matches list for each Match in the list handed to the constructor,
 * filling it with both players' presence dots, usernames, score, turn marker, shirts, field and
 * ball icons, match type, coins, views and an expandable list of match events. Clicks on the row
 * or on an event row close the hosting MenuMatchesLiveActivity and open GameActivity with the
 * Match as an extra. Clicks on a username area open MenuUserProfileActivity, and share icons open
 * a system share chooser. The row, username, main share and event-row handlers first check the
 * activity's actionsDisabled flag; the event share icon and the show/hide toggles do not.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Keeps both the list and the activity so that click handlers can read and change the Match at a
 * position and drive navigation through the activity.
 */
public class MatchLiveAdapter extends ArrayAdapter {
    private final Context context;
    private final ArrayList<Match> values;
    /**
     * Set from the constructor's context; handlers read its actionsDisabled and fromShare fields
     * and use it to finish this screen and start others.
     */
    MenuMatchesLiveActivity activity;

    public MatchLiveAdapter(Context context, ArrayList<Match> values) {
        // The layout id given to ArrayAdapter is not what rows display, because getView inflates
        // activity_menu_matches_live_match itself.
        super(context, R.layout.activity_menu_squad_player, values);
        this.context = context;
        this.values = values;
        // The cast means the context must be a MenuMatchesLiveActivity; any other context throws
        // ClassCastException here.
        activity = (MenuMatchesLiveActivity) context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, so no view state or listener set below carries
        // over from an earlier position.
        final View rowView = inflater.inflate(R.layout.activity_menu_matches_live_match, parent, false);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current activity is finished before the new one starts, and the slide
                // transition is applied between those two calls.
                if(!activity.actionsDisabled){
                    Intent intent = new Intent(activity, GameActivity.class);
                    activity.finish();
                    // These assignments change the Match held in values itself before it goes into
                    // the intent, so the list keeps movement 0 and turn 0 after the click.
                    values.get(position).current_movement = 0;
                    values.get(position).current_turn = 0;
                    intent.putExtra("match", values.get(position));
                    // The current activity's own intent travels as previousActivityIntent,
                    // together with the fromMatchesLive flag, for the opened screen to read.
                    intent.putExtra("previousActivityIntent", activity.getIntent());
                    intent.putExtra("fromMatchesLive", true);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    activity.startActivity(intent);
                }
            }
        });

        View v = rowView.findViewById(R.id.MatchLocalStatus);
        Drawable buttonDrawable = activity.getResources().getDrawable(R.drawable.circle);
        // status_local 2 tints the circle with the online colour, 1 with the away colour, and any
        // other value, such as 0 or 5, with the offline colour; MULTIPLY multiplies the circle's
        // pixels by that colour.
        if (values.get(position).status_local == 2){
            buttonDrawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.userOnline), PorterDuff.Mode.MULTIPLY));
        }else if (values.get(position).status_local == 1){
            buttonDrawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.userAway), PorterDuff.Mode.MULTIPLY));
        }else{
            buttonDrawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.userOffline), PorterDuff.Mode.MULTIPLY));
        }
        v.setBackground(buttonDrawable);

        final LinearLayout MatchLocalUsernameContainer = (LinearLayout) rowView.findViewById(R.id.MatchLocalUsernameContainer);
        final TextView MatchLocalUsername = (TextView) rowView.findViewById(R.id.MatchLocalUsername);
        TextView MatchLocalUsernameRank = (TextView) rowView.findViewById(R.id.MatchLocalUsernameRank);
        MatchLocalUsername.setText(values.get(position).username_local);
        // The underline flag is OR-ed into the existing paint flags so that flags already set stay
        // set.
        MatchLocalUsername.setPaintFlags(MatchLocalUsername.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The level suffix is written only when opponents_rank is neither null nor empty; for rank
        // 5 the text becomes " (Lvl.5)", otherwise the rank view keeps its layout text.
        if(values.get(position).opponents_rank != null && !values.get(position).opponents_rank.equals("")){
            MatchLocalUsernameRank.setText(" (Lvl."+values.get(position).opponents_rank+")");
        }
        // Tapping the local name area opens that user's profile by username, closing this screen
        // first in the same order as the row click.
        MatchLocalUsernameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!activity.actionsDisabled) {
                    Intent intent = new Intent(activity, MenuUserProfileActivity.class);
                    activity.finish();
                    intent.putExtra("username", values.get(position).username_local);
                    intent.putExtra("previousActivityIntent", activity.getIntent());
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    activity.startActivity(intent);
                }
            }
        });

        // The variable v is reused for the visitor's dot, with the same 2, 1, other mapping
        // applied to status_visitante.
        v = rowView.findViewById(R.id.MatchVisitanteStatus);
        buttonDrawable = activity.getResources().getDrawable(R.drawable.circle);
        if (values.get(position).status_visitante == 2){
            buttonDrawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.userOnline), PorterDuff.Mode.MULTIPLY));
        }else if (values.get(position).status_visitante == 1){
            buttonDrawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.userAway), PorterDuff.Mode.MULTIPLY));
        }else{
            buttonDrawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.userOffline), PorterDuff.Mode.MULTIPLY));
        }
        v.setBackground(buttonDrawable);

        final LinearLayout MatchVisitanteUsernameContainer = (LinearLayout) rowView.findViewById(R.id.MatchVisitanteUsernameContainer);
        final TextView MatchVisitanteUsername = (TextView) rowView.findViewById(R.id.MatchVisitanteUsername);
        TextView MatchVisitanteUsernameRank = (TextView) rowView.findViewById(R.id.MatchVisitanteUsernameRank);
        MatchVisitanteUsername.setText(values.get(position).username_visitante);
        MatchVisitanteUsername.setPaintFlags(MatchVisitanteUsername.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The visitor's rank view follows the same null-or-empty rule as the local one.
        if(values.get(position).opponents_rank != null && !values.get(position).opponents_rank.equals("")){
            MatchVisitanteUsernameRank.setText(" (Lvl."+values.get(position).opponents_rank+")");
        }
        // Opens the visitor's profile by username_visitante, with the same finish, transition and
        // start order.
        MatchVisitanteUsernameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!activity.actionsDisabled) {
                    Intent intent = new Intent(activity, MenuUserProfileActivity.class);
                    activity.finish();
                    intent.putExtra("username", values.get(position).username_visitante);
                    intent.putExtra("previousActivityIntent", activity.getIntent());
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    activity.startActivity(intent);
                }
            }
        });

        TextView MatchScore = (TextView) rowView.findViewById(R.id.MatchScore);
        // The score reads local goals first, for example "2 - 1".
        MatchScore.setText(values.get(position).local_goals + " - " + values.get(position).visitante_goals);

        // Turn markers are set only while both scores are below goal_limit; with goal_limit 3 and
        // a score of 3 - 1 neither marker is touched and both keep their layout background.
        if (values.get(position).local_goals < values.get(position).goal_limit && values.get(position).visitante_goals < values.get(position).goal_limit) {
            // current_turn 1 highlights the local side and clears the visitor; any other value,
            // including 0, does the opposite.
            if(values.get(position).current_turn == 1){
                rowView.findViewById(R.id.MatchLocalTurn).setBackgroundColor(Color.parseColor("#7b7b7b"));
                rowView.findViewById(R.id.MatchVisitanteTurn).setBackgroundColor(Color.TRANSPARENT);
            }else{
                rowView.findViewById(R.id.MatchLocalTurn).setBackgroundColor(Color.TRANSPARENT);
                rowView.findViewById(R.id.MatchVisitanteTurn).setBackgroundColor(Color.parseColor("#7b7b7b"));
            }
        }

        TextView MatchLocalName = (TextView) rowView.findViewById(R.id.MatchLocalName);
        MatchLocalName.setText(values.get(position).local_team_name);
        // The number view inside the MatchLocal shirt layout gets "10" before render receives it
        // along with that layout's two colour views.
        TextView PlayerNumber = rowView.findViewById(R.id.MatchLocal).findViewById(R.id.player_number);
        PlayerNumber.setText("10");
        values.get(position).local.matchShirt.render(activity,rowView.findViewById(R.id.MatchLocal).findViewById(R.id.player_color1),(ImageView)rowView.findViewById(R.id.MatchLocal).findViewById(R.id.player_color2),PlayerNumber);

        TextView MatchVisitanteName = (TextView) rowView.findViewById(R.id.MatchVisitanteName);
        MatchVisitanteName.setText(values.get(position).visitante_team_name);
        // The visitor's shirt reuses the PlayerNumber variable and is filled the same way from the
        // MatchVisitante layout.
        PlayerNumber = rowView.findViewById(R.id.MatchVisitante).findViewById(R.id.player_number);
        PlayerNumber.setText("10");
        values.get(position).visitante.matchShirt.render(activity,rowView.findViewById(R.id.MatchVisitante).findViewById(R.id.player_color1),(ImageView)rowView.findViewById(R.id.MatchVisitante).findViewById(R.id.player_color2),PlayerNumber);

        LinearLayout MatchFieldIcon = (LinearLayout) rowView.findViewById(R.id.match_field_icon);
        // The background is looked up by name as field.image followed by "_icon"; if no drawable
        // has that name, getIdentifier returns 0.
        MatchFieldIcon.setBackgroundResource(activity.getResources().getIdentifier(values.get(position).field.image+"_icon", "drawable", activity.getPackageName()));

        ImageView MatchBallIcon = (ImageView) rowView.findViewById(R.id.match_ball_icon);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 decodes at half width and half height, so a 128x128 ball drawable becomes
        // a 64x64 bitmap with a quarter of the pixels.
        options.inSampleSize = 2;
        // The ball drawable is found by the name held in ball.image, using the same getIdentifier
        // lookup as the field icon.
        MatchBallIcon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(values.get(position).ball.image, "drawable", activity.getPackageName()),options));

        TextView MatchGoalLimit = (TextView) rowView.findViewById(R.id.match_goal_limit);
        MatchGoalLimit.setText(String.valueOf(values.get(position).goal_limit));

        TextView MatchType = (TextView) rowView.findViewById(R.id.MatchType);
        // Types 1, 2 and 4 show the cup icon with league, cup or tournament text; type 3 sets its
        // text without the icon; any other type leaves both views as the layout defines them.
        if(values.get(position).type == 1){
            MatchType.setText(R.string.league);
            rowView.findViewById(R.id.CupIcon).setVisibility(View.VISIBLE);
        }else if(values.get(position).type == 2){
            MatchType.setText(R.string.cup);
            rowView.findViewById(R.id.CupIcon).setVisibility(View.VISIBLE);
        }
        else if(values.get(position).type == 3){
            MatchType.setText(R.string.ccs_motd);
        }
        else if(values.get(position).type == 4){
            MatchType.setText(R.string.tournament);
            rowView.findViewById(R.id.CupIcon).setVisibility(View.VISIBLE);
        }

        // Zero coins hides both the coin icon and the number; any other value, negative included,
        // is shown as text.
        if(values.get(position).coins == 0){
            rowView.findViewById(R.id.match_coins_icon).setVisibility(View.GONE);
            rowView.findViewById(R.id.match_coins).setVisibility(View.GONE);
        }else {
            TextView MatchCoins = (TextView) rowView.findViewById(R.id.match_coins);
            MatchCoins.setText(String.valueOf(values.get(position).coins));
        }

        TextView MatchViews = (TextView) rowView.findViewById(R.id.match_views);
        MatchViews.setText(String.valueOf(values.get(position).views));

        // The featured badge is only ever made visible here; a non-featured match keeps the
        // layout's visibility.
        if (values.get(position).featured) {
            rowView.findViewById(R.id.match_featured).setVisibility(View.VISIBLE);
        }

        rowView.findViewById(R.id.ShareIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!activity.actionsDisabled) {
                    // fromShare is set on the activity before the chooser opens.
                    activity.fromShare = true;
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Partido " + values.get(position).username_local + "-" + values.get(position).username_visitante);
                    // The shared text is a fixed address with the match id appended.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://app.matchgame.example/partido/" + values.get(position).id);
                    activity.startActivity(Intent.createChooser(sendIntent, "Share"));
                }
            }
        });

        final LinearLayout MatchInfo = (LinearLayout) rowView.findViewById(R.id.MatchInfo);
        // Null or empty info hides the whole events container; otherwise the show button is made
        // visible and the two listeners swap the container and the buttons between shown and
        // hidden.
        if (values.get(position).info == null || values.get(position).info.equals("")) {
            MatchInfo.setVisibility(View.GONE);
        } else {
            final ImageView MatchInfoShow = (ImageView) rowView.findViewById(R.id.match_info_show);
            MatchInfoShow.setVisibility(View.VISIBLE);
            final ImageView MatchInfoHide = (ImageView) rowView.findViewById(R.id.match_info_hide);
            MatchInfoShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MatchInfo.setVisibility(View.VISIBLE);
                    MatchInfoShow.setVisibility(View.GONE);
                    MatchInfoHide.setVisibility(View.VISIBLE);
                }
            });
            MatchInfoHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MatchInfo.setVisibility(View.GONE);
                    MatchInfoShow.setVisibility(View.VISIBLE);
                    MatchInfoHide.setVisibility(View.GONE);
                }
            });
            // Records are separated by ",," and fields by ","; each record needs at least five
            // fields with fields 0, 1 and 2 numeric, or this loop throws. For example
            // "1,2,7,x,Goal" gives a ball icon on the right, movement 7 and the text Goal.
            final String[] infoRows = values.get(position).info.split(",,");
            for (final String row : infoRows) {
                final String[] matchEventArray = row.split(",");
                // Each event row is inflated against parent for its layout parameters but not
                // attached; it is added to MatchInfo at the end of the loop.
                final View infoRow = inflater.inflate(R.layout.activity_menu_matches_match_info_row, parent, false);
                TextView infoRowText = (TextView) infoRow.findViewById(R.id.Text);
                infoRowText.setText(matchEventArray[4]);
                infoRow.findViewById(R.id.ShareIcon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.fromShare = true;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // The stored movement is the event's movement minus 2 when above 2, 1 when
                        // it is 2, and unchanged when 1 or less: 7 gives 5, 2 gives 1, 0 gives 0.
                        // This changes the Match in the list.
                        if (Integer.parseInt(matchEventArray[2]) > 2) {
                            values.get(position).current_movement = Integer.parseInt(matchEventArray[2]) - 2;
                        } else if (Integer.parseInt(matchEventArray[2]) > 1) {
                            values.get(position).current_movement = Integer.parseInt(matchEventArray[2]) - 1;
                        } else {
                            values.get(position).current_movement = Integer.parseInt(matchEventArray[2]);
                        }
                        // Field 0 equal to 1 picks the goal subject; any other value picks the
                        // play subject.
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, (Integer.parseInt(matchEventArray[0]) == 1 ? "Gol en el partido " : "Jugada en el partido ") + values.get(position).username_local + "-" + values.get(position).username_visitante);
                        // The link ends with the match id and the adjusted movement, so event 7 of
                        // match 42 yields ".../42/5".
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://app.matchgame.example/partido/" + values.get(position).id + "/" + values.get(position).current_movement);
                        activity.startActivity(Intent.createChooser(sendIntent, "Share"));
                    }
                });
                ImageView iconView = (ImageView) infoRow.findViewById(R.id.IconLeft);
                infoRowText.setGravity(Gravity.LEFT);
                // Field 1 equal to 2 uses the right icon and right-aligns the text; any other
                // value keeps the left icon and left alignment.
                if (Integer.parseInt(matchEventArray[1]) == 2) {
                    iconView = (ImageView) infoRow.findViewById(R.id.IconRight);
                    infoRowText.setGravity(Gravity.RIGHT);
                }
                iconView.setVisibility(View.VISIBLE);
                // Field 0 picks the bitmap: 1 ball, 2 yellow card, 3 red card; other values make
                // the icon visible without setting a bitmap here.
                if (Integer.parseInt(matchEventArray[0]) == 1) {
                    iconView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ball_standard_icon));
                } else if (Integer.parseInt(matchEventArray[0]) == 2) {
                    iconView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.yellow_card_icon));
                } else if (Integer.parseInt(matchEventArray[0]) == 3) {
                    iconView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.red_card_icon));
                }
                TextView Movement = (TextView) infoRow.findViewById(R.id.Movement);
                Movement.setText(matchEventArray[2]);
                // Full width and wrapped height, so each event row takes one line of the
                // container.
                LinearLayout.LayoutParams infoRowParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                infoRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!activity.actionsDisabled) {
                            Intent intent = new Intent(activity, GameActivity.class);
                            activity.finish();
                            // Applies the same movement adjustment as the event share handler,
                            // then resets the turn to 0 and opens GameActivity at that movement.
                            if (Integer.parseInt(matchEventArray[2]) > 2) {
                                values.get(position).current_movement = Integer.parseInt(matchEventArray[2]) - 2;
                            } else if (Integer.parseInt(matchEventArray[2]) > 1) {
                                values.get(position).current_movement = Integer.parseInt(matchEventArray[2]) - 1;
                            } else {
                                values.get(position).current_movement = Integer.parseInt(matchEventArray[2]);
                            }
                            values.get(position).current_turn = 0;
                            intent.putExtra("match", values.get(position));
                            intent.putExtra("fromMatchesLive", true);
                            intent.putExtra("previousActivityIntent", activity.getIntent());
                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            activity.startActivity(intent);
                        }
                    }
                });
                MatchInfo.addView(infoRow, infoRowParams);
            }
        }
        return rowView;
    }
}
