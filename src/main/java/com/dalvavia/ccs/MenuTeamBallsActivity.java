/*
 * Lists the user's balls and lets the user choose one as the team's ball or recycle one. Each
 * resume starts getBalls, which fills the shared balls list on a worker thread and then rebuilds
 * the rows on the UI thread. recycleBall also reloads that list in the same background run, so the
 * rebuild after a successful recycle shows the balls that remain. The row whose id equals the
 * activeItem extra is marked as current and loses both buttons. Choosing a ball reports success
 * through showMessageOnNextActivity and calls goBack, while recycling stays on this screen and
 * reports through showMessage.
 */
package com.dalvavia.ccs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class MenuTeamBallsActivity extends CCSActivity {

    /**
     * Replaced as a whole by getBalls and recycleBall on a worker thread, and read by refreshBalls
     * on the UI thread. It starts empty, so no rows exist before the first load.
     */
    private ArrayList<BallConfig> balls = new ArrayList<BallConfig>();
    private LinearLayout list;
    /**
     * Each field holds the last task of its kind; a new tap or resume overwrites it.
     */
    getBalls _getBalls;
    setUserBall _setUserBall;
    recycleBall _recycleBall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        checkUserRedirect(this);
        setContentView(R.layout.activity_list);

        findViewById(R.id.HelpBalls).setVisibility(View.VISIBLE);

        this.list = (LinearLayout) findViewById(R.id.ActivityList);

        TextView topbartitle = (TextView) findViewById(R.id.topbar_title);
        topbartitle.setText(getString(R.string.balls));

        activateGoBack();


    }

    public void onResume(){

        super.onResume();

        // Reloads the list each time the screen resumes, including right after onCreate.
        _getBalls = new getBalls();
        _getBalls.execute(this);

    }

    private void refreshBalls() {

        // Clears the old rows first, because this runs after every load and after every successful
        // recycle.
        this.list.removeAllViews();

        // ball is final so the click handlers created in this pass capture this row's ball, not
        // the last one in the loop.
        for(final BallConfig ball: this.balls) {

            // Inflated without a parent, so the row's width and height come from the params given
            // to addView below.
            View balldetail = LayoutInflater.from(this).inflate(R.layout.activity_menu_ball, null);

            if(ball.newBall) {
                balldetail.findViewById(R.id.BallNew).setVisibility(View.VISIBLE);
            }

            LinearLayout underlayer = (LinearLayout) balldetail.findViewById(R.id.BallIcon);
            // getIdentifier returns 0 if no drawable has this name.
            int resID = this.getResources().getIdentifier(ball.image, "drawable", getPackageName());
            underlayer.setBackgroundResource(resID);
            ((TextView) balldetail.findViewById(R.id.BallName)).setText(getResources().getIdentifier("ball_"+ String.valueOf(ball.type), "string", getPackageName()));


            ((TextView) balldetail.findViewById(R.id.FieldSize)).setText(String.valueOf(ball.size));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.list.addView(balldetail, params);

            LinearLayout topbar_button_ok = (LinearLayout) balldetail.findViewById(R.id.topbar_button_ok);
            topbar_button_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Creates a new task for each tap, because an AsyncTask instance can be
                    // executed only once.
                    _setUserBall = new setUserBall(ball.id);
                    _setUserBall.execute(MenuTeamBallsActivity.this);
                }

            });

            LinearLayout ball_button_ko = (LinearLayout) balldetail.findViewById(R.id.topbar_button_ko);
            ball_button_ko.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation first. The message is formatted with 300 for ball
                    // types above 19 and with 100 otherwise, so type 20 gives 300 and type 19
                    // gives 100.
                    new AlertDialog.Builder(MenuTeamBallsActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.recycle)
                            .setMessage(getString(R.string.recycle_ball_confirmation, (ball.type > 19) ? 300 : 100))
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    _recycleBall = new recycleBall(ball.id);
                                    _recycleBall.execute(MenuTeamBallsActivity.this);
                                }

                            })
                            .setNegativeButton(R.string.no, null)
                            .show();
                }
            });

            // activeItem is optional. When present, it must be an Integer, because the cast
            // unboxes it to int. The matching row shows the current badge and hides both buttons,
            // so the ball in use can be neither chosen again nor recycled.
            if(getIntent().getSerializableExtra("activeItem") != null && (int) getIntent().getSerializableExtra("activeItem") == ball.id) {
                balldetail.findViewById(R.id.BallCurrent).setVisibility(View.VISIBLE);
                topbar_button_ok.setVisibility(View.GONE);
                ball_button_ko.setVisibility(View.GONE);
            }

        }

        // With no balls, the list shows only a centred text; the 20 top margin is in pixels.
        if(this.balls.size() == 0) {

            TextView message = new TextView(this);

            message.setText(getString(R.string.no_match_requests_found));
            message.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 20, 0, 0);
            this.list.addView(message, params);

        }

    }

    /**
     * Stores the fetched list in balls and returns "1", or returns "-1" on IOException. Only "1"
     * rebuilds the rows, and the loading indicator is hidden after either outcome.
     */
    protected class getBalls extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... contexts) {

            try {
                balls = ic.getBalls();
                return "1";
            } catch (IOException e) {
                e.printStackTrace();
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
            LoadingMessage(true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(result == "1") {
                refreshBalls();
            }

            LoadingMessage(false);

        }
    }

    /**
     * Sets the chosen ball on the server. It returns the server's string unchanged, or "-1" on
     * IOException.
     */
    protected class setUserBall extends AsyncTask<Context, Integer, String> {

        int id;

        setUserBall(int _id) {
            id = _id;
        }

        @Override
        protected String doInBackground(Context... contexts) {

            try {
                return ic.setUserBall(id);
            } catch (IOException e) {
                e.printStackTrace();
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
            LoadingMessage(true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Only "1" counts as success. Any other result just hides the indicator, without a
            // message.
            if(result.equals("1")) {
                showMessageOnNextActivity(getString(R.string.ball_updated), true);
                goBack();
            }

            LoadingMessage(false);

        }
    }

    /**
     * Recycles one ball and then fetches the list again within the same background run, so
     * onPostExecute can rebuild from fresh data.
     */
    protected class recycleBall extends AsyncTask<Context, Integer, String> {

        int id;

        recycleBall(int _id) {
            id = _id;
        }

        @Override
        protected String doInBackground(Context... contexts) {

            try {
                // An IOException from the recycle call returns "-1". One from the reload keeps the
                // old list and the recycle call's result.
                String result = ic.recycleBall(id);
                try {
                    balls = ic.getBalls();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            } catch (IOException e) {
                e.printStackTrace();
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
            LoadingMessage(true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // "1" calls refreshCoins, reports success and rebuilds the rows. "-1", which also
            // covers an IOException from the recycle call, and "-2" each show their own failure
            // message. Any other value only hides the indicator.
            if(result.equals("1")) {
                refreshCoins();
                showMessage(getString(R.string.ball_recycled), true);
                refreshBalls();
            }
            else if(result.equals("-1")) {
                showMessage(getString(R.string.ball_recycled_failed), false);
            }
            else if(result.equals("-2")) {
                showMessage(getString(R.string.ball_recycled_current_failed), false);
            }

            LoadingMessage(false);

        }
    }

 }
