/*
 * Builds a new match request. The user first picks a method: a random opponent, an opponent named
 * by username, or browsing online users in another activity. Then the user sets the goal limit,
 * starting and reserve lineups, and coin bet through MenuSelectorArrows widgets. Each onResume
 * runs getLineups, which fills both lineup selectors, restores the lineup choices saved earlier in
 * options and re-renders. The top-bar Ok button runs sendMatchRequest, which checks the username,
 * saves the chosen lineups (and goal limit for named requests) as defaults, sends the request and
 * maps the numeric result code to a message. The randomUser flag, set by the method buttons,
 * decides whether a username is required and which duplicate-request message appears.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class MenuMatchesRequestNewActivity extends CCSActivity {

    /**
     * When true, the username is sent empty and the empty-username check is skipped.
     */
    boolean randomUser = false;

    MenuSelectorArrows CoinsSelector;
    MenuSelectorArrows StartingLineupSelector;
    MenuSelectorArrows ReserveLineupSelector;
    MenuSelectorArrows GoalLimitSelector;

    LinearLayout CreateMatcMethodRandom;
    LinearLayout CreateMatcMethodUsername;
    LinearLayout CreateMatcMethodOnline;

    /**
     * Replaced on a background thread by getLineups and read by refresh on the UI thread.
     */
    private ArrayList<MyTeamLineup> lineups = new ArrayList<MyTeamLineup>();

    /** called on activity creation, we create the view for the activity */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkUserRedirect(MenuMatchesRequestNewActivity.this);
        setContentView(R.layout.activity_menu_matches_new);

        //Get topbar
        ((TextView)findViewById(R.id.topbar_title)).setText(getString(R.string.new_request));

        activateGoBack();

        // Declared final because the anonymous click listeners below capture it.
        final EditText visiting_username = (EditText)findViewById(R.id.menu_matches_new_request_username);

        final LinearLayout TopBarButtonOk = (LinearLayout)findViewById(R.id.topbar_button_ok);

        TopBarButtonOk.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            // The username is read when Ok is tapped, so edits made after the screen opens are
            // used.
            _sendMatchRequest = new sendMatchRequest(visiting_username.getText().toString());
            _sendMatchRequest.execute(MenuMatchesRequestNewActivity.this);
        }});

        String visitor_username = getIntent().getStringExtra("username");
        // A username passed in the launching intent skips the method choice and opens the options
        // with the opponent filled in. randomUser stays false, so this is a named request.
        if(visitor_username != null && !visitor_username.equals("")){
            visiting_username.setText(visitor_username);
            TopBarButtonOk.setVisibility(View.VISIBLE);
            findViewById(R.id.CreateMatcMethod).setVisibility(View.GONE);
            findViewById(R.id.CreateMatchOptions).setVisibility(View.VISIBLE);
            findViewById(R.id.ActivityMenuMatchRequestOpponent).setVisibility(View.VISIBLE);
            findViewById(R.id.random_user_message).setVisibility(View.GONE);
        }

        CreateMatcMethodRandom = (LinearLayout)findViewById(R.id.CreateMatcMethodRandom);
        CreateMatcMethodUsername = (LinearLayout)findViewById(R.id.CreateMatcMethodUsername);
        CreateMatcMethodOnline = (LinearLayout)findViewById(R.id.CreateMatcMethodOnline);

        //Selectors
        CreateMatcMethodRandom.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            TopBarButtonOk.setVisibility(View.VISIBLE);
            findViewById(R.id.CreateMatcMethod).setVisibility(View.GONE);
            findViewById(R.id.CreateMatchOptions).setVisibility(View.VISIBLE);
            findViewById(R.id.ActivityMenuMatchRequestOpponent).setVisibility(View.GONE);
            findViewById(R.id.random_user_message).setVisibility(View.VISIBLE);
            randomUser = true;
        }});

        //Selectors
        CreateMatcMethodUsername.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            TopBarButtonOk.setVisibility(View.VISIBLE);
            findViewById(R.id.CreateMatcMethod).setVisibility(View.GONE);
            findViewById(R.id.CreateMatchOptions).setVisibility(View.VISIBLE);
            findViewById(R.id.ActivityMenuMatchRequestOpponent).setVisibility(View.VISIBLE);
            findViewById(R.id.random_user_message).setVisibility(View.GONE);
            randomUser = false;
        }});

        CreateMatcMethodOnline.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            launchActivity(MenuMatchesRequestNewActivity.this,MenuMatchesRequestNewOnlineUsersActivity.class);
        }});

        // Selectors
        GoalLimitSelector = new MenuSelectorArrows(getString(R.string.goal_limit),MenuMatchesRequestNewActivity.this,(LinearLayout)findViewById(R.id.MenuMatchesNewGoalLimit),false);
        // The goal limit ranges from 1 to 9 and starts at the saved default, or 3 if none is
        // saved. parseInt throws if the stored option is not numeric.
        GoalLimitSelector.type = 1; GoalLimitSelector.min = 1; GoalLimitSelector.value = Integer.parseInt(d.getOption("default_goal_limit","3")); GoalLimitSelector.limit = 9;

        StartingLineupSelector = new MenuSelectorArrows(getString(R.string.starting_lineup),MenuMatchesRequestNewActivity.this,(LinearLayout)findViewById(R.id.MenuMatchesStartingLineup),false);
        StartingLineupSelector.type = 4; StartingLineupSelector.emptyValue = getString(R.string.lineups_empty_starting);

        ReserveLineupSelector = new MenuSelectorArrows(getString(R.string.reserve_lineup),MenuMatchesRequestNewActivity.this,(LinearLayout)findViewById(R.id.MenuMatchesReserveLineup),false);
        // The reserve selector, unlike the starting one, may be set to "no reserves".
        ReserveLineupSelector.type = 4; ReserveLineupSelector.emptyValue = getString(R.string.lineups_empty); ReserveLineupSelector.noneValue = getString(R.string.no_reserves); ReserveLineupSelector.noneAllowed = true;
        CoinsSelector = new MenuSelectorArrows(getString(R.string.bet),MenuMatchesRequestNewActivity.this,(LinearLayout)findViewById(R.id.MenuMatchesNewBet),false);
        // The bet is capped at the coin balance stored in options, so with no stored balance the
        // limit is 0.
        CoinsSelector.emptyValue = getString(R.string.no); CoinsSelector.type = 2; CoinsSelector.limit = Integer.parseInt(d.getOption("user_coins","0"));
        // First render happens with the still-empty lineup list; getLineups fills the lineup
        // selectors after onResume.
        refresh();
    }

    protected getLineups _getLineups;

    private sendMatchRequest _sendMatchRequest = null;
    protected class sendMatchRequest extends AsyncTask<Context, Integer, String> {
        String visiting_user;
        sendMatchRequest(String visiting_user){ this.visiting_user = visiting_user; }
        protected String doInBackground(Context... params){

            // Checked before any network call; "-2" is shown as an invalid-username message.
            if(!randomUser && visiting_user.equals("")){
                return "-2";
            }

            try {

                MyTeamLineup myTeamLineupStarting = null;
                MyTeamLineup myTeamLineupReserve = null;

                // An index of -1 means no lineup is selected. The size check covers an index left
                // over from a longer list. For example, index 3 with 2 lineups sends a null lineup
                // and saves no default.
                if (StartingLineupSelector.currentIndex != -1) { //IF THERE IS A STARTING LINEUP SELECTED
                    if (StartingLineupSelector.lineups.size() > StartingLineupSelector.currentIndex) { //IF THE SELECTED INDEX IS WITHIN THE LIST
                        myTeamLineupStarting = StartingLineupSelector.lineups.get(StartingLineupSelector.currentIndex);
                        // The saved id is read back by getLineups to preselect this lineup the
                        // next time the screen loads.
                        d.setOption("default_starting_lineup", String.valueOf(StartingLineupSelector.lineups.get(StartingLineupSelector.currentIndex).id)); //Save Default Option
                    }
                }
                if(ReserveLineupSelector.currentIndex != -1) {//IF THERE is a RESERVE LINEUP SELECTED
                    if (ReserveLineupSelector.lineups.size() > ReserveLineupSelector.currentIndex) { //IF THE SELECTED INDEX IS WITHIN THE LIST
                        myTeamLineupReserve = ReserveLineupSelector.lineups.get(ReserveLineupSelector.currentIndex);
                        d.setOption("default_reserve_lineup", String.valueOf(ReserveLineupSelector.lineups.get(ReserveLineupSelector.currentIndex).id)); //Save Default Option
                    }
                }

                if(randomUser){
                    // Random requests send an empty username and do not save the goal limit as a
                    // default.
                    return ic.sendMatchRequest("",String.valueOf(GoalLimitSelector.value),String.valueOf(CoinsSelector.value),myTeamLineupStarting,myTeamLineupReserve);
                }else{
                    //Default selector values
                    d.setOption("default_goal_limit", String.valueOf(GoalLimitSelector.value));
                    return ic.sendMatchRequest(visiting_user,String.valueOf(GoalLimitSelector.value),String.valueOf(CoinsSelector.value),myTeamLineupStarting,myTeamLineupReserve);
                }

            }
            catch (IOException e) { e.printStackTrace(); return "-1"; }
        }

        protected void onProgressUpdate(Integer... progress) { super.onProgressUpdate(progress); }

        protected void onPreExecute() { super.onPreExecute();  LoadingMessage(true);}

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            LoadingMessage(false);
            if (result.equals("1")) {
                // A starting index of -1 means no lineup was chosen, so the message says the
                // default lineup was used. Messages go to the next activity because goBack leaves
                // this screen.
                if(StartingLineupSelector.currentIndex != -1){
                    showMessageOnNextActivity(getString(R.string.request_send_successfully),true);
                }else{
                    showMessageOnNextActivity(getString(R.string.request_send_successfully_default_lineup),true);
                }
                goBack();
            }else if(result.equals("-1")){
                showMessage(getString(R.string.problem_connecting_server),false);
            }else if(result.equals("-2")){
                showMessage(getString(R.string.invalid_username),false);
            }else if(result.equals("-3")){
                showMessage(getString(R.string.no_user_found),false);
            }else if(result.equals("-4")){
                showMessage(getString(R.string.no_request_yourself),false);
            }else if(result.equals("-5")){
                // "-5" means a pending request already exists, worded differently for random and
                // named requests. Codes not handled here show no message and leave the screen
                // open.
                if(randomUser){
                    showMessage(getString(R.string.another_request_random),false);
                }else{
                    showMessage(getString(R.string.another_request_to_this_user),false);
                }
            }else if(result.equals("-6")){
                showMessage(getString(R.string.not_enough_coins),false);
            }
        }
    }

    protected class getLineups extends AsyncTask<Context, Integer, String> {
        protected String doInBackground(Context... params){
            try {
                lineups = ic.getMyTeamLineups();
            }
            catch (IOException e) { e.printStackTrace(); return "-1";}
            return "1";
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            LoadingMessage(true);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("1")) {
                StartingLineupSelector.renderLineups(lineups);
                // The reserve selector is rendered with the starting selector passed in, after the
                // starting one has been filled.
                ReserveLineupSelector.renderLineups(lineups,StartingLineupSelector);

                // Each lineup id is compared with the saved default id; if several match, the last
                // one wins. If none matches, the index stays as renderLineups left it, and a saved
                // "-1" matches only a lineup whose id is -1.
                int startingLineupIndex = 0;
                for (MyTeamLineup lineup: StartingLineupSelector.lineups) {
                    if(lineup.id == Integer.parseInt(d.getOption("default_starting_lineup","-1"))){ //Retreive default lineup selection
                        StartingLineupSelector.currentIndex = startingLineupIndex;
                    }
                    startingLineupIndex++;
                }
                int reserveLineupIndex = 0;
                for (MyTeamLineup lineup: ReserveLineupSelector.lineups) {
                    if(lineup.id == Integer.parseInt(d.getOption("default_reserve_lineup","-1"))){ //Retreive default lineup selection
                        ReserveLineupSelector.currentIndex = reserveLineupIndex;
                    }
                    reserveLineupIndex++;
                }
                // Re-renders with the restored indices; refresh calls renderLineups again, so
                // these indices must be set before it.
                refresh();
            }
            LoadingMessage(false);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloads lineups on every resume, including returning from the online-users screen, so
        // lineups edited elsewhere appear.
        _getLineups = new getLineups(); _getLineups.execute(MenuMatchesRequestNewActivity.this);
    }

    /**
     * Re-renders all four selectors from their current values and the latest lineup list.
     */
    @Override public void refresh(){
        GoalLimitSelector.render();
        StartingLineupSelector.renderLineups(lineups);
        ReserveLineupSelector.renderLineups(lineups,StartingLineupSelector);
        CoinsSelector.render();
    }
}
