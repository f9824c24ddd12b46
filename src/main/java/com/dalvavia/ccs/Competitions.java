package com.dalvavia.ccs;

/**
 * League and cup state of the user. league_info stays null unless the reply carries it.
 */
public class Competitions {
    int league_status;
    int cup_titltes;
    int cup_current;
    int cup_sent;
    int cup_last;
    int league;
    int league_division;
    int league_group;
    int motd_status;
    String league_info = null;
}
