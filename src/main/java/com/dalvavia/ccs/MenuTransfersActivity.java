/*
 * Shows one of six transfer lists of MyTeamPlayer items in a single ListView, with six tab views
 * to switch between them. A tab click, or the first load in onCreate picked from the optional
 * param1 extra, stores a tab number in tab and starts the matching AsyncTask. That task shows a
 * loading message and fetches its list on a background thread into the shared players field. On
 * success it calls refresh on the UI thread, which highlights the tab whose number equals tab and
 * builds a new adapter from players. The click handlers, the tasks and refresh share only tab and
 * players.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The six tab views, the loaded list and the selected tab number live here. In this class refresh
 * is called only from a task's onPostExecute after a successful fetch.
 */
public class MenuTransfersActivity extends CCSActivity {

    /**
     * Each field holds the latest task of its kind. A new instance is created for every load
     * because an AsyncTask can be executed only once.
     */
    getTransfersIn _getTransfersIn;
    getTransfersOut _getTransfersOut;
    getTransfersRejected _getTransfersRejected;
    getTransfersCompleted _getTransfersCompleted;
    getTransfersCompletedOut _getTransfersCompletedOut;
    getTransfersCompletedLatest _getTransfersCompletedLatest;

    RelativeLayout TransfersInTab, TransfersOutTab, TransfersRejectedTab, TransfersCompletedTab, TransfersCompletedOutTab, TransfersCompletedLatestTab;

    private ListView listview;
    /**
     * Each task's doInBackground replaces this list on a background thread, and setListAdapter
     * reads it on the UI thread.
     */
    private ArrayList <MyTeamPlayer> players = new ArrayList<MyTeamPlayer>();
    /**
     * Tab numbers are 0 incoming, 1 outgoing, 2 completed, 3 completed outgoing, 4 rejected and 5
     * latest completed. The value starts at 0 unless param1 parses to another integer. A
     * non-integer param1 makes Integer.parseInt throw NumberFormatException inside onCreate.
     */
    int tab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkUserRedirect(this);
        setContentView(R.layout.activity_menu_transfers_offers);
        // Both options are reset to "0" each time onCreate runs, which includes recreation after a
        // configuration change.
        d.setOption("notifications_offers","0");
        d.setOption("notifications_transfer","0");

        // The one ListView is reused by every tab, and only its adapter changes between lists.
        listview = (ListView) findViewById(R.id.PlayersList);

        TextView topbar_title = (TextView) findViewById(R.id.topbar_title);
        topbar_title.setText (R.string.transfers);

        // GET PARAMS
        if (getIntent() != null)
            if (getIntent().getExtras() != null)
                if (getIntent().getExtras().getString("param1") != null)
                    tab = Integer.parseInt(getIntent().getExtras().getString("param1"));

