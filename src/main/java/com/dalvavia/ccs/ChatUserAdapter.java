/*
 * Each call inflates a fresh row from activity_chat_user_row and fills it from the Chat at that
 * position in the shared list. The status circle is tinted through a colour filter chosen by the
 * Chat's status, and the unread badge is shown only for a positive count. Because every row starts
 * from the layout, nothing set for one Chat carries over to another.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List rows for users, one per Chat: a status dot, the name and, for stored chats, the unread
 * count. It shows the given list itself, so callers refill that list. Rows take no clicks; the
 * screens handle them on the ListView.
 */
public class ChatUserAdapter extends ArrayAdapter<Chat> {

    private final Context context;
    private final ArrayList<Chat> values;

    public ChatUserAdapter(Context context, ArrayList<Chat> values, InternetConnection ic, CCSActivity activity) {
        super(context, R.layout.activity_chat_user_row, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.activity_chat_user_row, parent, false);
        Chat chat = values.get(position);

        ((TextView) rowView.findViewById(R.id.ChatUserName)).setText(chat.getUser());

        Drawable circle = context.getResources().getDrawable(R.drawable.circle);
        // Status 2 gives the online colour and 1 the away colour; any other value, such as 0 or 5,
        // falls to offline. MULTIPLY multiplies the circle's own pixels by that colour.
        if (chat.status == 2)
            circle.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.userOnline), PorterDuff.Mode.MULTIPLY));
        else if (chat.status == 1)
            circle.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.userAway), PorterDuff.Mode.MULTIPLY));
        else
            circle.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.userOffline), PorterDuff.Mode.MULTIPLY));
        rowView.findViewById(R.id.ChatUserStatus).setBackground(circle);

        // With a count of zero or less, the badge keeps the visibility the row layout gives it.
        if (chat.unread > 0) {
            TextView unread = (TextView) rowView.findViewById(R.id.ChatUserUnread);
            unread.setText(String.valueOf(chat.unread));
            unread.setVisibility(View.VISIBLE);
        }

        return rowView;
    }
}
