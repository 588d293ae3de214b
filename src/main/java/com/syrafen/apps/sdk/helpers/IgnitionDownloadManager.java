/*
 * Fetches a text resource from a primary URL with one fallback. The first path is requested, and
 * the second is requested once if the first fails or has not answered within five seconds. The
 * shared downloaded flag lets the listener hear from only one of the two attempts.
 */
package com.syrafen.apps.sdk.helpers;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.syrafen.apps.sdk.singleton.GlobalSingleton;

public class IgnitionDownloadManager {

    /**
     * Shared by both request callbacks and the timer; it belongs to the instance, so overlapping
     * downloads on one manager share it.
     */
    boolean downloaded = false;
    /**
     * tryCount is 0 for the primary path and 1 for the fallback; on failure body is null and err
     * holds a message.
     */
    public class Response{
        public String body;
        public int tryCount = 0;
        public String err = null;
        public Response(String body, int tryCount,String err){
            this.body = body;
            this.tryCount = tryCount;
            this.err = err;
        }
    }
    public interface OnDownloadListener{
        void finishedDownload(Response response);
    }
    /**
     * paths needs at least two entries.
     */
    public void downloadFromPaths(String[] paths, Context context, OnDownloadListener onDownloadListener){

        downloaded = false;

        RequestQueue queue = GlobalSingleton.getRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, paths[0],
                response -> {
                    // once the timer has started the fallback, only the fallback answers
                    if(!downloaded)
                        onDownloadListener.finishedDownload(new Response(response,0,null));
                    downloaded = true;
                }, error -> {
            if(!downloaded)
                downloadDelayed(context, paths[1], onDownloadListener);
            downloaded = true;

        });
        queue.add(stringRequest);

        // fall back to the second path if the first one has not answered within 5 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!downloaded)
                    downloadDelayed(context, paths[1], onDownloadListener);
                downloaded = true;
            }
        },5000);


    }


    /**
     * Unlike the primary request, this one does not check the flag and always reports, on success
     * or error.
     */
    private void downloadDelayed(Context context,String path,OnDownloadListener listener){
        RequestQueue queue = GlobalSingleton.getRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, path,
                response -> {
                    listener.finishedDownload(new Response(response,1,null));
                }, error -> {
            listener.finishedDownload(new Response(null,1,"Please try again later!"));
        });
        queue.add(stringRequest);
    }


}
