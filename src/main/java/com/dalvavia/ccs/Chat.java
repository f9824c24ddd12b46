/*
 * Keeps one conversation with a chat user: the user address, an unread counter and at most 100
 * messages, and it can turn itself into Base64 text through Java serialization.
 */
package com.dalvavia.ccs;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Chat implements Serializable {

    static final long serialVersionUID = -8520935621287570251L;
    public static final String chatDomain = "@jabber.chat.example";
    /**
     * Transient, so serialize does not write it; the chats screen recomputes it from room
     * presence.
     */
    public transient int status;
    public String user;
    public int unread = 0;
    public ArrayList<ChatMessage> messages = new ArrayList<>();
    String last_connection = "";

    Chat() {

    }

    Chat(String user, int unread) {
        this.user = user;
        this.unread = unread;
    }

    /**
     * Strips the chat domain suffix to give the bare name, or returns an empty string when user is
     * null.
     */
    public String getUser() {
        if(this.user != null) {
            return this.user.replace(chatDomain, "");
        }
        return "";
    }

    public static String getUserFromString(String user) {
        return user.replace(chatDomain, "");
    }

    public void addMessage(String message) {
        this.messages.add(new ChatMessage(0, message));
        this.unread = 0;
        // Adding a 101st message drops the oldest one at index 0, which keeps the list at 100.
        if (this.messages.size() > 100) {
            this.messages.remove(0);
        }
    }

    /**
     * Stores the message with type 1 instead of 0 and counts it as unread, whereas addMessage
     * resets the counter.
     */
    public void addUnreadedMessage(String message) {
        this.messages.add(new ChatMessage(1, message));
        this.unread++;
        if (this.messages.size() > 100) {
            this.messages.remove(0);
        }
    }

    public String serialize() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutput out;
        try {
            out = new ObjectOutputStream(baos);
            out.writeObject(this);
            out.close();

            // Any IOException yields null instead of a string.
            return Base64.encodeToString(baos.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }
}
