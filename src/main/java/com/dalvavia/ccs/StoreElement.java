package com.dalvavia.ccs;

/**
 * An item of the store. type 1 is a field, 2 a ball and 3 a goal; only the matching config is set.
 */
public class StoreElement {
    int id;
    int price;
    int ends;
    int type;
    String name;
    String description;
    FieldConfig field;
    BallConfig ball;
    GoalConfig goal;

    /**
     * ends is the time left in seconds. More than a day is shown as days and hours, e.g. 183600 as
     * "2d 3h", otherwise as hours and minutes, e.g. 5400 as "1h 30m".
     */
    public String getFinish() {
        int days = ends / 86400;
        int hours = (ends % 86400) / 3600;
        int minutes = (ends % 3600) / 60;
        if (days > 0) {
            return days + "d " + hours + "h";
        }
        return hours + "h " + minutes + "m";
    }
}
