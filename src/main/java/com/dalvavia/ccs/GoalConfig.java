/*
 * Holds serializable goal settings carried inside a Match: type, size, height, post size and
 * colors. It has a default constructor for generated matches and a helper, darker, that shades a
 * color string.
 */
package com.dalvavia.ccs;

import android.graphics.Color;

import java.io.Serializable;

public class GoalConfig implements Serializable {

	/**
	 * Keeps the serialized form stable so instances sent inside a Match Intent extra deserialize
	 * after recompilation.
	 */
	static final long serialVersionUID = -1606082385631273786L;

	int id;

	int type;
	int size;
	int height;
	int poste;
	String postColor;
	String netColor;

    boolean newGoal = false; // nueva

    GoalConfig() {
		this.type = 1;
		this.size = 140;
        this.height = 20;
        this.poste = 5;
        this.postColor = "#FFEEEEEE";
        this.netColor = "#FFEEEEEE";
	}    
	
	GoalConfig( int id, int type, int size, int height, int poste, String postColor, String netColor ) {
		this.id = id;

		this.type = type;
		this.size = size;
        this.height = height;
        this.poste = poste;
        this.postColor = postColor;
        this.netColor = netColor;
	}

    /**
     * Scales each RGB channel by 1-factor, rounds, clamps to 0..255 and keeps alpha, returning
     * lowercase #aarrggbb. For example, darker("#FFEEEEEE", 0.2) turns 238 into 190.4 and then
     * 190, giving "#ffbebebe". A negative factor lightens, a factor above 1 clamps to black, and
     * an unparseable color makes Color.parseColor throw.
     */
    public static String darker (String color, double factor){
        int red = (int) Math.round(Color.red(Color.parseColor(color)) * (1 - factor));
        int green = (int) Math.round(Color.green(Color.parseColor(color)) * (1 - factor));
        int blue = (int) Math.round(Color.blue(Color.parseColor(color)) * (1 - factor));

        if(red < 0) {
            red = 0;
        } else if(red > 255) {
            red = 255;
        }

        if(green < 0) {
            green = 0;
        } else if(green > 255) {
            green = 255;
        }

        if(blue < 0) {
            blue = 0;
        } else if(blue > 255) {
            blue = 255;
        }

        return String.format("#%02x%02x%02x%02x", Color.alpha(Color.parseColor(color)), red, green, blue);
    }
}
