package com.dalvavia.ccs;

import java.io.Serializable;

/**
 * An offer made for a player. It travels inside MyTeamPlayer in Intent extras, so it is
 * Serializable.
 */
public class MyTeamPlayerOffer implements Serializable {
    static final long serialVersionUID = 2754410693287211245L;
    int player;
    int value;
    int user;
    String username;
    Shirt shirt;
}
