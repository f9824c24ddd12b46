/*
 * Sends an incoming link to the screen it names. onResume reads the intent's data path, picks a
 * target from the first segment, and opens a user profile, a player detail or the matches menu
 * directly. A match link instead runs the getMatch task, which loads the match off the main
 * thread. Its onPostExecute then opens the game screen at the requested movement, or falls back to
 * the live matches list. Before opening a profile, player, game or live list, the activity calls
 * finish() so it is not left on the back stack.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.IOException;

public class LinkActivity extends CCSActivity {
    protected getMatch _getMatch;
    /**
     * Holds the path pieces of the last link handled and is refilled on each onResume.
     */
    String[] segments;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Because routing runs in onResume, the link is routed again each time the activity resumes
     * with the intent it still holds.
     */
    @Override
    public void onResume() {
        super.onResume();

        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            Uri data = intent.getData();
            if (data != null) {
                // The path starts with "/", so segments[0] is empty and the keyword sits at index
                // 1. For example, "/partido/12/3" splits to ["", "partido", "12", "3"]. A root or
                // empty path has no keyword and falls to the matches menu.
                segments = data.getPath().split("/");
                switch (segments.length > 1 ? segments[1] : "") {
                    case "partido":
                        // Without a match id, fall back to the matches menu
                        if (segments.length <= 2) launchActivity(this, MenuMatchesActivity.class);
                        else {
                            // The optional fourth segment sets the movement to start from:
                            // "/partido/12" starts at "0" and "/partido/12/3" starts at "3".
                            if (segments.length > 3)
                                _getMatch = new getMatch(segments[2], segments[3]);
                            else
                                _getMatch = new getMatch(segments[2], "0");
                            // Passing this only fills the Context varargs, since doInBackground
                            // does not read its parameters.
                            _getMatch.execute(this);
                        }
                        break;
                    case "usuario":
                        // Without a username or player id, as without a match id
                        if (segments.length <= 2) { launchActivity(this, MenuMatchesActivity.class); break; }
                        Intent IntentMenuMyProfileActivity = new Intent(LinkActivity.this, MenuUserProfileActivity.class);
                        finish();
                        IntentMenuMyProfileActivity.putExtra("username", segments[2]);
                        LinkActivity.this.startActivity(IntentMenuMyProfileActivity);
                        break;
                    case "jugador":
                        if (segments.length <= 2) { launchActivity(this, MenuMatchesActivity.class); break; }
                        Intent IntentMenuPlayerDetailActivity = new Intent(LinkActivity.this, MenuPlayerDetailActivity.class);
                        finish();
                        // The id segment is parsed as an int, so "/jugador/42" passes 42 as the
                        // "id" extra.
                        IntentMenuPlayerDetailActivity.putExtra("id", Integer.parseInt(segments[2]));
                        LinkActivity.this.startActivity(IntentMenuPlayerDetailActivity);
                        break;
                    default:
                        launchActivity(this, MenuMatchesActivity.class);
                }
            }
        }

    }

    /**
     * Loads one match by id in the background, then picks the next screen on the main thread. The
     * match field carries the result between the two steps.
     */
    protected class getMatch extends AsyncTask<Context, Integer, String> {
        String match_id;
        String movement_id;
        Match match;

        public getMatch(String match_id, String movement_id) {
            this.match_id = match_id;
            this.movement_id = movement_id;
        }

        @Override
        protected String doInBackground(Context... params) {
            try {
                // Returns "1" even when the lookup yields null or a match with id 0; onPostExecute
                // checks for those cases.
                match = ic.getMatch(Integer.parseInt(match_id));
                return "1";
            } catch (IOException e) {
                e.printStackTrace();
                return "-1";
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LinkActivity.this.LoadingMessage(true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On "-1" nothing is opened: only the loading message is hidden, and this activity
            // stays on screen.
            if (result.equals("1")) {
                if (match != null && match.id != 0) {
                    Intent intent = new Intent(LinkActivity.this, GameActivity.class);
                    finish();
                    // An empty fourth segment, as in "/partido/12//5", starts playback at movement
                    // 0.
                    if (movement_id.equals(""))
                        match.current_movement = 0;
                    else
                        match.current_movement = Integer.parseInt(movement_id);
                    // Playback always starts at turn 0, whatever movement was requested.
                    match.current_turn = 0;
                    intent.putExtra("match", match);
                    // The game screen receives the screen to go back to, which here is the live
                    // matches list.
                    intent.putExtra("previousActivityIntent", new Intent(LinkActivity.this, MenuMatchesLiveActivity.class));
                    LinkActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    LinkActivity.this.startActivity(intent);
                } else {
                    // An id that yields no match, or a match with id 0, shows a not-found message
                    // on the live matches list.
                    showMessageOnNextActivity(LinkActivity.this.getString(R.string.match_not_found), false);
                    Intent i = new Intent(LinkActivity.this, MenuMatchesLiveActivity.class);
                    finish();
                    LinkActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    LinkActivity.this.startActivity(i);
                }
            }
            LoadingMessage(false);
        }
    }
    }
