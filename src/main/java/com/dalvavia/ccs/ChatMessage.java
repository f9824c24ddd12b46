package com.dalvavia.ccs;

import java.io.Serializable;

/**
 * One message of a Chat: type 0 is own, 1 received.
 */
public class ChatMessage implements Serializable {

    static final long serialVersionUID = 4417162939465718213L;
    public int type;
    public String text;

    public ChatMessage(int type, String text) {
        this.type = type;
        this.text = text;
    }
}
