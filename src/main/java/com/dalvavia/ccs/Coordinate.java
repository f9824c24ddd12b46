package com.dalvavia.ccs;

import java.io.Serializable;

/**
 * A point in field units (or screen pixels for hit boxes). It travels inside serialized
 * MatchMovements, so it keeps primitive fields only and a fixed serialVersionUID.
 */
public class Coordinate implements Serializable, Cloneable {

    static final long serialVersionUID = 4398521756503918472L;

    private double x;
    private double y;

    public Coordinate(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Coordinate(Coordinate c) {
        this(c.x, c.y);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void set(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies the values of c; this object keeps its own identity.
     */
    public void set(Coordinate c) {
        set(c.x, c.y);
    }

    /**
     * Moves this point in place by distance along angle (radians), as
     * Environtment.generateNewCoordinate does for a new point.
     */
    public void move(double angle, double distance) {
        x += Math.cos(angle) * distance;
        y += Math.sin(angle) * distance;
    }

    @Override
    public Coordinate clone() {
        return new Coordinate(x, y);
    }
}
