package com.dalvavia.ccs;

/**
 * One former owner of a player, shown in the player detail history.
 */
public class MyTeamPlayerHistory {
    String date;
    String username;
    int PJ;
    int GF;
    int value;
}
