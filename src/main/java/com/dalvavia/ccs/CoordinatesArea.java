package com.dalvavia.ccs;

/**
 * An axis-aligned rectangle between start (smaller x and y) and end (larger x and y), edges
 * included.
 */
public class CoordinatesArea {

    public Coordinate start, end;

    public CoordinatesArea(Coordinate start, Coordinate end) {
        this.start = start;
        this.end = end;
    }

    public boolean inArea(Coordinate c) {
        return c.getX() >= start.getX() && c.getX() <= end.getX() && c.getY() >= start.getY() && c.getY() <= end.getY();
    }

    /**
     * True when the whole circle of radius r around c lies inside the rectangle.
     */
    public boolean inAreaInclude(Coordinate c, int r) {
        return c.getX() - r >= start.getX() && c.getX() + r <= end.getX() && c.getY() - r >= start.getY() && c.getY() + r <= end.getY();
    }

    /**
     * True when the circle of radius r around c reaches the rectangle (touches or overlaps it).
     */
    public boolean inAreaExclude(Coordinate c, int r) {
        double dx = Math.max(start.getX() - c.getX(), Math.max(0, c.getX() - end.getX()));
        double dy = Math.max(start.getY() - c.getY(), Math.max(0, c.getY() - end.getY()));
        return dx * dx + dy * dy <= (double) r * r;
    }
}
