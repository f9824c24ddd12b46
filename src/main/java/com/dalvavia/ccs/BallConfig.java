/*
 * Holds one ball's settings (id, type, weight, size), the resource name of its picture, and shows
 * that picture in an ImageView. The constructor maps the numeric type to an entry of the images
 * list. setImage loads a PNG named from image_url: it reads the file from the local "balls" image
 * store when it is there, and otherwise hands the download and display to a GetImages task.
 * Instances are Serializable, so the fixed serialVersionUID ties stored copies to this field
 * layout.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class BallConfig implements Serializable {

    static final long serialVersionUID = -338425999756200969L;
    boolean newBall = false;
    int id;
    String name;
    int type;
    int weight;
    int size;
    ArrayList<FieldConfig> balls;
    String image;
    /**
     * Indexed by type. Entries 0 and 1 are both the standard ball, so type 0 and the constructor's
     * fallback show the same picture.
     */
    ArrayList<String> images = new ArrayList<String>(Arrays.asList(
            "ball_standard",
            "ball_standard",//Standard
            "ball_red",//Red
            "ball_blue",//Blue
            "ball_blue2",//Another blue
            "ball_green",//Green
            "ball_green2",//Another green
            "ball_white",//White
            "ball_orange",//Orange
            "ball_yellow",//Yellow
            "ball_pink",//Pink
            "ball_bluered",//Blue and red
            "ball_elbluew",
            "ball_eyellowred",
            "ball_eorange",
            "ball_ered",
            "ball_eredw",
            "ball_eblue",
            "ball_ebluew",
            "ball_eyellow",
            "ball_baseball",//Baseball
            "ball_basketball",//basketball
            "ball_volley",//volley
            "ball_tennis",//tennis
            "ball_pingpong",//ping pong
            "ball_beach_blue",//beach ball blue
            "ball_beach_green",//beach ball green
            "ball_beach_orange",//beach ball orange
            "ball_beach_red",//beach ball red
            "ball_golden",//golden ball
            "ball_bowling",//bowling ball
            "ball_poolw",
            "ball_pool1",
            "ball_pool2",
            "ball_pool3",
            "ball_pool4",
            "ball_pool5",
            "ball_pool6",
            "ball_pool7",
            "ball_pool8",
            "ball_pool9",
            "ball_pool10",
            "ball_pool11",
            "ball_pool12",
            "ball_pool13",
            "ball_pool14",
            "ball_pool15",
            "ball_luke"
    ));
    String render_url;
    String image_url;

    BallConfig(int id, int type, int weight, int size) {
        this.id = id;
        this.type = type;
        // A type past the end of the 48-entry list falls back to index 1: type 20 gives
        // "ball_baseball", while type 60 gives "ball_standard".
        this.image = type < this.images.size() ? this.images.get(type) : this.images.get(1);
        this.weight = weight;
        this.size = size;
    }

    public void setImage(Context baseContext, ImageView view) {
        String filename = image_url + ".png";
        String url = "https://cdn.example/balls/" + filename;

        // A cached copy is decoded straight from disk. Otherwise the view is passed to GetImages
        // so that task can fill it with the downloaded file.
        if (ImageStorage.checkifImageExists(baseContext, filename, "balls")) {
            File mFile = ImageStorage.getImage(baseContext, "balls/" + filename);
            String filePath = mFile.getAbsolutePath();
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            view.setImageBitmap(bitmap);
        } else {
            GetImages getImages = new GetImages(baseContext, url, view, filename, "balls");
            getImages.execute();
        }
    }
}
