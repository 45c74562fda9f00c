/*
 * Loads a PNG from the skin folder of the app's assets as a Drawable, and closes the stream
 * whether or not the load worked.
 */
package com.velvetor.rtxevent.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class AssetsReader {

    public static Drawable getDrawableFromAssets(Context context, String imageName) {
        // Example: "logo" becomes skin/logo.png, while "logo.png" already contains .png and
        // becomes skin/logo.png as it is.
        String assetPath = imageName.contains(".png") ? "skin/" + imageName : "skin/" + imageName + ".png";
        InputStream inputStream = null;

        Drawable d = null;
        try {
            inputStream = context.getAssets().open(assetPath);
            d = Drawable.createFromStream(inputStream, null);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when the asset cannot be opened.
        return d;
    }
}
