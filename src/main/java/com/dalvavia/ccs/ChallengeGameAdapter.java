/*
 * Builds the list rows for the games of a challenge, showing each game's title and its conditions
 * as a dashed list. Unlocked games get a check icon and a disabled background. The other games get
 * an arrow and open MenuChallengeGameDetailActivity for their id, finishing the current activity.
 * The context must be a CCSActivity because of the cast in the constructor.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ChallengeGameAdapter extends ArrayAdapter{

    private final Context context;
    private final ArrayList<ChallengeGame> values;
    CCSActivity activity;

    public ChallengeGameAdapter(Context context, ArrayList<ChallengeGame> values) {
        super(context, R.layout.activity_menu_challenge_detail, values);
        this.context = context;
        this.values = values;

        this.activity = (CCSActivity)context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.activity_menu_challenge_game, parent, false);

        TextView challengeTitleView = (TextView) rowView.findViewById(R.id.title);
        challengeTitleView.setText(String.valueOf(values.get(position).title));

        TextView challengeDescriptionView = (TextView) rowView.findViewById(R.id.description);
        // Conditions are joined one per line with a dash prefix and no trailing newline. For the
        // conditions "Win" and "Score 3" the text is "- Win\n- Score 3", and no conditions gives
        // an empty description.
        String description = "";
        for (int i = 0; i < values.get(position).conditions.size(); i++) {
            description += "- " + values.get(position).conditions.get(i);
            if (i < values.get(position).conditions.size() - 1) description += "\n";
        }
        challengeDescriptionView.setText(description);

        // Unlocked games get no click listener, so only the other rows can be tapped.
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
                    // Navigation is skipped while actionsDisabled is set. The game id and this
                    // activity's intent travel as extras.
                    if (!activity.actionsDisabled) {
                        Intent i = new Intent(activity, MenuChallengeGameDetailActivity.class);
                        activity.finish();
                        i.putExtra("challenge_game", values.get(position).id);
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
