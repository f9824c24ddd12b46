/*
 * Plain data for one challenge: its texts, end date, featured player, games and unlocked flag.
 */
package com.dalvavia.ccs;

import java.util.ArrayList;

public class Challenge {
    int id;
    String description;
    String title;
    MyTeamPlayer player;
    ArrayList<ChallengeGame> games = new ArrayList<>();
    String date_end;
    boolean unlocked;
}
