package com.dalvavia.ccs;

import java.io.Serializable;

/**
 * One side of a match. Copies travel inside MatchMovements, so it is Serializable with a fixed
 * serialVersionUID; the Environtment is static and set by loadStatics.
 */
public class Team implements Serializable, Cloneable {

    static final long serialVersionUID = -2871566903174425113L;

    private static Environtment e;

    /**
     * User id of the side (match.id_local or match.id_visitante).
     */
    private int id;
    public boolean local;
    public boolean cpu = false;
    public boolean isCurrentTurn = false;
    public int goals = 0;
    public int passivity = 0;
    /**
     * Three substitutions per match.
     */
    public int remainingChanges = 3;
    public String name;
    public Shirt shirt;

    public Team(Environtment e, int id, boolean local, String name, Shirt shirt) {
        Team.e = e;
        this.id = id;
        this.local = local;
        this.name = name;
        this.shirt = shirt;
    }

    public void loadStatics(Environtment mainMatch) {
        e = mainMatch;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isVisitante() {
        return !local;
    }

    /**
     * True for a side played from another device: in an online match every side but the user's
     * own; never offline.
     */
    public boolean isOnline() {
        return e.MatchIsOnline() && id != e.user;
    }

    /**
     * Shallow copy; the Shirt is shared.
     */
    @Override
    public Team clone() {
        try {
            return (Team) super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }
}
