/*
 * Shows the signed-in user's live matches in a list that can be reloaded by pull-to-refresh, by
 * the top-bar update button or on resume, and lets the user clear finished matches after a
 * confirmation dialog. Each server call runs in its own AsyncTask, which shows the loading message
 * before it starts. getMatches replaces the shared matches list on a background thread, then
 * rebuilds the adapter on the UI thread when it succeeds. clearMatches and deleteMatch chain into
 * a fresh getMatches on success, so that reload is what hides their loading message.
 */
package com.dalvavia.ccs;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;

public class MenuMatchesLiveActivity extends CCSActivity implements SwipeRefreshLayout.OnRefreshListener {

    TextView TopBarTitleCount;
    TextView TopBarTitleCountRed;
    private LinearLayout ButtonClearFinishedMatches;

    /**
     * Replaced wholesale on the background thread by getMatches and read on the UI thread by
     * setListAdapter, which runs only after that task finishes.
     */
    private ArrayList<Match> matches = new ArrayList<Match>();
    public boolean matches_finisheds;
    /**
     * When true, the next onResume skips the automatic reload and then resets the flag, so only
     * one resume is skipped.
     */
    public boolean fromShare = false;
    int matchesPending = 0;
    private ListView listview;

    /** called on activity creation, we create the view for the activity */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() only schedules the activity to close, so the rest of onCreate still runs and
        // builds the view while the login screen starts.
        if(!checkUser()) {
            Intent intent = new Intent(MenuMatchesLiveActivity.this,MenuLoginActivity.class);
            finish();
            startActivity(intent);
        }

        setContentView(R.layout.activity_menu_matches);

        // The layout is shared with other match screens, so only the live-matches help text is
        // left visible.
        findViewById(R.id.HelpMatchesText).setVisibility(View.GONE);
        findViewById(R.id.HelpMatchRequestsText).setVisibility(View.GONE);
        findViewById(R.id.HelpMatchesLiveText).setVisibility(View.VISIBLE);

