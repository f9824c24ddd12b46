/*
 * Plain data for one game inside a challenge, with its condition lines.
 */
package com.dalvavia.ccs;

import java.util.ArrayList;

public class ChallengeGame {
    int id;
    String description;
    ArrayList<String> conditions = new ArrayList<>();
    String title;
    boolean unlocked;

}
