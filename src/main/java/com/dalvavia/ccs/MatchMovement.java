/*
 * Records one move of a match as a serializable snapshot: match and user ids, the move number,
 * both teams, the ball, all players and, for a gesture, its touch start, end, duration and
 * selected player. startMovement fills the gesture fields, endMovement clears them to null and -1
 * and sets finished, and setTactical sets tacticToSend. All three store clones of the teams and
 * ball plus a rebuilt player list instead of the caller's objects. serialize then writes a further
 * clone with Java serialization into a Base64 string kept in the transient serialitzation field.
 */
package com.dalvavia.ccs;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class MatchMovement implements Serializable, Cloneable {

    static final long serialVersionUID = 970177714671093342L;
    public int user;
    public int match_id;
    public int game_mode = 0;
    public Team local;
    public Team visitante;
    public int match_movement;
    public int tactical = 0;
    public Coordinate TouchStart;
    public Coordinate TouchEnd;
    public long timeDiff;
    public int playerSelected;
    public Ball ball;
    public ArrayList<Player> players = new ArrayList<>();
    /**
     * Stays 3 until one of the setters copies the caller's count.
     */
    public int remaining_moves = 3;
    public int current_turn;

    public boolean finished;
    /**
     * Transient fields are not serialized, so after deserialization these come back as Java
     * defaults (false, 0, null), not the initializers shown, and the Base64 string is never stored
     * inside itself.
     */
    public transient boolean downloaded = false;
    public transient String serialitzation;
    public transient boolean tacticToSend = false;
    public transient int simulationRating;

    public transient int infoType = 0;
    public transient int infoTeam = 0;
    public transient int infoPlayerId = 0;
    public transient String infoString = "";

    public MatchMovement(int user, int match_id, int match_movement) {
        this.user = user;
        this.match_id = match_id;
        this.match_movement = match_movement;
        this.tactical = 0;
    }

    public MatchMovement(int user, int match_id, int match_movement, int game_mode1, int tactical) {
        this.user = user;
        this.match_id = match_id;
        this.match_movement = match_movement;
        this.tactical = tactical;
    }

    public void setTactical(Team local1, Team visitante1, int game_mode1, int current_turn1, int remaining_moves1, Ball ball1, ArrayList<Player> players) {
        tacticToSend = true;
        local = local1.clone();
        visitante = visitante1.clone();
        game_mode = game_mode1;
        ball = ball1.clone();
        // generatePlayers points each copied player at the team that was just cloned, so players
        // and teams in this snapshot refer to each other and not to the caller's objects.
        this.players = generatePlayers(players, local, visitante);
        current_turn = current_turn1;
        remaining_moves = remaining_moves1;
    }

    public void startMovement(Team local1, Team visitante1, int game_mode1, Coordinate startTouch, Coordinate endTouch, long timeDiff, int playerSelected, int current_turn1, int remaining_moves1, Ball ball1, ArrayList<Player> players) {
        local = local1.clone();
        visitante = visitante1.clone();
        game_mode = game_mode1;
        TouchStart = new Coordinate(startTouch);
        TouchEnd = new Coordinate(endTouch);
        this.timeDiff = timeDiff;
        this.playerSelected = playerSelected;
        ball = ball1.clone();
        this.players = generatePlayers(players, local, visitante);
        current_turn = current_turn1;
        remaining_moves = remaining_moves1;
    }

    public void endMovement(Team local1, Team visitante1, int game_mode1, int current_turn1, int remaining_moves1, Ball ball1, ArrayList<Player> players) {
        TouchStart = null;
        TouchEnd = null;
        // -1 marks that an ended move has no timing and no selected player.
        timeDiff = -1;
        playerSelected = -1;
        local = local1.clone();
        visitante = visitante1.clone();
        game_mode = game_mode1;
        finished = true;
        ball = ball1.clone();
        this.players = generatePlayers(players, local, visitante);
        current_turn = current_turn1;
        remaining_moves = remaining_moves1;
    }

    public MatchMovement serialize() {
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            ObjectOutput out = new ObjectOutputStream(bos);
            // A clone is written, so the bytes reflect the snapshot as it is at this call.
            out.writeObject(this.clone());
            out.close();
            // URL_SAFE uses - and _ in place of + and /, and NO_WRAP keeps the string on one line;
            // the method returns this for chaining, or null if writing fails.
            serialitzation = Base64.encodeToString(bos.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP);
            return this;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public MatchMovement clone() {
        try {
            // super.clone copies fields shallowly, so the teams, the ball and the player list are
            // replaced below; players are rebuilt after the teams so they link to the clone's
            // teams, and a null team leaves that side's players with a null team.
            MatchMovement clone = (MatchMovement) super.clone();
            if (clone.local != null) {
                clone.local = clone.local.clone();
            }
            if (clone.visitante != null) {
                clone.visitante = clone.visitante.clone();
            }
            if (clone.ball != null) {
                clone.ball = clone.ball.clone();
            }
            if (clone.players != null) {
                clone.players = generatePlayers(clone.players, clone.local, clone.visitante);
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public ArrayList<Player> generatePlayers(ArrayList<Player> players, Team local1, Team visitante1) {
        ArrayList<Player> PlayersClone = new ArrayList<>();
        // Each cloned player's team must be non-null because isLocal is called on it before it is
        // replaced; an empty list gives an empty list.
        for (Player p : players) {
            Player playerClone = p.clone();
            if (playerClone.team.isLocal()) {
                playerClone.team = local1;
            } else {
                playerClone.team = visitante1;
            }
            PlayersClone.add(playerClone);
        }
        return PlayersClone;
    }
}