        // MENU
        TransfersInTab = (RelativeLayout) findViewById(R.id.TransfersInTab);
        // Each handler sets tab before starting its task, so the refresh that runs when the task
        // finishes highlights the clicked tab. Clicking the tab that is already selected reloads
        // its list.
        TransfersInTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                tab = 0;
                _getTransfersIn = new getTransfersIn();
                _getTransfersIn.execute(MenuTransfersActivity.this);
            }
        });

        TransfersOutTab = (RelativeLayout) findViewById(R.id.TransfersOutTab);
        TransfersOutTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                tab = 1;
                _getTransfersOut = new getTransfersOut();
                _getTransfersOut.execute(MenuTransfersActivity.this);
            }
        });

        TransfersRejectedTab = (RelativeLayout) findViewById(R.id.TransfersRejectedTab);
        TransfersRejectedTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Rejected is numbered 4 although it is the third tab wired here. refresh and the
                // start-up branch below use the same number, so all three places must change
                // together.
                tab = 4;
                _getTransfersRejected = new getTransfersRejected();
                _getTransfersRejected.execute(MenuTransfersActivity.this);
            }
        });

        TransfersCompletedTab = (RelativeLayout) findViewById(R.id.TransfersCompletedTab);
        TransfersCompletedTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                tab = 2;
                _getTransfersCompleted = new getTransfersCompleted();
                _getTransfersCompleted.execute(MenuTransfersActivity.this);
            }
        });

        TransfersCompletedOutTab = (RelativeLayout) findViewById(R.id.TransfersCompletedOutTab);
        TransfersCompletedOutTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                tab = 3;
                _getTransfersCompletedOut = new getTransfersCompletedOut();
                _getTransfersCompletedOut.execute(MenuTransfersActivity.this);
            }
        });

        TransfersCompletedLatestTab = (RelativeLayout) findViewById(R.id.TransfersCompletedLatestTab);
        TransfersCompletedLatestTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                tab = 5;
                _getTransfersCompletedLatest = new getTransfersCompletedLatest();
                _getTransfersCompletedLatest.execute(MenuTransfersActivity.this);
            }
        });

        // Each tab starts its own list here. Any other value loads the incoming list, while tab
        // keeps the parsed value for highlighting.
        if (tab == 1)
        {
            _getTransfersOut = new getTransfersOut();
            _getTransfersOut.execute(this);
        } else
        if (tab == 2)
        {
            _getTransfersCompleted = new getTransfersCompleted();
            _getTransfersCompleted.execute(this);
        } else
        if (tab == 3)
        {
            _getTransfersCompletedOut = new getTransfersCompletedOut();
            _getTransfersCompletedOut.execute(this);
        } else
        if (tab == 4)
        {
            _getTransfersRejected = new getTransfersRejected();
            _getTransfersRejected.execute(this);
        } else
        if (tab == 5)
        {
            _getTransfersCompletedLatest = new getTransfersCompletedLatest();
            _getTransfersCompletedLatest.execute(this);
        } else
        {
            _getTransfersIn = new getTransfersIn();
            _getTransfersIn.execute(this);
        }
    }

    @Override
    public void refresh()
    {
        // All six tabs are reset to black first, so only the one matching tab ends up soft grey. A
        // tab value outside 0 to 5, such as a param1 of 9, leaves every tab black.
        TransfersInTab.setBackgroundColor(getResources().getColor(R.color.menuBarBlack));
        TransfersOutTab.setBackgroundColor(getResources().getColor(R.color.menuBarBlack));
        TransfersRejectedTab.setBackgroundColor(getResources().getColor(R.color.menuBarBlack));
        TransfersCompletedTab.setBackgroundColor(getResources().getColor(R.color.menuBarBlack));
        TransfersCompletedOutTab.setBackgroundColor(getResources().getColor(R.color.menuBarBlack));
        TransfersCompletedLatestTab.setBackgroundColor(getResources().getColor(R.color.menuBarBlack));

        if (tab == 0) TransfersInTab.setBackgroundColor(getResources().getColor(R.color.menuBarGreySoft));
        if (tab == 1) TransfersOutTab.setBackgroundColor(getResources().getColor(R.color.menuBarGreySoft));
        if (tab == 2) TransfersCompletedTab.setBackgroundColor(getResources().getColor(R.color.menuBarGreySoft));
        if (tab == 3) TransfersCompletedOutTab.setBackgroundColor(getResources().getColor(R.color.menuBarGreySoft));
        if (tab == 4) TransfersRejectedTab.setBackgroundColor(getResources().getColor(R.color.menuBarGreySoft));
        if (tab == 5) TransfersCompletedLatestTab.setBackgroundColor(getResources().getColor(R.color.menuBarGreySoft));

        // A new adapter is built on every refresh from whatever list the last successful task
        // stored in players.
        setListAdapter();

        // Scrolls back to the first row, so a newly loaded list does not keep the previous list's
        // scroll position.
        listview.setSelection(0);
        listview.setEmptyView(findViewById(R.id.empty_list));

        refreshMenuNotifications();

    }

    /**
     * Only the incoming list, tab 0, keeps the adapter's default flags. Every other tab sets both
     * transfer_info and transfer_menu to true before the adapter is attached.
     */
    private void setListAdapter() {
        MyTeamPlayerAdapter adapter = new MyTeamPlayerAdapter (this, players);
        if (tab != 0)
        {
            adapter.transfer_info = true;
            adapter.transfer_menu = true;
        }
        listview.setAdapter(adapter);
        listview.setEmptyView(findViewById(R.id.empty_list));
    }

    /**
     * Loads the incoming list for tab 0. The five task classes below follow the same steps and
     * differ only in which list method they call.
     */
    protected class getTransfersIn extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... contexts) {
            try {
                // players is assigned only if the call returns. On IOException the previous list
                // stays in players and "-1" is returned. Exceptions other than IOException are not
                // caught here and propagate out of doInBackground.
                players = ic.getTransfersIn();
                return "1";
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "-1";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the UI thread before doInBackground, so the loading message is already showing
         * while the fetch runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingMessage(true);
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // refresh runs only after a successful fetch. On "-1" the list and the tab highlight
            // on screen stay as they were, although tab already holds the newly chosen number.
            if (res == "1")
            {
                refresh();
            }

            // The message is hidden on both outcomes, so a failed load does not leave it showing.
            LoadingMessage(false);
        }
    }

    /**
     * Same flow as getTransfersIn, fetching the latest completed transfers for tab 5.
     */
    protected class getTransfersCompletedLatest extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... contexts) {
            try {
                players = ic.getTransfersCompletedLatest();
                return "1";
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "-1";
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
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (res == "1")
            {
                refresh();
            }

            LoadingMessage(false);
        }
    }

    /**
     * Same flow as getTransfersIn, fetching the outgoing transfers shown for tab 1.
     */
    protected class getTransfersOut extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... contexts) {
            try {
                players = ic.getTransfersOut();
                return "1";
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "-1";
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
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (res == "1")
            {
                refresh();
            }

            LoadingMessage(false);
        }
    }

    /**
     * Same flow as getTransfersIn, fetching the rejected transfers shown for tab 4.
     */
    protected class getTransfersRejected extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... contexts) {
            try {
                players = ic.getTransfersRejected();
                return "1";
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "-1";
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
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (res == "1")
            {
                refresh();
            }

            LoadingMessage(false);
        }
    }

    /**
     * Same flow as getTransfersIn, fetching the completed transfers shown for tab 2.
     */
    protected class getTransfersCompleted extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... contexts) {
            try {
                players = ic.getTransfersCompleted();
                return "1";
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "-1";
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
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (res == "1")
            {
                refresh();
            }
            LoadingMessage(false);
        }
    }

    /**
     * Same flow as getTransfersIn, fetching the completed outgoing transfers shown for tab 3.
     */
    protected class getTransfersCompletedOut extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... contexts) {
            try {
                players = ic.getTransfersCompletedOut();
                return "1";
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "-1";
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
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (res == "1")
            {
                refresh();
            }
            LoadingMessage(false);
        }
    }

}
