/*
 * Lists recently active users other than the signed-in one, so one can be picked as the opponent
 * of a new match request. refreshUsers starts a getRecentUsers task that fetches users off the UI
 * thread into recentUsers. Its onPostExecute then calls refreshChatUsers, which turns those users
 * into Chat rows, drops duplicates, fills the list and sets the count badge. Tapping a row closes
 * this screen and opens MenuMatchesRequestNewActivity for that username.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class MenuMatchesRequestNewOnlineUsersActivity extends CCSActivity {

    private ListView usersList;
    /**
     * users and usersString are kept in step: each Chat added to users has its username added to
     * usersString, which is only used for duplicate checks.
     */
    private ArrayList<Chat> users = new ArrayList<>();
    getRecentUsers _getRecentUsers = new getRecentUsers();
    /**
     * Written by the background task and read by refreshChatUsers on the UI thread once the task
     * finishes.
     */
    private ArrayList<User> recentUsers = new ArrayList<>();
    ArrayList<String> usersString = new ArrayList<>();
    TextView TopBarTitleCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        checkUserRedirect(this);

        setContentView(R.layout.activity_menu_online_users);

        TextView title = findViewById(R.id.topbar_title);
        title.setText(R.string.online_users);

        TopBarTitleCount = findViewById(R.id.topbar_title_count);

        // Activate the back button
        activateGoBack();

        // Top bar buttons
        ImageView refresh = findViewById(R.id.topbar_button_update);
        refresh.setVisibility(View.VISIBLE);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUsers();
            }
        });

        usersList = findViewById(R.id.listUsersOnline);

        // Initial load; the refresh button makes the same call.
        refreshUsers();

    }

    public void refreshUsers()
    {
        // A fresh task is needed on every call, because an AsyncTask instance can only be executed
        // once.
        _getRecentUsers = new getRecentUsers();
        _getRecentUsers.execute(this);
    }

    public void refreshChatUsers()
    {

        // Both lists are rebuilt from scratch, so repeated refreshes never pile up old rows.
        users.clear();
        usersString.clear();

        for(User user : recentUsers) {

            // The entry whose username equals the inherited username field is left out, so the
            // user never sees themselves.
            if(!user.username.equals(username)) {
                Chat chat = new Chat();
                chat.user = user.username;
                // last_connection must parse as an integer; below 5 gives status 2 and anything
                // else gives status 1, e.g. "3" gives 2 while "5" or "12" give 1.
                if(Integer.parseInt(user.last_connection)<5) {
                    chat.status = 2;
                }
                else {
                    chat.status = 1;
                }
                chat.last_connection = user.last_connection;

                // The first entry for each username wins, and later duplicates in recentUsers are
                // skipped.
                if(!usersString.contains(chat.user)) {
                    users.add(chat);
                    usersString.add(chat.user);
                }
            }
        }

        // The empty notice depends on the filtered list, so a result holding only the current user
        // still shows it.
        if(users.size()==0)
        {
            findViewById(R.id.no_users_found).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.no_users_found).setVisibility(View.GONE);
        }

        final ChatUserAdapter chatAdapter = new ChatUserAdapter(MenuMatchesRequestNewOnlineUsersActivity.this, users,
                ic,
                null);
        usersList.setAdapter(chatAdapter);

        // Triggered on item click

        usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                    Intent newActivity = new Intent(MenuMatchesRequestNewOnlineUsersActivity.this, MenuMatchesRequestNewActivity.class);
                    finish();
                    // position indexes users, the same list given to the adapter; the launching
                    // intent goes along as previousActivityIntent.
                    newActivity.putExtra("username",users.get(position).getUser());
                    newActivity.putExtra("previousActivityIntent", getIntent());
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    startActivity(newActivity);

            }
        });

        // The badge counts distinct users after filtering, not raw server entries.
        TopBarTitleCount.setText(String.valueOf(users.size()));
        findViewById(R.id.topbar_title_count_container).setVisibility(View.VISIBLE);
    }

    protected class getRecentUsers extends AsyncTask<Context, Integer, String> {

        @Override
        protected String doInBackground(Context... context) {

            try {

                recentUsers = ic.getUsersRecent();

            } catch (IOException e) {
                e.printStackTrace();
                // On failure recentUsers keeps its previous contents.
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

            // Runs whatever the result, so after a failed fetch the list is rebuilt from the
            // previous recentUsers.
            refreshChatUsers();

            LoadingMessage(false);
        }

    }
}
