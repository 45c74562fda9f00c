/*
 * Holds decoded bitmaps in a process-wide singleton. imagesFound holds the full image for each
 * url, and twitterPartial holds a crop made from it on first request and reused afterwards.
 * clearCache empties both maps and resets the counter.
 */
package com.velvetor.rtxevent.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * In-memory bitmap cache keyed by url, shared through getInstance. Download tasks read it on
 * worker threads, so every access holds the keeper's lock.
 */
public class ImageKeeper {
    private int numImagesInCache = 0;
    Drawable noPersonImage, noExhibitorImage;
    static ImageKeeper instance;
    HashMap<String, Bitmap> imagesFound;
    HashMap<String, Bitmap> twitterPartial;

    public static synchronized ImageKeeper getInstance() {
        if (instance == null)
            instance = new ImageKeeper();
        return instance;
    }

    public ImageKeeper() {
        imagesFound = new HashMap<>();
        twitterPartial = new HashMap<>();
    }

    public synchronized Bitmap getImageFromURL(String url) {
        return imagesFound.get(url);
    }

    /**
     * Returns the cached crop when there is one. Otherwise it crops the cached full image with
     * getPartialImage(full, 400, 150) and stores the result, or returns null without caching when
     * there is no full image yet.
     */
    public synchronized Bitmap getTwitterPartialFromURL(String url) {
        Bitmap bitmap = twitterPartial.get(url);
        if (bitmap != null)
            return bitmap;
        Bitmap full = getImageFromURL(url);
        if (full == null)
            return null;

        Bitmap partial = Utilities.getPartialImage(full, 400, 150);
        twitterPartial.put(url, partial);
        return partial;
    }

    public synchronized void saveImageFromURL(String imageURL, Bitmap bitmap) {
        imagesFound.put(imageURL, bitmap);
        numImagesInCache++;
    }

    public synchronized void clearCache() {
        imagesFound.clear();
        twitterPartial.clear();
        numImagesInCache = 0;
    }

    /**
     * Only imagesFound loses the entry; a crop already made for this url stays in twitterPartial.
     */
    public synchronized void removeImageFromCache(String url) {
        imagesFound.remove(url);
    }


}
