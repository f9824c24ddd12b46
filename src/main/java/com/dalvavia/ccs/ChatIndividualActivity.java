package com.dalvavia.ccs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A chat with one user (extra "chat_username", as stored in Chat.user): its stored messages and a
 * box to send a new one. Messages that arrive while it is in front are shown at once.
 */
public class ChatIndividualActivity extends CCSActivity {

    private String chatUsername;
    private final ArrayList<ChatMessage> messages = new ArrayList<>();
    private ArrayAdapter<ChatMessage> adapter;
    private ListView listview;
    private EditText messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkUserRedirect(this);
        setContentView(R.layout.activity_chat_individual);

        activateGoBack();

        chatUsername = getIntent().getStringExtra("chat_username");
        ((TextView) findViewById(R.id.topbar_title)).setText(Chat.getUserFromString(chatUsername));

        listview = (ListView) findViewById(R.id.listChatMessages);
        adapter = new ArrayAdapter<ChatMessage>(this, R.layout.activity_chat_message_row, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout rowView = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_chat_message_row, parent, false);
                ((TextView) rowView.findViewById(R.id.ChatMessageText)).setText(messages.get(position).text);
                // Own messages (type 0) on the right, received ones on the left
                rowView.setGravity(messages.get(position).type == 0 ? Gravity.END : Gravity.START);
                return rowView;
            }
        };
        listview.setAdapter(adapter);

        messageText = (EditText) findViewById(R.id.ChatMessageInput);
        findViewById(R.id.ChatMessageSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionsDisabled || messageText.getText().toString().equals("")) return;
                new sendMessage(messageText.getText().toString()).execute(ChatIndividualActivity.this);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((Core) getApplication()).chatScreen = this;
        showMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (((Core) getApplication()).chatScreen == this) {
            ((Core) getApplication()).chatScreen = null;
        }
    }

    // Shows the stored messages of this chat, the latest at the bottom
    public void showMessages() {
        messages.clear();
        Chat chat = ((Core) getApplication()).getChat(chatUsername);
        if (chat != null) {
            messages.addAll(chat.messages);
        }
        adapter.notifyDataSetChanged();
        listview.setSelection(messages.size() - 1);
    }

    /**
     * Sends the text to the user over the chat connection, stores it in the chat (which resets its
     * unread count) and asks the server to notify the user. "-1" when the chat is not connected.
     */
    protected class sendMessage extends AsyncTask<Context, Integer, String> {
        String text;
        sendMessage(String text) { this.text = text; }

        protected String doInBackground(Context... params) {
            XMPPTCPConnection connection = getChatConnection();
            if (connection == null || !connection.isAuthenticated()) return "-1";
            String user = Chat.getUserFromString(chatUsername);
            Message message = new Message(user + Chat.chatDomain, Message.Type.chat);
            message.setBody(text);
            try {
                connection.sendPacket(message);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
                return "-1";
            }
            Core core = (Core) getApplication();
            synchronized (d) {
                Chat chat = core.getChat(chatUsername);
                if (chat == null) {
                    chat = new Chat(chatUsername, 0);
                }
                chat.addMessage(text);
                d.saveChat(chat);
            }
            try {
                ic.sendChatNotification(user);
            } catch (IOException e) {
                // The message went through; only the push to the user is lost
                e.printStackTrace();
            }
            return "1";
        }

        protected void onProgressUpdate(Integer... progress) { super.onProgressUpdate(progress); }

        protected void onPreExecute() { super.onPreExecute(); LoadingMessage(true); }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            LoadingMessage(false);
            if (result.equals("1")) {
                messageText.setText("");
                showMessages();
            } else {
                showMessage(getString(R.string.problem_connecting_server), false);
            }
        }
    }
}
