package com.dalvavia.ccs;

/**
 * One downloaded or queued movement: the state it starts from (pre) and, once known, the state it
 * ends in (post).
 */
public class MatchMovementPack {

    public MatchMovement pre, post;

    public MatchMovementPack() {
    }

    public MatchMovementPack(MatchMovement pre) {
        this.pre = pre;
    }
}
