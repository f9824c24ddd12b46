/*
 * Downloads one image in the background. Then, on the UI thread, it shows the image in an optional
 * ImageView and stores it through ImageStorage under the given name and type if not already
 * stored. The constructor without a view leaves view null, so that task only caches.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

public class GetImages extends AsyncTask<Object, Object, Object>{

    private String requestUrl,type;
    private ImageView view;
    public Bitmap bitmap;
    private FileOutputStream fos;
    private String imagename_;
    Context context;

    GetImages(Context context,String requestUrl, ImageView view, String imagename_, String type){
        this.context = context;
        this.requestUrl = requestUrl;
        this.view = view;
        this.type = type;
        this.imagename_ = imagename_;
    }

    GetImages(Context context,String requestUrl, String imagename_, String type){
        this.context = context;
        this.requestUrl = requestUrl;
        this.type = type;
        this.imagename_ = imagename_;
    }

    @Override
    protected Object doInBackground(Object... objects) {
        try {
            URL url = new URL(requestUrl);
            URLConnection connection = url.openConnection();
            // Any failure, such as a bad URL or a network error, is swallowed and leaves bitmap
            // null; decodeStream also returns null for data it cannot decode.
            bitmap = BitmapFactory.decodeStream(connection.getInputStream());
        } catch (Exception ex) {}
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        // A failed download still sets the view's image, to null, because bitmap is null then.
        if(view != null) {
            view.setImageBitmap(bitmap);
        }
        String filename = imagename_;
        if(bitmap != null && !ImageStorage.checkifImageExists(context,filename,type)) {
            //save image
            ImageStorage.saveToSdCard(context, bitmap,filename,type);
        }
    }

}
