package com.dalvavia.ccs;

import java.util.ArrayList;

/**
 * A user as the profile, ranking and recent-users replies describe it. players starts empty, since
 * the profile parser adds to it and the profile screen counts it.
 */
public class User {
    int id;
    int ranking;
    int ranking_old;
    int rank_value;
    int level;
    int level_percent;
    int pg;
    int pp;
    int pj;
    int gf;
    int gc;
    int status;
    int cup_titles;
    String username;
    String current_form;
    String league_info;
    String last_connection;
    Shirt shirt;
    double againstLocalWin;
    double againstVisitanteWin;
    double againstLocalLost;
    double againstVisitanteLost;
    ArrayList<MyTeamPlayer> players = new ArrayList<MyTeamPlayer>();
}
