/*
 * Carries a match request's ids, usernames, rank, coins, goal limit and field, ball and goal
 * settings.
 */
package com.dalvavia.ccs;

import java.io.Serializable;

public class MatchRequest implements Serializable {

    static final long serialVersionUID = -8973648609871953323L;
    public int id;
    public int id_local;
    public int id_visitante;
    public String username_local;
    public String username_visitante;
    public String opponents_rank;
    public int coins;
    public FieldConfig field;
    public BallConfig ball;
    public GoalConfig goal = new GoalConfig();
    public int goal_limit;
    public boolean lineup;

    /**
     * Returns username_visitante only for id_local; any other id, even one matching neither
     * player, gets username_local.
     */
    public String getOponentUsername(int userId) {
        if (userId == id_local) {
            return username_visitante;
        } else {
            return username_local;
        }
    }
}
