package com.dalvavia.ccs;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for the received match requests. A request with id 0 is the trailing "new match" entry
 * the requests screen appends; every other row is a request that opens its view screen. A new row
 * is inflated on every call and convertView is never reused.
 */
public class MatchRequestAdapter extends ArrayAdapter {
    private final Context context;
    private final ArrayList<MatchRequest> values;
    MenuMatchesRequestsActivity activity;

    public MatchRequestAdapter(Context context, ArrayList<MatchRequest> values) {
        super(context, R.layout.activity_menu_match_request_row, values);
        this.context = context;
        this.values = values;
        // The context must be a MenuMatchesRequestsActivity, or this cast throws.
        activity = (MenuMatchesRequestsActivity) context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView;
        if(values.get(position).id == 0)
        {
            rowView = inflater.inflate(R.layout.activity_menu_matches_new_match, parent, false);
            rowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(activity, MenuMatchesRequestNewActivity.class);
                    activity.finish();
                    i.putExtra("previousActivityIntent", activity.getIntent());
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    activity.startActivity(i);
                }
            });
            return rowView;
        }

        final MatchRequest request = values.get(position);
        rowView = inflater.inflate(R.layout.activity_menu_match_request_row, parent, false);

        ((TextView) rowView.findViewById(R.id.MatchRequestOponent)).setText(request.getOponentUsername(activity.user));
        // The level suffix is shown only when a non-empty rank is present, as on the matches list.
        if(request.opponents_rank != null && !request.opponents_rank.equals(""))
            ((TextView) rowView.findViewById(R.id.MatchRequestOponentRank)).setText(" (Lvl." + request.opponents_rank + ")");

        ((TextView) rowView.findViewById(R.id.MatchRequestGoals)).setText(String.valueOf(request.goal_limit));

        // Icons and names are looked up by name as on the request view screen.
        ((LinearLayout) rowView.findViewById(R.id.FieldIcon)).setBackgroundResource(activity.getResources().getIdentifier(request.field.image + "_icon", "drawable", activity.getPackageName()));
        ((TextView) rowView.findViewById(R.id.FieldName)).setText(activity.getResources().getIdentifier("field_" + request.field.type, "string", activity.getPackageName()));
        ((LinearLayout) rowView.findViewById(R.id.BallIcon)).setBackgroundResource(activity.getResources().getIdentifier(request.ball.image, "drawable", activity.getPackageName()));
        ((TextView) rowView.findViewById(R.id.BallName)).setText(activity.getResources().getIdentifier("ball_" + request.ball.type, "string", activity.getPackageName()));

        // The bet is shown only for a positive amount.
        if(request.coins > 0) {
            ((TextView) rowView.findViewById(R.id.MatchRequestCoins)).setText(String.valueOf(request.coins));
        } else {
            rowView.findViewById(R.id.MatchRequestCoinsContainer).setVisibility(View.GONE);
        }

        // Marks requests where the accepter picks the lineups.
        if(request.lineup) {
            rowView.findViewById(R.id.MatchRequestLineup).setVisibility(View.VISIBLE);
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!activity.actionsDisabled) {
                    // The view screen reads "id" and "request" and throws without them.
                    Intent i = new Intent(activity, MenuMatchesRequestViewActivity.class);
                    activity.finish();
                    i.putExtra("id", request.id);
                    i.putExtra("request", request);
                    i.putExtra("previousActivityIntent", activity.getIntent());
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    activity.startActivity(i);
                }
            }
        });

        return rowView;
    }
}