        this.listview = (ListView) findViewById(R.id.ActivityMenuMatchesList);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int i) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount)
            {
                // Pull-to-refresh is allowed only when the list is scrolled fully to the top. For
                // example, if the first row is scrolled up by 10px, its top is -10 and the swipe
                // is passed to the list instead. With no child views, such as an empty list,
                // enable stays false.
                boolean enable = false;
                if(listview != null && listview.getChildCount() > 0){
                    boolean firstItemVisible = listview.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = listview.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeLayout.setEnabled(enable);
            }
        });

        //Get topbar
        ((TextView)findViewById(R.id.topbar_title)).setText(getString(R.string.matches));
        TopBarTitleCount = (TextView)findViewById(R.id.topbar_title_count);
        TopBarTitleCountRed = (TextView)findViewById(R.id.topbar_title_count_red);
        ImageView getMatches = (ImageView)findViewById(R.id.topbar_button_update);
        getMatches.setVisibility(View.VISIBLE);
        getMatches.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view){
                // An AsyncTask instance can execute only once, so each tap creates a new one.
                _getMatches = new getMatches();
                _getMatches.execute(MenuMatchesLiveActivity.this);
            }
        });

        ButtonClearFinishedMatches = (LinearLayout)findViewById(R.id.topbar_button_clear_matches);
        ButtonClearFinishedMatches.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v){
                new AlertDialog.Builder(MenuMatchesLiveActivity.this).
                        setIcon(android.R.drawable.ic_dialog_alert).
                        setTitle(R.string.clear_matches).
                        setMessage(getString(R.string.are_you_sure)).
                        setNegativeButton(R.string.no, null).
                        setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {public void onClick(DialogInterface arg0, int arg1){
                            _clearMatches = new clearMatches();
                            _clearMatches.execute(MenuMatchesLiveActivity.this);
                        }}). show();
            }
        });
    }

    @Override public void onRefresh() {
        // Shows the swipe spinner in addition to the loading message that the task itself shows.
        swipeLayout.setRefreshing(true);
        _getMatches = new getMatches();
        _getMatches.execute(MenuMatchesLiveActivity.this);
    }

    /** called when view is focused after onCreate (while back from other view) */
    @Override public void onResume(){
        super.onResume();
        // Reloads on every return to the screen, including the first display after onCreate.
        if(!fromShare){ _getMatches = new getMatches(); _getMatches.execute(MenuMatchesLiveActivity.this); }
        fromShare = false;
    }

    protected getMatches _getMatches = null;
    protected class getMatches extends AsyncTask<Context, Integer, String> {
        protected String doInBackground(Context... params){
            // Runs off the UI thread. On IOException the previous list is kept and "-1" is
            // returned.
            try { matches = ic.getLiveMatches(); }
                catch (IOException e) { e.printStackTrace(); return "-1";}
            return "1";
        }

        protected void onProgressUpdate(Integer... progress){
            super.onProgressUpdate(progress);
        }

        protected void onPreExecute(){
            super.onPreExecute();
            LoadingMessage(true);
        }

        protected void onPostExecute(String result){
            super.onPostExecute(result);
            // The list is rebuilt only on "1", but the loading message is hidden in either case.
            if (result.equals("1")){ RefreshMatchesList(); }
            LoadingMessage(false);
        }
    }

    private void RefreshMatchesList(){
        System.gc();
        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        refreshCoins();
        refreshMenuNotifications();
        ((Core)getApplication()).beOnline();
        setListAdapter();
        // Returns the view to the first row, which also lets the scroll listener re-enable
        // pull-to-refresh.
        listview.setSelection(0);
    }

    // Lists
    private void setListAdapter(){
        // A new adapter is built over the current matches list each time instead of updating the
        // old one.
        MatchLiveAdapter adapter = new MatchLiveAdapter(MenuMatchesLiveActivity.this,matches);
        listview.setAdapter(adapter);
        listview.setEmptyView(findViewById(R.id.empty_list));
    }

    /**
     * Public entry point that starts a delete task for the given match id.
     */
    public void deleteMatch(int match_id){
        _deleteMatch = new deleteMatch(match_id);
        _deleteMatch.execute(MenuMatchesLiveActivity.this);
    }

    protected clearMatches _clearMatches = null;
    protected class clearMatches extends AsyncTask<Context, Integer, String> {
        protected String doInBackground(Context... params){
            String result = "";
            // Passes the server's result string through. Only "1" is treated as success, and an
            // IOException becomes "-1".
            try { result = ic.clearMatches(); }
                catch (IOException e) { e.printStackTrace(); return "-1";}
            return result;
        }

        protected void onProgressUpdate(Integer... progress){
            super.onProgressUpdate(progress);
        }

        protected void onPreExecute(){
            super.onPreExecute();
            LoadingMessage(true);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On success the loading message stays up until the chained getMatches finishes and
            // hides it.
            if (result.equals("1")) {
                showMessage(getString(R.string.match_deleted_successfully),true);
                _getMatches = new getMatches();
                _getMatches.execute(MenuMatchesLiveActivity.this);
            } else { LoadingMessage(false);  }
        }
    }

    protected deleteMatch _deleteMatch = null;
    protected class deleteMatch extends AsyncTask<Context, Integer, String> {
        int match_id;
        deleteMatch(int match_id){ this.match_id = match_id; }
        protected String doInBackground(Context... params){
            String result = "";
            try { result = ic.deleteMatch(match_id); }
                catch (IOException e) { e.printStackTrace(); return "-1";}
            return result;
        }

        protected void onProgressUpdate(Integer... progress){
            super.onProgressUpdate(progress);
        }

        protected void onPreExecute(){
            super.onPreExecute();
            LoadingMessage(true);
        }

        /**
         * Same handling as clearMatches: a success message, then a full reload of the list.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("1")) {
                showMessage(getString(R.string.match_deleted_successfully),true);
                _getMatches = new getMatches();
                _getMatches.execute(MenuMatchesLiveActivity.this);
            } else { LoadingMessage(false);  }
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        // Called after the default back handling, which has already finished this activity.
        finishCCS();
    }
}
