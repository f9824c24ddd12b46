/*
 * Shows one incoming match request and lets the user accept or reject it. onCreate reads the
 * request and its id from the launching intent and fills in opponent, rank, goal limit, field,
 * ball and coins. It builds the two lineup selectors only when the request needs a lineup. On each
 * resume, getLineups loads the user's team lineups and preselects the ones saved as defaults.
 * sendMatchRequestResponse saves the current choices as the new defaults, sends the answer and, on
 * success, moves to the matches or requests screen.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class MenuMatchesRequestViewActivity extends CCSActivity {

    /**
     * Deserialized from the "request" extra; all display code and every lineup check read it.
     */
    MatchRequest request;
    protected getLineups _getLineups;
    private ArrayList<MyTeamLineup> lineups = new ArrayList<>();
    private sendMatchRequestResponse _sendMatchRequestResponse;

    /**
     * Both selectors stay null when request.lineup is false; refresh, onResume and
     * sendMatchRequestResponse guard on that flag or on null.
     */
    MenuSelectorArrows StartingLineupSelector;
    MenuSelectorArrows ReserveLineupSelector;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        checkUserRedirect(this);

        setContentView(R.layout.activity_menu_match_request_view);

        Bundle extras = getIntent().getExtras();

        // Request id from the "id" extra, captured by both button listeners and sent with the
        // answer; Bundle.getInt gives 0 when the extra is absent.
        final int id = extras.getInt("id");

        request = (MatchRequest) getIntent().getExtras().getSerializable("request");

        // Activate the back button on top bar
        activateGoBack();

        // Top bar buttons
        LinearLayout buttonOK = findViewById(R.id.topbar_button_ok);
        buttonOK.setVisibility(View.VISIBLE);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept request
                _sendMatchRequestResponse = new sendMatchRequestResponse(id, true);
                // A new task per tap; true marks acceptance, and the reject button below passes
                // false.
                _sendMatchRequestResponse.execute(MenuMatchesRequestViewActivity.this);
            }
        });

        LinearLayout buttonKO = findViewById(R.id.topbar_button_ko);
        buttonKO.setVisibility(View.VISIBLE);
        buttonKO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reject request
                _sendMatchRequestResponse = new sendMatchRequestResponse(id, false);
                _sendMatchRequestResponse.execute(MenuMatchesRequestViewActivity.this);
            }
        });

        // Top bar title
        TextView title = findViewById(R.id.topbar_title);
        title.setText(getString(R.string.request));

        // User name

        TextView opponent = findViewById(R.id.MatchRequestOponent);
        opponent.setText(request.username_local);

        opponent.setPaintFlags(opponent.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        opponent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The profile link only works while the inherited actionsDisabled flag is false;
                // it closes this screen and passes the launching intent as previousActivityIntent.
                if(!actionsDisabled) {
                    Intent intent = new Intent(MenuMatchesRequestViewActivity.this, MenuUserProfileActivity.class);
                    finish();
                    intent.putExtra("username", request.username_local);
                    intent.putExtra("previousActivityIntent", getIntent());
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    startActivity(intent);
                }

            }
        });

        // Rank
        TextView user_rank = findViewById(R.id.UserLevel);
        user_rank.setText(String.valueOf(request.opponents_rank));

        // Goal limit
        TextView goals = findViewById(R.id.MatchRequestGoals);
        goals.setText(String.valueOf(request.goal_limit));

        // Field

        LinearLayout fieldLayout = findViewById(R.id.FieldIcon);
        // Resource names are built from request data and resolved at runtime, and getIdentifier
        // returns 0 when no such resource exists; e.g. field image "x" looks up drawable "x_icon".
        int resource_id = getResources().getIdentifier(request.field.image + "_icon", "drawable", getPackageName());
        fieldLayout.setBackgroundResource(resource_id);

        TextView field = findViewById(R.id.FieldName);
        // e.g. field.type 3 resolves string resource "field_3"; the ball name below is built the
        // same way with "ball_".
        String resource_name = "field_" + String.valueOf(request.field.type);
        resource_id = getResources().getIdentifier(resource_name, "string", getPackageName());
        field.setText(resource_id);

        TextView field_size = findViewById(R.id.FieldSize);
        field_size.setText(String.valueOf(request.field.size));

        // Ball
        LinearLayout ballLayout = findViewById(R.id.BallIcon);
        // The ball image name is used as-is, without the "_icon" suffix added for the field.
        resource_id = getResources().getIdentifier(request.ball.image,"drawable", getPackageName());
        ballLayout.setBackgroundResource(resource_id);

        TextView ball_size = findViewById(R.id.BallSize);
        ball_size.setText(String.valueOf(request.ball.size));

        TextView ballObj = findViewById(R.id.BallName);
        resource_name = "ball_" + String.valueOf(request.ball.type);
        resource_id = getResources().getIdentifier(resource_name, "string", getPackageName());
        ballObj.setText(resource_id);

        // coins

        if(request.coins>0) {
            TextView coins = findViewById(R.id.MatchRequestCoins);
            coins.setText(String.valueOf(request.coins));
        }
        else {
            // Zero or negative coins hide the whole coins row instead of showing a number.
            findViewById(R.id.MatchRequestCoinsContainer).setVisibility(View.GONE);
        }

        // Lineup

        if(request.lineup) {

            // Starting lineup selector

            StartingLineupSelector = new MenuSelectorArrows(
                    getString(R.string.starting_lineup),
                    this,
                    (LinearLayout) findViewById(R.id.MenuMatchesStartingLineup),
                    false
            );
            StartingLineupSelector.type = 4; // Teams
            StartingLineupSelector.emptyValue = getString(R.string.lineups_empty_starting);

            // Reserve lineup selector

            ReserveLineupSelector = new MenuSelectorArrows(
                    getString(R.string.reserve_lineup),
                    this,
                    (LinearLayout) findViewById(R.id.MenuMatchesReserveLineup),
                    false
            );
            ReserveLineupSelector.type = 4; // Teams
            ReserveLineupSelector.emptyValue = getString(R.string.lineups_empty);
            // Only the reserve selector accepts a "none" choice, shown with its own label.
            ReserveLineupSelector.noneValue=getString(R.string.no_reserves);
            ReserveLineupSelector.noneAllowed=true;

        }
        else
        {

            // Hide lineup section

            LinearLayout s = findViewById(R.id.MatchLineupsBox);
            s.setVisibility(View.GONE);

        }

        // Before getLineups finishes, this renders from the still-empty lineups list.
        refresh();
    }

    @Override
    public void onResume() {

        super.onResume();

        if(request.lineup) {

            // Lineups are reloaded on every resume, not only after onCreate.
            _getLineups = new getLineups();
            _getLineups.execute((MenuMatchesRequestViewActivity.this));

        }

    }

    // Refresh

    @Override
    public void refresh() {

        // The guard is needed because the selectors exist only for lineup requests.
        if(request.lineup) {

            StartingLineupSelector.renderLineups(lineups);
            // The starting selector is rendered first and is then passed to the reserve selector's
            // render.
            ReserveLineupSelector.renderLineups(lineups, StartingLineupSelector);

        }

    }

    protected class sendMatchRequestResponse extends AsyncTask<Context, Integer, String> {

        /**
         * Both values are fixed at construction; status true means accept and false means reject.
         */
        int id;
        boolean status;

        sendMatchRequestResponse(int request_id, Boolean isok)
        {
            id = request_id;
            status = isok;
        }

        @Override
        protected String doInBackground(Context... context) {

            try {

                // Current info

                MyTeamLineup lineup = null;
                MyTeamLineup reserveLineup = null;
                // currentIndex -1 means nothing is chosen; that lineup is then sent as null and
                // its saved default is left as it was.
                if(StartingLineupSelector!=null && StartingLineupSelector.currentIndex!=-1) {
                    lineup = StartingLineupSelector.lineups.get(StartingLineupSelector.currentIndex);
                    // The chosen id is stored as the default before the request is sent, so it
                    // persists even if the call fails; getLineups reads it back on the next load.
                    d.setOption("default_starting_lineup", String.valueOf(StartingLineupSelector.lineups.get(StartingLineupSelector.currentIndex).id));
                }
                if(ReserveLineupSelector!=null && ReserveLineupSelector.currentIndex!=-1) {
                    reserveLineup = ReserveLineupSelector.lineups.get(ReserveLineupSelector.currentIndex);
                    d.setOption("default_reserve_lineup", String.valueOf(ReserveLineupSelector.lineups.get(ReserveLineupSelector.currentIndex).id));
                }

                // The server's result string goes straight to onPostExecute, which only handles
                // "1" and "-6".
                return ic.sendMatchRequestResponse(id, status, lineup, reserveLineup);

            } catch (IOException e) {
                e.printStackTrace();
                // "-1" matches neither branch in onPostExecute, so the only effect is clearing the
                // loading message.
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

            // Set loading message

            LoadingMessage(true);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Leave loading message
            LoadingMessage(false);

            // If allright...

            if (result.equals("1")) {

                // Accept leads to MenuMatchesActivity and reject to MenuMatchesRequestsActivity;
                // each queues a message for the next screen and closes this one.
                if (status) {
                    // Message back to previous activity on redirect
                    showMessageOnNextActivity(getString(R.string.match_created), true);

                    // Launch matches activity

                    Intent newActivity = new Intent(MenuMatchesRequestViewActivity.this, MenuMatchesActivity.class);
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    startActivity(newActivity);
                }
                else {
                    // Message back to previous activity on redirect
                    showMessageOnNextActivity(getString(R.string.match_rejected), true);

                    // Launch requests activity

                    Intent newActivity = new Intent(MenuMatchesRequestViewActivity.this, MenuMatchesRequestsActivity.class);
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    startActivity(newActivity);
                }

            }
            else if(result.equals("-6"))
            {
                // "-6" shows a not-enough-coins message and keeps this screen open; other results
                // beyond "1" do nothing more.
                showMessage(getString(R.string.not_enough_coins),false);
            }

        }

    }

    protected class getLineups extends AsyncTask<Context, Integer, String> {

        @Override
        protected String doInBackground(Context... context) {

            try {

                // On failure lineups keeps its old contents and the selectors are not re-rendered.
                lineups = ic.getMyTeamLineups();

            } catch (IOException e) {
                e.printStackTrace();
                return "-1";
            }

            return "1";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Set loading message

            LoadingMessage(true);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result=="1") {
                // The selectors are rendered first so that their lineups lists are filled before
                // the saved defaults are searched in them.
                StartingLineupSelector.renderLineups(lineups);
                ReserveLineupSelector.renderLineups(lineups, StartingLineupSelector);

                // Set positions

                int pos=0;

                // starting lineup

                for(MyTeamLineup l : StartingLineupSelector.lineups)
                {
                    // The stored default is read and parsed for each entry; when it is missing the
                    // -1 fallback sets no index unless some lineup has id -1, and if ids repeat
                    // the last match wins.
                    if(l.id == Integer.parseInt(d.getOption("default_starting_lineup", "-1"))) {
                        StartingLineupSelector.currentIndex = pos;
                    }

                    pos++;
                }

                // reserve lineup

                pos = 0;

                for(MyTeamLineup l : ReserveLineupSelector.lineups)
                {
                    // Same matching as above, against the reserve default saved by
                    // sendMatchRequestResponse.
                    if(l.id == Integer.parseInt(d.getOption("default_reserve_lineup", "-1")))
                    {
                        ReserveLineupSelector.currentIndex = pos;
                    }

                    pos++;
                }

                // Re-renders so the preselected indices show on screen.
                refresh();
            }
            // Cleared on every result, including failure.
            LoadingMessage(false);
        }

    }

}
