/*
 * Lists the user's saved lineups, drawing each with up to five players in kit colours plus a short
 * stat line. onResume starts getLineups, which fetches the lineups and the team on a worker thread
 * into the lineups and myteam fields. onPostExecute calls refresh only after a successful load, so
 * refresh can rely on both fields. refresh rebuilds the whole list each time. Tapping a lineup
 * passes it to MenuLineupActivity, and the plus button opens that screen without one.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MenuLineupsActivity extends CCSActivity {
    protected getLineups _getLineups;
    /**
     * Replaced wholesale by each getLineups run; refresh iterates it on the UI thread after the
     * task completes.
     */
    private ArrayList<MyTeamLineup> lineups = new ArrayList<MyTeamLineup>();
    /**
     * Its local kit supplies the number colour and the render call for every player drawn.
     */
    private MyTeam myteam;
    private LinearLayout ActivityLineupsList;

    TextView TopBarTitleCount;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkUserRedirect(this);

        setContentView(R.layout.activity_menu_lineups);

        ActivityLineupsList = (LinearLayout) findViewById(R.id.ActivityLineupsList);

        TextView title = (TextView) findViewById(R.id.topbar_title);
        title.setText(getString(R.string.lineups));

        TopBarTitleCount = (TextView) findViewById(R.id.topbar_title_count);

        LinearLayout TopBarPlus = (LinearLayout) findViewById(R.id.topbar_button_plus);
        TopBarPlus.setVisibility(View.VISIBLE);

        // Starts MenuLineupActivity with no lineup extra, unlike a tap on an existing lineup.
        TopBarPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchActivity(MenuLineupsActivity.this,MenuLineupActivity.class);
            }
        });
    }

    /**
     * Reloading on every resume means lineups changed elsewhere appear when the user comes back to
     * this screen.
     */
    public void onResume() {
        super.onResume();
        _getLineups = new getLineups();
        _getLineups.execute(this);
    }

    public void refresh() {
        // Each resume reloads, so the views of the previous load go first.
        ActivityLineupsList.removeAllViews();
        // Groups thousands and keeps one decimal: size 85 formats as 8.5 and 12345 as 1,234.5.
        DecimalFormat df = new DecimalFormat("#,##0.0");

        // Placeholders keep the per-player variables non-null; each one is reassigned to the real
        // views of the player's slot before it is used.
        View player_color1 = new View(this);
        ImageView player_color2 = new ImageView(this);
        ImageView player_mask = new ImageView(this);
        TextView player_number = new TextView(this);
        TextView player_name = new TextView(this);
        TextView player_stats = new TextView(this);
        // A single params object shared by every lineup view, giving each a bottom gap of px(20).
        LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        margin.setMargins(0, 0, 0, px(20));

        for(final MyTeamLineup lineup : lineups) {
            // Inflated with a null parent, so its layout params come from the addView call at the
            // end of the loop.
            View lineup_view = LayoutInflater.from(this).inflate(R.layout.activity_menu_lineup_render, null);

            TextView lineup_name = (TextView) lineup_view.findViewById(R.id.lineup_name);
            lineup_name.setText(lineup.name);
            lineup_name.setVisibility(View.VISIBLE);

            lineup_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored while actionsDisabled is set.
                    if(actionsDisabled == false) {
                        Intent intent = new Intent(MenuLineupsActivity.this, MenuLineupActivity.class);
                        finish();
                        // The lineup object travels as an intent extra, so MyTeamLineup must be
                        // Serializable or Parcelable; the current intent goes along as
                        // previousActivityIntent.
                        intent.putExtra("lineup", lineup);
                        intent.putExtra("previousActivityIntent",getIntent());

                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                        startActivity(intent);
                    }
                }
            });

            for (final MyTeamPlayer player : lineup.players) {
                // Colour shapes measure 2*size-10 before px conversion, so size 40 gives px(70).
                // The mask below is px(40)*2, which makes it larger than the shapes; both are
                // centred.
                RelativeLayout.LayoutParams player_layout = new RelativeLayout.LayoutParams(px((player.size * 2)-10), px((player.size * 2)-10));
                player_layout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                // The player's position, 0 to 4, selects slot lineup_player1 to lineup_player5.
                // Slot 1 is the goalkeeper and gets the gk mask images.
                if (lineup.players.indexOf(player) == 0) {
                    LinearLayout ll = (LinearLayout) lineup_view.findViewById(R.id.lineup_player1);
                    ImageView player_mask_gk = (ImageView) ll.findViewById(R.id.player_mask);
                    player_mask_gk.setImageResource(R.drawable.cap_gk_mask_preview);

                    player_color1 = ll.findViewById(R.id.player_color1);
                    player_color2 = (ImageView) ll.findViewById(R.id.player_color2);
                    player_number = (TextView) ll.findViewById(R.id.player_number);
                    player_mask = (ImageView) ll.findViewById(R.id.player_mask);

                    // A non-empty capColor switches to the coloured mask variant, tinted with
                    // MULTIPLY. Color.parseColor throws IllegalArgumentException for a string it
                    // cannot parse, such as one with no leading '#' that is not a known colour
                    // name.
                    if(player.capColor != null && !player.capColor.equals(null) && !player.capColor.equals("")) {
                        player_mask.setImageResource(R.drawable.cap_gk_mask_2_preview);
                        player_mask.setColorFilter(new PorterDuffColorFilter(Color.parseColor(player.capColor), PorterDuff.Mode.MULTIPLY));
                    }

                    player_name = (TextView) lineup_view.findViewById(R.id.lineup_player1_name);
                    player_stats = (TextView) lineup_view.findViewById(R.id.lineup_player1_stats);
                }
                if (lineup.players.indexOf(player) == 1) {
                    LinearLayout ll = (LinearLayout) lineup_view.findViewById(R.id.lineup_player2);
                    player_color1 = ll.findViewById(R.id.player_color1);
                    player_color2 = (ImageView) ll.findViewById(R.id.player_color2);
                    player_number = (TextView) ll.findViewById(R.id.player_number);
                    player_mask = (ImageView) ll.findViewById(R.id.player_mask);

                    if(player.capColor != null && !player.capColor.equals(null) && !player.capColor.equals("")) {
                        player_mask.setImageResource(R.drawable.cap_pl_mask_2_preview);
                        player_mask.setColorFilter(new PorterDuffColorFilter(Color.parseColor(player.capColor), PorterDuff.Mode.MULTIPLY));
                    }

                    player_name = (TextView) lineup_view.findViewById(R.id.lineup_player2_name);
                    player_stats = (TextView) lineup_view.findViewById(R.id.lineup_player2_stats);
                }

                if (lineup.players.indexOf(player) == 2) {
                    LinearLayout ll = (LinearLayout) lineup_view.findViewById(R.id.lineup_player3);
                    player_color1 = ll.findViewById(R.id.player_color1);
                    player_color2 = (ImageView) ll.findViewById(R.id.player_color2);
                    player_number = (TextView) ll.findViewById(R.id.player_number);
                    player_mask = (ImageView) ll.findViewById(R.id.player_mask);

                    if(player.capColor != null && !player.capColor.equals(null) && !player.capColor.equals("")) {
                        player_mask.setImageResource(R.drawable.cap_pl_mask_2_preview);
                        player_mask.setColorFilter(new PorterDuffColorFilter(Color.parseColor(player.capColor), PorterDuff.Mode.MULTIPLY));
                    }

                    player_name = (TextView) lineup_view.findViewById(R.id.lineup_player3_name);
                    player_stats = (TextView) lineup_view.findViewById(R.id.lineup_player3_stats);
                }

                if (lineup.players.indexOf(player) == 3) {
                    LinearLayout ll = (LinearLayout) lineup_view.findViewById(R.id.lineup_player4);
                    player_color1 = ll.findViewById(R.id.player_color1);
                    player_color2 = (ImageView) ll.findViewById(R.id.player_color2);
                    player_number = (TextView) ll.findViewById(R.id.player_number);
                    player_mask = (ImageView) ll.findViewById(R.id.player_mask);

                    if(player.capColor != null && !player.capColor.equals(null) && !player.capColor.equals("")) {
                        player_mask.setImageResource(R.drawable.cap_pl_mask_2_preview);
                        player_mask.setColorFilter(new PorterDuffColorFilter(Color.parseColor(player.capColor), PorterDuff.Mode.MULTIPLY));
                    }

                    player_name = (TextView) lineup_view.findViewById(R.id.lineup_player4_name);
                    player_stats = (TextView) lineup_view.findViewById(R.id.lineup_player4_stats);
                }

                if (lineup.players.indexOf(player) == 4) {
                    LinearLayout ll = (LinearLayout) lineup_view.findViewById(R.id.lineup_player5);
                    player_color1 = ll.findViewById(R.id.player_color1);
                    player_color2 = (ImageView) ll.findViewById(R.id.player_color2);
                    player_number = (TextView) ll.findViewById(R.id.player_number);
                    player_mask = (ImageView) ll.findViewById(R.id.player_mask);

                    if(player.capColor != null && !player.capColor.equals(null) && !player.capColor.equals("")) {
                        player_mask.setImageResource(R.drawable.cap_pl_mask_2_preview);
                        player_mask.setColorFilter(new PorterDuffColorFilter(Color.parseColor(player.capColor), PorterDuff.Mode.MULTIPLY));
                    }

                    player_name = (TextView) lineup_view.findViewById(R.id.lineup_player5_name);
                    player_stats = (TextView) lineup_view.findViewById(R.id.lineup_player5_stats);
                }

                // Applied after the slot branches so the mask of whichever slot was chosen gets
                // the size.
                RelativeLayout.LayoutParams player_mask_layout = new RelativeLayout.LayoutParams(px(player.size) * 2, px(player.size) * 2);
                player_mask_layout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                player_mask.setLayoutParams(player_mask_layout);

                // Datos personales jugador
                player_number.setText(String.valueOf(player.number));
                player_name.setText(player.name + "." + player.surname);
                // The stat line joins size, height, weight, strength, technique and posesion with
                // '-'. For example, size 85, height 190, weight 80, strength 7, technique 6 and
                // posesion 5 gives 8.5-19.0-80-7-6-5; height skips df, so it prints in Double's
                // own form.
                String player_stats_copy = df.format((Double.valueOf(player.size) / 10.0)) + "-" + (Double.valueOf(player.height) / 10.0);
                player_stats_copy += "-" + player.weight;
                player_stats_copy += "-" + player.strength;
                player_stats_copy += "-" + player.technique;
                player_stats_copy += "-" + player.posesion;
                player_stats.setText(String.valueOf(player_stats_copy));

                // Equipacion
                player_color1.setLayoutParams(player_layout);
                player_color2.setLayoutParams(player_layout);
                // The number colour comes from the local kit before render, which receives both
                // colour views and the number view.
                player_number.setTextColor(Color.parseColor(myteam.local.colorNumber));
                myteam.local.render(this, player_color1, player_color2, player_number);
            }

            // Added only after all of the lineup's player slots are filled.
            ActivityLineupsList.addView(lineup_view,margin);
        }

        // An empty list shows a centred message instead of entries; otherwise the count is written
        // into the top bar and its container is shown.
        if(lineups.size() == 0) {
            TextView no_lineups = new TextView(this);
            no_lineups.setText(getString(R.string.no_lineups_found));
            no_lineups.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams no_lineups_margin_data = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            no_lineups_margin_data.setMargins(px(10), px(10), px(10), px(10));

            ActivityLineupsList.addView(no_lineups, no_lineups_margin_data);
        } else {
            TopBarTitleCount.setText(String.valueOf(lineups.size()));
            findViewById(R.id.topbar_title_count_container).setVisibility(View.VISIBLE);
        }
    }

    protected class getLineups extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... params) {
            try {
                // Both fields are assigned on the worker thread and read by refresh only after
                // onPostExecute runs.
                lineups = ic.getMyTeamLineups();
                myteam = ic.getMyTeam();

                return "1";
            } catch (IOException e) {
                e.printStackTrace();

                // On "-1", refresh is skipped, so the list keeps whatever views the previous load
                // left.
                return "-1";
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading indicator stays up for the whole fetch and is cleared in onPostExecute
            // whatever the result.
            LoadingMessage(true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(result == "1") {
                refresh();
            }
            // Cleared after refresh, so the list is built before the indicator goes away.
            LoadingMessage(false);
        }
    }
}
