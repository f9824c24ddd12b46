/*
 * Holds the serializable settings of one playing field: an id, a type that also picks a background
 * image name, a wall distance, a friction value and a size.
 */
package com.dalvavia.ccs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class FieldConfig implements Serializable {

    /**
     * Fixed so that saved configurations keep loading while the class changes.
     */
    static final long serialVersionUID = 7533770108755301746L;
    int id;
    int type;
    //layout
    String image;
    //campo
    int wallDistance=70;
    int friction;
    int size;

    boolean newField = false;

    ArrayList<FieldConfig> fields;
    ArrayList<String> images = new ArrayList<>(Arrays.asList("field_wood","field_wood","field_cement","field_grass","field_grass_waterlogged","field_grass_wet",
            "field_green_tapete","field_gress","field_mud","field_sand","field_snowy","field_ice"));

    FieldConfig(int id, int type, int friction, int size){
        this.id = id;
        this.type = type;
        // The images list is filled by its field initializer before this body runs, so it can be
        // read here; a type past the end of the list falls back to index 1, so type 15 gets
        // "field_wood".
        this.image = type < images.size() ? images.get(type) : images.get(1);
        this.friction = friction;
        this.size = size;
    }

}
