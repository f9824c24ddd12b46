/*
 * Lists the user's chats with a presence state for each contact and opens the chosen conversation.
 * refreshUsers rebuilds, from d.getChats(), the users list that the ChatUserAdapter shows. It
 * marks each contact by whether it is in the online room, the connected room or neither. The
 * screen is registered in Core's chatsScreen from onResume until onPause.
 */
package com.dalvavia.ccs;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public class ChatChatsActivity extends CCSActivity {

    public static final String chatDomain = "@jabber.chat.example";
    private ArrayList<Chat> users = new ArrayList<>();
    private ListView listview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkUserRedirect(this);
        setContentView(R.layout.activity_chat_mychats);

        listview = (ListView) findViewById(R.id.listMessages);
        // The adapter must exist before refreshUsers runs, because refreshUsers casts listview's
        // adapter to ChatUserAdapter to notify it.
        setListAdapter();

        TextView topbarTitle = (TextView) findViewById(R.id.topbar_title);

        topbarTitle.setText(getString(R.string.my_chats));
        refreshUsers();
    }

    // Set before super.onResume, which has Core join the online room and then refresh this screen
    @Override
    public void onResume() {
        ((Core) getApplication()).chatsScreen = this;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The reference is cleared only if it still points here, so pausing this screen does not
        // unset a chats screen registered later.
        if (((Core) getApplication()).chatsScreen == this) {
            ((Core) getApplication()).chatsScreen = null;
        }
    }

    public void refreshUsers() {
        // users is the list the adapter holds, so it is cleared and refilled in place before the
        // adapter is notified.
        users.clear();
        Iterator<Chat> it = d.getChats().iterator();
        while (it.hasNext()) {
            Chat user = it.next();

            // Status 2 means the contact is in the online room, 1 the connected room and 0
            // neither. The online room is checked first, so a contact in both rooms gets 2.
            if (getOnlineRoom() != null && getOnlineRoom().getOccupant("online@conference.jabber.chat.example/" + user.user) != null)
                user.status = 2;
            else if (getConnectedRoom() != null && getConnectedRoom().getOccupant("connected@conference.jabber.chat.example/" + user.user) != null)
                user.status = 1;
            else
                user.status = 0;
            users.add(user);
        }
        ((ChatUserAdapter) listview.getAdapter()).notifyDataSetChanged();
        // With no chats, every view in the container is replaced by a centred message with a
        // 10-pixel top margin.
        if (d.getChats().size() == 0) {
            LinearLayout container_layout = (LinearLayout) findViewById(R.id.ChatsContainer);
            TextView noMessages = new TextView(this);
            noMessages.setText(getString(R.string.no_chats_found));
            noMessages.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);;
            LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout_params.setMargins(0, 10, 0, 0);
            container_layout.removeAllViews();
            container_layout.addView(noMessages, layout_params);
        }
        refreshMenuNotifications();
    }

    private void setListAdapter() {
        final ChatUserAdapter adapter = new ChatUserAdapter(this, users, null, null);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Intent i = new Intent(ChatChatsActivity.this, ChatIndividualActivity.class);
                // The chat's full user address goes to ChatIndividualActivity, and this screen's
                // intent travels as previousActivityIntent.
                finish();
                i.putExtra("chat_username", users.get(position).user);
                i.putExtra("previousActivityIntent", getIntent());
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                startActivity(i);

            }
        });
    }
}
