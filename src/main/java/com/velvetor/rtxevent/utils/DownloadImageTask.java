package com.velvetor.rtxevent.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvetor.rtxevent.Constants;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a bitmap for one url, checking ImageKeeper first, and caches the result.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    boolean sendBroadcast;
    String url;
    int type;
    Context context;

    public DownloadImageTask(boolean sendBroadcast, String url, int type, Context context) {
        this.sendBroadcast = sendBroadcast;
        this.url = url;
        this.type = type;
        this.context = context;
    }

    // Return the cached image, or download it from the URL
    @Override
    protected Bitmap doInBackground(String... urls) {
        // The varargs passed to execute are ignored; the url from the constructor is used.
        Bitmap bitmap = null;
        // Types 0 and 1 look up the full image, which onPostExecute saves again: type 1 media get
        // their cropped partial cut from it by ImageKeeper. Any other type skips the cache.
        switch (type) {
            case 0:
                bitmap = ImageKeeper.getInstance().getImageFromURL(url);
                break;
            case 1:
                bitmap = ImageKeeper.getInstance().getImageFromURL(url);
                break;
        }
        if (bitmap != null) {
            System.out.println("returning saved image with url = " + url);
            return bitmap;
        }

        try (InputStream inputStream = new URL(url).openStream()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes at full resolution.
            options.inSampleSize = 1;
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (Exception e) {
            Log.e(" downloadtask Error", e.getMessage());
            e.printStackTrace();
        }
        return bitmap;
    }

    // Cache the bitmap and optionally notify listeners
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // LocalBroadcastManager only queues delivery on the main looper, so receivers run after
        // the save below.
        if (sendBroadcast)
            sendMessage();
        // A null from a failed download is stored too. Lookups still return null, so a later task
        // retries.
        ImageKeeper.getInstance().saveImageFromURL(url, bitmap);
    }

    private void sendMessage() {
        Intent intent = new Intent(Constants.BROADCAST_IMAGES_LOADED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
