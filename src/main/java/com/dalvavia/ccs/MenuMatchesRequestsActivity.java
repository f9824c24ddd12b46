/*
 * Lists the match requests the user has received, with a count in the top bar, pull-to-refresh and
 * a button to start a new request. Every resume, refresh-button tap or swipe runs a new
 * getMatchesRequests task. On success its list replaces matchesRequests, and
 * RefreshMatchesRequestsList clears notifications, updates the badge and rebinds the list adapter.
 * Pull-to-refresh is enabled only while the list is scrolled to its very top.
 */
package com.dalvavia.ccs;

import android.app.NotificationManager;
import android.content.Context;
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

public class MenuMatchesRequestsActivity extends CCSActivity implements SwipeRefreshLayout.OnRefreshListener {

    getMatchesRequests _getMatchesRequests;
    private ListView listview;
    private ArrayList<MatchRequest> matchesRequests = new ArrayList<>();
    TextView TopBarTitleCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        checkUserRedirect(this);

        // Reuses the matches layout; the help lines below leave only the requests text visible.
        setContentView(R.layout.activity_menu_matches);

        // Reference

        listview = (ListView) findViewById(R.id.ActivityMenuMatchesList);

        // Help

        findViewById(R.id.HelpMatchesText).setVisibility(View.GONE);
        findViewById(R.id.HelpMatchRequestsText).setVisibility(View.VISIBLE);
        findViewById(R.id.HelpMatchesLiveText).setVisibility(View.GONE);

        // Swipe to refresh

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // swipeLayout is an inherited field, and this activity receives its pulls through
        // onRefresh.
        swipeLayout.setOnRefreshListener(this);

        // Scroll

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no child views, as when nothing is shown, swipe stays disabled; otherwise
                // it is enabled only when item 0 is first and its top edge sits at 0, so pulling
                // down mid-list scrolls instead of refreshing.
                boolean enable = false;
                if(listview != null && listview.getChildCount() > 0){
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listview.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listview.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeLayout.setEnabled(enable);
            }
        });

        // Title

        TextView title = findViewById(R.id.topbar_title);
        title.setText(getString(R.string.match_requests));

        TextView nomatches = (TextView) findViewById(R.id.no_items);
        nomatches.setText(getResources().getString(R.string.no_requests_found));

        TopBarTitleCount = findViewById(R.id.topbar_title_count);

        // Top bar buttons

        ImageView refresh = findViewById(R.id.topbar_button_update);
        refresh.setVisibility(View.VISIBLE);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task per tap, because an AsyncTask runs only once.
                _getMatchesRequests = new getMatchesRequests();
                _getMatchesRequests.execute(MenuMatchesRequestsActivity.this);
            }
        });

        LinearLayout plus = findViewById(R.id.topbar_button_plus);
        plus.setVisibility(View.VISIBLE);
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plus button opens the new-request screen through the inherited
                // launchActivity and keeps this one open.
                launchActivity(MenuMatchesRequestsActivity.this, MenuMatchesRequestNewActivity.class);
            }
        });

    }

    // Swipe to refresh hook

    @Override
    public void onRefresh() {
        // Turns on the refresh spinner, then starts the same load used by the button and onResume.
        swipeLayout.setRefreshing(true);
        _getMatchesRequests = new getMatchesRequests();
        _getMatchesRequests.execute(this);
    }

    // Load stuff

    @Override
    public void onResume() {

        super.onResume();

        // Get new requests on resume

        _getMatchesRequests = new getMatchesRequests();
        // This also covers the first display after onCreate, which starts no load itself.
        _getMatchesRequests.execute(this);

    }

    // Fill the match requests on screen

    private void RefreshMatchesRequestsList()
    {

        // Cancel all notifications

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Opening the request list cancels all of the app's notifications and resets the stored
        // request counter to "0", then refreshes the menu badges and coins.
        notificationManager.cancelAll();
        d.setOption("notifications_requests", "0");
        refreshMenuNotifications();
        refreshCoins();

        if(matchesRequests.size()> 0) {
            // For a non-empty list, one blank MatchRequest is appended after the loaded ones and
            // the badge subtracts it: 3 loaded requests become 4 entries and the badge shows 3.
            matchesRequests.add(new MatchRequest());
            TopBarTitleCount.setText(String.valueOf(matchesRequests.size()-1));
        }
        else {
            // An empty list shows 0 and wires StartNewMatchWidget, which closes this screen and
            // opens MenuMatchesRequestNewActivity with this screen's intent as
            // previousActivityIntent.
            TopBarTitleCount.setText(String.valueOf(matchesRequests.size()));

            findViewById(R.id.StartNewMatchWidget).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MenuMatchesRequestsActivity.this, MenuMatchesRequestNewActivity.class);
                    finish();
                    intent.putExtra("previousActivityIntent", getIntent());
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    startActivity(intent);
                }
            });
        }
        // Render it

        setListAdapter();

        // Jumps back to the first row after each reload.
        listview.setSelection(0);

        findViewById(R.id.topbar_title_count_container).setVisibility(View.VISIBLE);

    }

    // Set list adapter

    private void setListAdapter()
    {

        // List adapter

        MatchRequestAdapter adapter = new MatchRequestAdapter(this, matchesRequests);
        listview.setAdapter(adapter);
        // The empty view is reattached on every rebind along with the new adapter.
        listview.setEmptyView(findViewById(R.id.empty_list));
    }

    protected class getMatchesRequests extends AsyncTask<Context, Integer, String> {

        // This load's own list, so an overlapping load cannot swap it before onPostExecute
        ArrayList<MatchRequest> loaded;

        @Override
        protected String doInBackground(Context... context) {

            try {

                // The list replaces the shown one in onPostExecute. On IOException the old list
                // stays and no redraw happens.
                loaded = ic.getMatchesRequests();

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
                matchesRequests = loaded;
                // Notifications are only cleared, and the badge only updated, after a successful
                // load.
                RefreshMatchesRequestsList();
            }
            // Cleared on every result, including failure.
            LoadingMessage(false);
        }

    }
}
