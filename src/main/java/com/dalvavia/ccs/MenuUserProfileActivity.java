/*
 * Shows one player's profile, named by the "username" intent extra, in one of two layouts: a stats
 * view or a squad list. Each load runs in an AsyncTask (getUser or getUserSquad). The task
 * replaces the shared userProfile field in the background, then calls renderUser on the UI thread.
 * renderUser picks the layout from whether the profile carries players and fills in the stats and
 * the list adapter. Per-user navigation keys stored in Core remember whether the squad view was
 * open and where the list was scrolled, so onCreate reopens the same view and setListAdapter
 * restores the position once.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;

public class MenuUserProfileActivity extends CCSActivity {

    /**
     * Each load creates a fresh task before calling execute, because an AsyncTask instance can run
     * only once; onCreate replaces these initial instances before any of them runs.
     */
    getUser _getUser = new getUser();
    getUserSquad _getUserSquad = new getUserSquad();
    /**
     * Written from the tasks' background threads and read on the UI thread by renderUser, the
     * click handlers and the back key; it stays null until the first successful load.
     */
    User userProfile;
    private ListView listview;
    String profileUsername;
    /**
     * List position to restore the next time the adapter is set; setListAdapter resets it to 0 so
     * it applies only once.
     */
    private int initialScroll = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkUserRedirect(this);
        setContentView(R.layout.activity_menu_user_profile);


        Intent intentExtras = getIntent();
        // The profile name keys both the server fetch and the navigation-info entries below.
        profileUsername = intentExtras.getStringExtra("username");
        boolean myProfile = intentExtras.getBooleanExtra("myprofile", false);

        TextView Title = findViewById(R.id.topbar_title);
        Title.setText(R.string.user_details);

        activateGoBack();

        // The new-match button appears only when the profile belongs to someone other than the
        // signed-in user, compared by name.
        if (!profileUsername.equals(username)) {
            LinearLayout topnewmatch = findViewById(R.id.topbar_button_new_match);
            topnewmatch.setVisibility(View.VISIBLE);
            topnewmatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (userProfile != null) {
                        Intent i = new Intent(MenuUserProfileActivity.this, MenuMatchesRequestNewActivity.class);
                        // This screen is finished before the next one starts, and its own launch
                        // intent is passed along as previousActivityIntent.
                        finish();
                        i.putExtra("username", userProfile.username);
                        i.putExtra("previousActivityIntent", getIntent());
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        startActivity(i);
                    }
                }
            });
        }

        findViewById(R.id.UserProfileLoadTeam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!actionsDisabled) {
                    // Loads the squad version of the profile; on success that task marks the squad
                    // view as open for this user.
                    _getUserSquad = new getUserSquad();
                    _getUserSquad.execute(MenuUserProfileActivity.this);
                }
            }
        });

        findViewById(R.id.ShareIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before the profile has loaded do nothing, as on the new-match button.
                if (!actionsDisabled && userProfile != null) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Perfil del usuario "+userProfile.username);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://app.playhub.example/usuario/"+userProfile.username);
                    startActivity(Intent.createChooser(sendIntent, "Share"));
                }
            }
        });

        // Restores the list position last recorded for this same profile; the key embeds the
        // username, so each profile keeps its own position.
        initialScroll =((Core)getApplication()).getNavigationInfo("MenuUserProfileActivity"+profileUsername+"Scroll");
        listview = findViewById(R.id.ActivitySquadList);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ((Core)getApplication()).updateNavigationInfo("MenuUserProfileActivity"+profileUsername+"Scroll", firstVisibleItem);
            }
        });

        // Reopens the view shown last: flag 1 is set after a successful squad load and cleared by
        // the back key.
        if (((Core)getApplication()).getNavigationInfo("MenuUserProfileActivity"+profileUsername+"Squad")==1) {
            _getUserSquad = new getUserSquad();
            _getUserSquad.execute(MenuUserProfileActivity.this);
        }
        else {
            _getUser = new getUser();
            _getUser.execute(MenuUserProfileActivity.this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is intercepted only while a squad is displayed; otherwise the default back
            // handling runs.
            if (userProfile != null && userProfile.players.size()>0) {
                // Back from the squad view returns to the profile view
                _getUser = new getUser();
                _getUser.execute(MenuUserProfileActivity.this);
                ((Core)getApplication()).updateNavigationInfo("MenuUserProfileActivity"+profileUsername+"Squad", 0);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void renderUser() {
        // With players, the info container shrinks to its content and the squad list takes the
        // rest of the screen; without players, the container fills the height and the load-team
        // button is shown.
        if (userProfile.players.size()>0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.UserProfileContainer).getLayoutParams();
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.weight = 0;
            findViewById(R.id.UserProfileContainer).setLayoutParams(params);
            findViewById(R.id.UserProfileContainer).requestLayout();
            findViewById(R.id.UserProfileInformation).setVisibility(View.GONE);
            findViewById(R.id.UserProfileLoadTeam).setVisibility(View.GONE);
            findViewById(R.id.ActivitySquadList).setVisibility(View.VISIBLE);
        }
        else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.UserProfileContainer).getLayoutParams();
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            params.weight = 1;
            findViewById(R.id.UserProfileContainer).setLayoutParams(params);
            findViewById(R.id.UserProfileContainer).requestLayout();
            findViewById(R.id.UserProfileInformation).setVisibility(View.VISIBLE);
            findViewById(R.id.UserProfileLoadTeam).setVisibility(View.VISIBLE);
            findViewById(R.id.ActivitySquadList).setVisibility(View.GONE);
        }

        TextView UserUsername = findViewById(R.id.UserUsername);
        UserUsername.setText(userProfile.username);

        TextView UserLevel = findViewById(R.id.UserLevel);
        UserLevel.setText(String.valueOf(userProfile.level));

        // Level progress appears only on the user's own profile, compared by id. Each ten-point
        // segment turns green when level_percent exceeds its threshold, so a value of 35 colours
        // the 10, 20 and 30 segments.
        if (userProfile.id==user) {
            findViewById(R.id.UserLevelPercent).setVisibility(View.VISIBLE);
            if (userProfile.level_percent>10) {
                findViewById(R.id.UserLevelPercent10).setBackgroundColor(Color.parseColor("#00a000"));
            }
            if (userProfile.level_percent>20) {
                findViewById(R.id.UserLevelPercent20).setBackgroundColor(Color.parseColor("#00a000"));
            }
            if (userProfile.level_percent>30) {
                findViewById(R.id.UserLevelPercent30).setBackgroundColor(Color.parseColor("#00a000"));
            }
            if (userProfile.level_percent>40) {
                findViewById(R.id.UserLevelPercent40).setBackgroundColor(Color.parseColor("#00a000"));
            }
            if (userProfile.level_percent>50) {
                findViewById(R.id.UserLevelPercent50).setBackgroundColor(Color.parseColor("#00a000"));
            }
            if (userProfile.level_percent>60) {
                findViewById(R.id.UserLevelPercent60).setBackgroundColor(Color.parseColor("#00a000"));
            }
            if (userProfile.level_percent>70) {
                findViewById(R.id.UserLevelPercent70).setBackgroundColor(Color.parseColor("#00a000"));
            }
            if (userProfile.level_percent>80) {
                findViewById(R.id.UserLevelPercent80).setBackgroundColor(Color.parseColor("#00a000"));
            }
            if (userProfile.level_percent>90) {
                findViewById(R.id.UserLevelPercent90).setBackgroundColor(Color.parseColor("#00a000"));
            }
        }

        TextView UserRanking = findViewById(R.id.UserRanking);
        UserRanking.setText("#" + String.valueOf(userProfile.ranking));

        TextView UserRankingValue = findViewById(R.id.UserRankingValue);
        UserRankingValue.setText(Math.round(userProfile.rank_value/100) + " "+getString(R.string.points));

        // Win and loss figures need at least one played match, which also keeps pj non-zero for
        // the divisions below.
        if (userProfile.pj>0) {
            TextView UserMatches = findViewById(R.id.UserMatches);
            TextView UserMatchesWin = findViewById(R.id.UserMatchesWin);
            TextView UserMatchesWinPercent = findViewById(R.id.UserMatchesWinPercent);
            TextView UserMatchesLose = findViewById(R.id.UserMatchesLose);
            TextView UserMatchesLosePercent = findViewById(R.id.UserMatchesLosePercent);
            TextView UserCurrentForm = findViewById(R.id.UserCurrentForm);

            UserMatches.setText(formatNumber(userProfile.pj));
            UserMatchesWin.setText(formatNumber(userProfile.pg));
            UserMatchesWinPercent.setText(String.valueOf((Math.round((userProfile.pg*100)/userProfile.pj))) + "%");
            UserMatchesLose.setText(formatNumber(userProfile.pp));
            // The loss percentage is 100 minus the win percentage, so the two always add up to
            // 100, and it is derived from pg rather than pp.
            UserMatchesLosePercent.setText(String.valueOf((100-(Math.round((userProfile.pg*100)/userProfile.pj)))) + "%");
            UserCurrentForm.setText(userProfile.current_form);

            TextView UserGF = findViewById(R.id.UserGF);
            TextView UserGC = findViewById(R.id.UserGC);

            UserGF.setText(formatNumber(userProfile.gf));
            UserGC.setText(formatNumber(userProfile.gc));

        }
        else {
            findViewById(R.id.UserGoalsContainer).setVisibility(View.GONE);
        }

        // Head-to-head figures against the signed-in user appear only on someone else's profile;
        // on the user's own profile that section is hidden.
        if (userProfile.id!= user) {
            TextView AgainstInfo1 = findViewById(R.id.AgainstInfo1);
            TextView AgainstInfo2 = findViewById(R.id.AgainstInfo2);
            AgainstInfo1.setText(userProfile.username + " - " + username);
            AgainstInfo2.setText(username + " - " + userProfile.username);

            TextView AgainstTLocal = findViewById(R.id.AgainstTLocal);
            AgainstTLocal.setText(String.valueOf(userProfile.username));
            TextView AgainstTVisitante = findViewById(R.id.AgainstTVisitante);
            AgainstTVisitante.setText(String.valueOf(username));

            TextView AgainstTPJ = findViewById(R.id.AgainstTPJ);
            // The total is the sum of the four head-to-head counters, so counts of 2, 1, 3 and 0
            // show 6.
            AgainstTPJ.setText(formatNumber(userProfile.againstLocalWin + userProfile.againstLocalLost + userProfile.againstVisitanteWin + userProfile.againstVisitanteLost));
            TextView AgainstTWin = findViewById(R.id.AgainstTWin);
            AgainstTWin.setText(formatNumber(userProfile.againstLocalWin + userProfile.againstVisitanteWin));
            TextView AgainstTLost = findViewById(R.id.AgainstTLost);
            AgainstTLost.setText(formatNumber(userProfile.againstLocalLost + userProfile.againstVisitanteLost));

            // Skipped when no head-to-head match exists, which keeps the divisor non-zero.
            if ((userProfile.againstLocalWin + userProfile.againstLocalLost + userProfile.againstVisitanteWin + userProfile.againstVisitanteLost)>0) {
                TextView AgainstTWinPc = findViewById(R.id.AgainstTWinPc);
                AgainstTWinPc.setText(formatNumber(Math.round(((userProfile.againstLocalWin + userProfile.againstVisitanteWin)*100)/(userProfile.againstLocalWin + userProfile.againstLocalLost + userProfile.againstVisitanteWin + userProfile.againstVisitanteLost)))+"%");
                TextView AgainstTLostPc = findViewById(R.id.AgainstTLostPc);
                AgainstTLostPc.setText(formatNumber(100 - Math.round(((userProfile.againstLocalWin + userProfile.againstVisitanteWin)*100)/(userProfile.againstLocalWin + userProfile.againstLocalLost + userProfile.againstVisitanteWin + userProfile.againstVisitanteLost)))+"%");
            }

            // The first row lists this profile's user as local and the signed-in user as visitor;
            // the second row below swaps the two.
            TextView Against1Local = findViewById(R.id.Against1Local);
            Against1Local.setText(String.valueOf(userProfile.username));
            TextView Against1Visitante = findViewById(R.id.Against1Visitante);
            Against1Visitante.setText(String.valueOf(username));

            TextView Against1PJ = findViewById(R.id.Against1PJ);
            Against1PJ.setText(formatNumber(userProfile.againstLocalWin + userProfile.againstLocalLost));
            TextView AgainstLocalWin = findViewById(R.id.AgainstLocalWin);
            AgainstLocalWin.setText(formatNumber(userProfile.againstLocalWin));
            TextView AgainstLocalLost = findViewById(R.id.AgainstLocalLost);
            AgainstLocalLost.setText(formatNumber(userProfile.againstLocalLost));
            // Guarded against a zero divisor, like the totals above.
            if ((userProfile.againstLocalWin + userProfile.againstLocalLost)>0) {
                TextView AgainstLocalWinPc = findViewById(R.id.AgainstLocalWinPc);
                AgainstLocalWinPc.setText(formatNumber(Math.round(userProfile.againstLocalWin/(userProfile.againstLocalWin + userProfile.againstLocalLost)*100))+"%");
                TextView AgainstLocalLostPc = findViewById(R.id.AgainstLocalLostPc);
                AgainstLocalLostPc.setText(formatNumber(100 - Math.round(userProfile.againstLocalWin/(userProfile.againstLocalWin + userProfile.againstLocalLost)*100))+"%");
            }

            TextView Against2Local = findViewById(R.id.Against2Local);
            Against2Local.setText(String.valueOf(username));
            TextView Against2Visitante = findViewById(R.id.Against2Visitante);
            Against2Visitante.setText(String.valueOf(userProfile.username));

            TextView Against2PJ = findViewById(R.id.Against2PJ);
            Against2PJ.setText(formatNumber(userProfile.againstVisitanteWin + userProfile.againstVisitanteLost));
            TextView AgainstVisitanteWin = findViewById(R.id.AgainstVisitanteWin);
            AgainstVisitanteWin.setText(formatNumber(userProfile.againstVisitanteLost));
            TextView AgainstVisitanteLost = findViewById(R.id.AgainstVisitanteLost);
            AgainstVisitanteLost.setText(formatNumber(userProfile.againstVisitanteWin));
            if ((userProfile.againstVisitanteWin + userProfile.againstVisitanteLost)>0) {
                TextView AgainstVisitanteWinPc = findViewById(R.id.AgainstVisitanteWinPc);
                AgainstVisitanteWinPc.setText(formatNumber(Math.round(userProfile.againstVisitanteLost/(userProfile.againstVisitanteWin + userProfile.againstVisitanteLost)*100))+"%");
                TextView AgainstVisitanteLostPc = findViewById(R.id.AgainstVisitanteLostPc);
                AgainstVisitanteLostPc.setText(formatNumber(100 - Math.round(userProfile.againstVisitanteLost/(userProfile.againstVisitanteWin + userProfile.againstVisitanteLost)*100))+"%");
            }

        }
        else {
            findViewById(R.id.UserMatchesContainer).setVisibility(View.GONE);
        }

        TextView UserLeague = findViewById(R.id.UserLeague);
        TextView UserCupTitles = findViewById(R.id.UserCupTitles);

        UserLeague.setText(userProfile.league_info);
        UserCupTitles.setText(String.valueOf(userProfile.cup_titles));

        View onlineStatus = findViewById(R.id.UserStatus);

        Drawable circleOnline = getResources().getDrawable(R.drawable.circle);
        // Status 2 tints the circle as online, 1 as away, and any other value as offline, by
        // multiplying the drawable's colours with the chosen colour.
        if (userProfile.status==2) {
            circleOnline.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.userOnline), PorterDuff.Mode.MULTIPLY));
        }
        else if (userProfile.status==1) {
            circleOnline.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.userAway), PorterDuff.Mode.MULTIPLY));
        }
        else {
            circleOnline.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.userOffline), PorterDuff.Mode.MULTIPLY));
        }
        onlineStatus.setBackground(circleOnline);

        // The adapter is rebuilt on every render, so the list always follows the latest
        // userProfile, including one with no players in the stats view.
        setListAdapter();

    }

    /**
     * Binds the current profile's players and shirt to the squad list, then jumps to the saved
     * position.
     */
    private void setListAdapter()
    {
        MyTeamPlayerAdapter adapter = new MyTeamPlayerAdapter(this, userProfile.players, userProfile.shirt);
        listview.setAdapter(adapter);
        listview.setSelection(initialScroll);
        // Reset so later re-renders in this session start at the top instead of reapplying the
        // restored position.
        initialScroll = 0;
    }

    /**
     * Fetches the plain profile. doInBackground returns "1" on success and "-1" when the fetch
     * throws IOException; onPostExecute renders only on success and always hides the loading
     * message.
     */
    protected class getUser extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context...params) {

            try {

                // Assigns the shared field directly from the worker thread; renderUser reads it
                // afterwards in onPostExecute.
                userProfile = ic.getUserProfile(profileUsername);

                return "1";

            } catch (IOException e) {
                e.printStackTrace();
                return"-1";
            }
        }

        @Override
        protected void onProgressUpdate(Integer...a){
            super.onProgressUpdate(a);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the fetch starts, and is paired with the
            // LoadingMessage(false) call in onPostExecute.
            LoadingMessage(true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result == "1") { // Update complete
                renderUser();
            }

            // The loading message is hidden whether or not the fetch succeeded, so a failed load
            // leaves whatever was rendered before.
            LoadingMessage(false);
        }
    }

    /**
     * Follows the same flow as getUser, but fetches the profile together with its squad.
     */
    protected class getUserSquad extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context...params) {

            try {

                userProfile = ic.getUserProfileSquad(profileUsername);

                return "1";

            } catch (IOException e) {
                e.printStackTrace();
                return"-1";
            }
        }

        @Override
        protected void onProgressUpdate(Integer...a){
            super.onProgressUpdate(a);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingMessage(true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result == "1") { // Update complete
                ((Core)getApplication()).updateNavigationInfo("MenuUserProfileActivity"+profileUsername+"Squad", 1);
                renderUser();
            }

            LoadingMessage(false);
        }
    }


}
