/*
 * Saves bitmaps as PNG files under the app's internal files directory, one subfolder per group,
 * and finds them again by the same relative path. checkifImageExists goes through getImage, and a
 * null subfolder means "default" in both saving and checking.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class ImageStorage {

    static String folder_name = "ccs_resources";

    /**
     * Returns "success" only when a new file was written. It returns null when the file already
     * exists, so nothing is overwritten, and also when writing fails.
     */
    public static String saveToSdCard(Context ctx, Bitmap bitmap, String filename, String subfolder) {
        String result = null;
        if (subfolder == null) {
            subfolder = "default";
        }
        File root = new File(ctx.getFilesDir(), subfolder);
        // The subfolder is created first because FileOutputStream does not create missing parent
        // directories.
        root.mkdirs();
        File file = new File(ctx.getFilesDir(), subfolder + "/" + filename);
        if (file.exists ()) {
            return null;
        } else {
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                result = "success";
            } catch (Exception e) {
                // Deletes a partly written file so a later call is not refused as already
                // existing.
                file.delete();
                e.printStackTrace();
            }
        }

        return result;
    }

    public static File getImage(Context ctx, String imagename) {

        File mediaImage = null;
        try {
            mediaImage = new File(ctx.getFilesDir(),imagename);
            if (mediaImage.exists()){
                return mediaImage;
            } else
            {
                return null;
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return mediaImage;
    }

    public static boolean checkifImageExists(Context ctx, String filename, String subfolder) {
        if (subfolder == null) {
            subfolder = "default";
        }
        // The leading slash still resolves under the files directory, which gives the same path
        // that saveToSdCard writes to.
        File file = getImage(ctx, "/" + subfolder + "/" + filename);
        if (file != null) {
            if (file.exists()) return true;
            else return false;
        } else return false;
    }
}
