/*
 * Lists recently connected users other than the signed-in one. The getRecentUsers task loads them,
 * and refreshChatUsers turns them into Chat rows and rebinds the list adapter, the empty-state
 * view and the count in the top bar. The update button and onCreate both start a fresh task
 * through refreshUsers. Tapping a row opens that user's profile and closes this screen.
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

public class MenuUsersOnlineActivity extends CCSActivity {

    private ListView usersList;
    private ArrayList<Chat> users = new ArrayList<>();
    getRecentUsers _getRecentUsers = new getRecentUsers();
    private ArrayList<User> recentUsers = new ArrayList<>();
    ArrayList<String> usersString = new ArrayList<>();

    TextView TopBarTitleCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkUserRedirect(this);
        setContentView(R.layout.activity_menu_online_users);

        TextView Title = findViewById(R.id.topbar_title);
        Title.setText(R.string.online_users);
        TopBarTitleCount = findViewById(R.id.topbar_title_count);

        activateGoBack();

        ImageView updateButton = findViewById(R.id.topbar_button_update);
        updateButton.setVisibility(View.VISIBLE);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshUsers();
            }
        });

        usersList = findViewById(R.id.listUsersOnline);
        refreshUsers();

    }

    public void refreshUsers() {
        // A new task is created each time, since an AsyncTask instance can be executed only once.
        _getRecentUsers = new getRecentUsers();
        _getRecentUsers.execute(MenuUsersOnlineActivity.this);
    }

    public void refreshChatUsers() {

        // Both lists are cleared first so each refresh rebuilds the rows from scratch; usersString
        // only tracks the names already added.
        users.clear();
        usersString.clear();

        for (User recentUser : recentUsers) {
            if (!recentUser.username.equals(username)) {
                Chat userx = new Chat();
                userx.user = recentUser.username;
                // last_connection is parsed as an integer: below 5 the row gets status 2,
                // otherwise status 1, so "3" gives 2 and "12" gives 1. A non-numeric value throws
                // NumberFormatException.
                if (Integer.parseInt(recentUser.last_connection)< 5) {
                    userx.status = 2;
                } else {
                    userx.status = 1;
                }
                userx.last_connection = recentUser.last_connection;

                // Duplicate names are dropped, keeping the first occurrence in recentUsers order.
                if (!usersString.contains(userx.user)) {
                    users.add(userx);
                    usersString.add(userx.user);
                }

            }
        }

        if (users.size()==0) {
            findViewById(R.id.no_users_found).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.no_users_found).setVisibility(View.GONE);
        }

        ChatUserAdapter adapter = new ChatUserAdapter(this, users, ic, this);
        usersList.setAdapter(adapter);

        usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent i1 = new Intent(MenuUsersOnlineActivity.this, MenuUserProfileActivity.class);
                finish();
                // The clicked position indexes users, the same list the adapter was built from.
                i1.putExtra("username", users.get(i).getUser());
                i1.putExtra("previousActivityIntent",getIntent());
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                startActivity(i1);
            }
        });

        TopBarTitleCount.setText(String.valueOf(users.size()));
        findViewById(R.id.topbar_title_count_container).setVisibility(View.VISIBLE);

    }

    protected class getRecentUsers extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context...params) {

            try {

                recentUsers = ic.getUsersRecent();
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
            // Runs even when the fetch failed, rebuilding the rows from whatever recentUsers held
            // before.
            refreshChatUsers();
            LoadingMessage(false);
        }
    }

}
