/*
 * Builds the list rows for challenges. Each row shows the challenge's title, description and end
 * date, its single player drawn through a MyTeamPlayerAdapter, and one text line per game.
 * Unlocked challenges get a check icon, a disabled background and no click handling. The others
 * get an arrow and open MenuChallengeDetailActivity for their id. The context must be a
 * CCSActivity, because its actionsDisabled flag gates navigation and it is the activity that gets
 * finished.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ChallengeAdapter extends ArrayAdapter{

    private final Context context;
    private final Shirt shirt;
    private final ArrayList<Challenge> values;
    CCSActivity activity;

    public ChallengeAdapter(Context context, ArrayList<Challenge> values, Shirt shirt) {
        super(context, R.layout.activity_menu_challenges_list, values);
        this.context = context;
        this.values = values;
        this.shirt = shirt;

        // Casting here makes a context that is not a CCSActivity fail at construction rather than
        // on the first tap.
        this.activity = (CCSActivity)context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call, so the game lines appended below and the icon
        // visibility start from the layout's defaults every time.
        View rowView = inflater.inflate(R.layout.activity_menu_challenge, parent, false);

        TextView challengeTitleView = (TextView) rowView.findViewById(R.id.challenge_title);
        challengeTitleView.setText(String.valueOf(values.get(position).title));

        TextView challengeDescriptionView = (TextView) rowView.findViewById(R.id.challenge_description);
        challengeDescriptionView.setText(String.valueOf(values.get(position).description));

        TextView challengeEndsView = (TextView) rowView.findViewById(R.id.challenge_ends);
        challengeEndsView.setText(String.valueOf(values.get(position).date_end));

        AdapterViewFlipper player_view = (AdapterViewFlipper) rowView.findViewById(R.id.player_view);
        // The challenge's one player is wrapped in a one-element list to feed the flipper's
        // adapter.
        ArrayList<MyTeamPlayer> players = new ArrayList<MyTeamPlayer>();
        players.add(values.get(position).player);
        MyTeamPlayerAdapter adapter = new MyTeamPlayerAdapter(context, players, shirt, false);
        player_view.setAdapter(adapter);
        LinearLayout player_contaier = (LinearLayout) rowView.findViewById(R.id.player_container);
        player_contaier.setBackground(null);
        // The player container is centred in its RelativeLayout parent and sized to its content.
        // Its params are read, changed and set back so the layout applies the new rules.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)player_contaier.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        player_contaier.setLayoutParams(params);

        //Adding game titles
        LinearLayout gamesLayout = (LinearLayout) rowView.findViewById(R.id.games_layout);

        // One dashed line per game; a challenge with no games leaves games_layout empty.
        for (int i = 0; i < values.get(position).games.size(); i++) {
            TextView tv = new TextView(context);
            tv.setText("- " + values.get(position).games.get(i).title);
            tv.setTextColor(Color.BLACK);
            tv.setPadding(0, 0, 0, 0);
            tv.setGravity(4);
            gamesLayout.addView(tv);
        }

        // Rows with unlocked set get no click listener, so they cannot open the detail screen.
        if (values.get(position).unlocked) {
            ImageView challengeOkView = (ImageView) rowView.findViewById(R.id.challenge_ok_icon);
            challengeOkView.setVisibility(View.VISIBLE);
            LinearLayout card = (LinearLayout) rowView.findViewById(R.id.card);
            card.setBackground(context.getResources().getDrawable(R.drawable.item_background_disabled_full));
        } else {
            ImageView challengeArrowView = (ImageView) rowView.findViewById(R.id.challenge_arrow_icon);
            challengeArrowView.setVisibility(View.VISIBLE);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while actions are disabled. Otherwise the current screen is
                    // finished, and its intent travels as previousActivityIntent along with the
                    // challenge id.
                    if (!activity.actionsDisabled) {
                        Intent i = new Intent(activity, MenuChallengeDetailActivity.class);
                        activity.finish();
                        i.putExtra("challenge", values.get(position).id);
                        i.putExtra("previousActivityIntent", activity.getIntent());
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        activity.startActivity(i);
                    }
                }
            });
        }

        return rowView;
    }
}
