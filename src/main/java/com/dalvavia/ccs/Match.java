/*
 * Serializable data for one match, including both sides, score, configuration and playback
 * position, carried between screens as an intent extra.
 */
package com.dalvavia.ccs;

import java.io.Serializable;

public class Match implements Serializable {
    static final long serialVersionUID = -2667375533457488962L;

    public int id;
    public int type;
    public int status;
    public int id_local;
    public int id_visitante;
    public String username_local;
    public String username_visitante;
    /**
     * These fields are transient, so after the match passes through serialization they read 0 and
     * false, whatever was set before.
     */
    public transient int views = 0;
    public transient boolean featured = false;
    MyTeam local;
    MyTeam visitante;
    public String local_team_name;
    public String visitante_team_name;
    public String info;
    public String opponents_rank;
    public int local_goals;
    public int visitante_goals;
    public int goal_limit = 3;
    public int coins = 0;
    public FieldConfig field;
    public BallConfig ball;
    public boolean lineup_local_pending=false;
    public boolean lineup_visitante_pending=false;
    public GoalConfig goal = new GoalConfig();

    //Variables used for game
    public int OpponentStatus = 0;
    public int pending_movements;
    public int current_movement;
    public int status_local = 0;
    public int status_visitante = 0;
    public int current_turn;

    /**
     * Returns the other side's username. With id_local 7, user 7 gets username_visitante, and any
     * other id, including one not in the match, gets username_local.
     */
    public String getOponentUsername(int my_user_id) {
        if (my_user_id == id_local)
            return username_visitante;
        return username_local;
    }

}
