/*
 * Loads bitmaps from the app's raw resources by name and scales them to a target width. The caller
 * can run this directly, or on a background AsyncTask that hands the result to a listener on the
 * UI thread.
 */
package com.syrafen.apps.sdk.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class ImageHelper {

    Context context;
    /**
     * Passing this as max_dim returns the decoded bitmap without scaling.
     */
    public static final int DIMEN_ACTUAL = -1;

    public ImageHelper(Context context){
        this.context = context;
    }

    public void getImageRawAsync(String imageName, ImageListeners listeners){
        getImageRawAsync(imageName,512,listeners);
    }
    /**
     * The listener may be null, in which case the result, possibly null, is discarded.
     */
    public void getImageRawAsync(String imageName, int max_dim, ImageListeners listeners){
        class ExtractImg extends AsyncTask<String, String, Bitmap> {
            @Override
            protected Bitmap doInBackground(String... params) {
                return getImageRaw(imageName, max_dim);
            }
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if(listeners!=null) {
                    listeners.onBitmapExtracted(bitmap);
                }
            }
        }
        new ExtractImg().execute();
    }
    public interface ImageListeners{
        void onBitmapExtracted(Bitmap bitmap);
    }

    public Bitmap getImageRaw(String imageName){
        return getImageRaw(imageName,512);
    }
    /**
     * Returns null for a null or empty name, an unknown resource, or any exception, such as a
     * stream that does not decode into a bitmap. The overload without max_dim uses a width of 512.
     */
    public Bitmap getImageRaw(String imageName,int max_dim){
        if(imageName==null){
            return null;
        }
        if(imageName.length() == 0){
            return null;
        }
        // Raw resource names are lowercase, so mixed-case names still resolve.
        imageName = imageName.toLowerCase();
        try {
            int res_id = context.getResources().getIdentifier(imageName, "raw", context.getPackageName());
            if(res_id != 0){

                InputStream ims = context.getResources().openRawResource(res_id);
                InputStream in = new BufferedInputStream(ims);
                Bitmap bmp = BitmapFactory.decodeStream(in);
                in.close();
                int IMG_WIDTH = 0;
                int IMG_HEIGHT = 0;

                if(max_dim == DIMEN_ACTUAL){
                    return bmp;
                }
                // scale to the requested width, keeping the aspect ratio
                IMG_WIDTH = max_dim;
                float ratio = bmp.getWidth();
                ratio = max_dim/ratio;
                // Example: a 1024x768 image with max_dim 512 gives a ratio of 0.5 and a 512x384
                // result; narrower images are enlarged the same way.
                IMG_HEIGHT = (int)(ratio * bmp.getHeight());


                return Bitmap.createScaledBitmap(bmp,IMG_WIDTH,IMG_HEIGHT,true);
            }
        }catch (Exception ex){
        }
        return null;
    }


}
