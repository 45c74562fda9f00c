/*
 * Static helpers grouped by theme: bitmap scaling and loading, floor-plan drawing with touch
 * lookup, preference wrappers, date and schedule-time formatting, event colours, reminder alarms,
 * action bar styling and inline text styling. Most schedule and colour helpers read values from
 * the DataModel singleton's config, such as StartOfRTX (epoch seconds), NumDaysRTX and
 * RTX_TIME_ZONE, and count convention days from 1 at that start. The floor plan is drawn by
 * drawAllBooths, which calls drawOnFloor once per booth and floor item. It stores the trim offset
 * on DataModel and caches each item's fitted font size on the item itself. getExhibitorFromTouch
 * reads that stored offset without computing it, so it maps touches correctly only after
 * drawAllBooths has run.
 */
package com.velvetor.rtxevent.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velvetor.rtxevent.Constants;
import com.velvetor.rtxevent.R;
import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Event;
import com.velvetor.rtxevent.model.Exhibitor;
import com.velvetor.rtxevent.model.Floor;
import com.velvetor.rtxevent.model.Image;
import com.velvetor.rtxevent.model.NewsItem;
import com.velvetor.rtxevent.model.POI;
import com.velvetor.rtxevent.model.Participant;
import com.velvetor.rtxevent.model.Room;
import com.velvetor.rtxevent.model.ScreenParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utilities {
    /**
     * Divides by densityDpi/160, so a 320 dpi screen gives a factor of 2 and 100 px becomes 50 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Inverse of convertPixelsToDp: at 320 dpi the factor is 2, so 50 dp becomes 100 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Returns height over width, so a 400x300 image gives 0.75. The cast requires a BitmapDrawable
     * and throws ClassCastException for any other Drawable.
     */
    public static double getDrawableRatio(Drawable d) {
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        return ((double) height) / (double ) width;
    }

    /**
     * Scales the drawable's bitmap to three quarters of its size and sets it as the button's left
     * compound drawable. Like getDrawableRatio, it needs a BitmapDrawable.
     */
    public static void reduceSizeOfIconForSubmenu(Drawable d, Button button, Context context) {
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Resources resources = context.getResources();
        // With 0.75, a 64x64 icon becomes 48x48; the int cast truncates, so 50 px becomes 37.
        float scale = 0.75f;
        int newWidth = (int) ((double) width * (double) scale);
        int newHeight = (int) ((double) height * (double) scale);

        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

        Drawable resizedIcon = new BitmapDrawable(resources, bitmapResized);
        resizedIcon.setBounds(100, 0, 150, 50);
        button.setCompoundDrawablesWithIntrinsicBounds(resizedIcon, null, null, null);
    }

    // resize image to fit the screen width and appropriate height
    public static Bitmap resizeBitmapToFitWidth(Bitmap bitmap, int width){
        int originalHeight = bitmap.getHeight();
        int originalWidth = bitmap.getWidth();
        int newWidth = width;
        // The height keeps the aspect ratio: a 400x300 bitmap at width 200 gives 200/400*300 =
        // 150.
        int newHeight = (int) ((((double) width / ((double) originalWidth * 1.0)) * (double) originalHeight));
        // Images narrower than the target are never scaled up: a 100x80 bitmap asked for 200 stays
        // 100 wide and comes out 81 tall.
        if (width > originalWidth) {
            newWidth = originalWidth;
            newHeight = originalHeight + 1;
        }
        System.out.println("Width of image = " + originalWidth + " Width of screen = " + width);
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        return bitmapResized;
    }

    // resize image to fit the screen height totally and appropriate width
    public static Bitmap resizeBitmapToFitHeight(Bitmap bitmap, int height){
        // Scales up or down so the height matches exactly: a 400x300 bitmap at height 150 becomes
        // 200x150, and at height 600 it becomes 800x600.
        double originalHeight = bitmap.getHeight();
        double originalWidth = bitmap.getWidth();
        int newWidth = (int) (((double) height / (originalHeight * 1.0)) * originalWidth);
        int newHeight = height;
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        return bitmapResized;
    }

    /**
     * Unlike resizeBitmapToFitWidth, this always scales to the given width, enlarging narrow
     * images too: a 100x80 bitmap at width 200 becomes 200x160.
     */
    public static Bitmap resizeBitmapToFit(Bitmap bitmap, int width){
        double originalHeight = bitmap.getHeight();
        double originalWidth = bitmap.getWidth();
        int newWidth = width;
        int newHeight = (int) ((((double) width / (originalWidth * 1.0)) * originalHeight));
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        return bitmapResized;
    }

    /**
     * Computes the height resizeBitmapToFit would produce without creating a bitmap: 400x300 at
     * width 200 gives 150.
     */
    public static int getScaledHeightForImage(Bitmap bitmap, int newWidth){
        int originalHeight = bitmap.getHeight();
        int originalWidth = bitmap.getWidth();
        int newHeight = (int) ((((double) newWidth / ((double) originalWidth * 1.0)) * (double) originalHeight));
        return newHeight;
    }

    /**
     * The factor never exceeds 1.0, which matches resizeBitmapToFitWidth's refusal to enlarge: an
     * 800-wide bitmap at 200 gives 0.25, and at 1000 it gives 1.0.
     */
    public static double getResizeFactor(Bitmap bitmap, int newWidth){
        if (newWidth >= bitmap.getWidth())
            return 1.0;
        else
            return (double) newWidth / ((double) bitmap.getWidth() * 1.0);
    }

    /**
     * Renders every placed exhibitor booth, then every floor item, onto one bitmap in grid units
     * scaled by Constants.BOOTH_SIZE. The exhibitor equal to findExhibitor is drawn highlighted in
     * red. Each item's fitted font size is stored back on the model object, so later calls reuse
     * it and skip the fitting loops.
     */
    public static Bitmap drawAllBooths(Context context, Exhibitor findExhibitor, boolean flipped) {
        DataModel model = DataModel.getInstance();
        TextPaint textPaint = new TextPaint();

        // figure out how big bitmap needs to be
        int boothScale = Constants.BOOTH_SIZE;
        // The extent comes from scaled top-left plus scaled size over all booths and floor items.
        PointF bitmapSize = getBitMapSize(boothScale);
        PointF trimOffset = DataModel.getInstance().trimOffSet;
        // A negative x marks the offset as not yet computed. It is computed once and kept on the
        // DataModel singleton for later draws and for getExhibitorFromTouch.
        if (trimOffset.x < 0) {
            trimOffset = getTrimOffset(boothScale);
            DataModel.getInstance().trimOffSet = trimOffset;
        }
        Bitmap bitmap = null;
        Canvas canvas = null;
        // Only the flipped case gets a canvas sized to the plan. Otherwise a 10x10 bitmap is used,
        // and the loops below still run, which still computes and caches font sizes on the model
        // objects.
        if (flipped) {
            bitmap = Bitmap.createBitmap((int) (bitmapSize.x - trimOffset.x + boothScale), (int) (bitmapSize.y - trimOffset.y + 50.0f), Bitmap.Config.RGB_565);
            canvas = new Canvas(bitmap);
        }
        else {
            bitmap = Bitmap.createBitmap(10,10,Bitmap.Config.RGB_565);
            canvas = new Canvas(bitmap);
        }
        // Fills the background before anything is drawn, because RGB_565 has no alpha and the new
        // bitmap's contents would otherwise show.
        bitmap.eraseColor(Color.parseColor("#FFCDCDCD"));

        Paint boxPaint = new Paint();
        boxPaint.setColor(Color.BLACK);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2.0f);

        // Booths are drawn before floor items, so any floor item that overlaps a booth is painted
        // over it.
        List<Exhibitor> boothList = model.exhibitors;
        for (Exhibitor booth : boothList) {
            PointF topLeft = new PointF(booth.topLeft.x, booth.topLeft.y);
            // A top-left of (0,0) marks a booth with no position; it is skipped here, in
            // getTrimOffset and in getExhibitorFromTouch.
            if (topLeft.x + topLeft.y == 0.0)
                continue;

            // Shifts by the trim offset minus one grid unit, so the leftmost item starts one unit
            // in from the left edge. With offset (3,2), scale 20 and a booth at (5,4), the result
            // is ((5-2)*20, (4-2)*20) = (60,40).
            topLeft.x = topLeft.x - (trimOffset.x - 1);
            topLeft.y = topLeft.y - trimOffset.y;
            PointF dim = new PointF(booth.dimensions.x, booth.dimensions.y);

            topLeft.x = topLeft.x * boothScale;
            topLeft.y = topLeft.y * boothScale;
            dim.x = dim.x * boothScale;
            dim.y = dim.y * boothScale;

            String name = booth.name;
            String upperText = booth.sponsor;
            // A non-empty sponsor replaces the exhibitor name as the large label.
            if (upperText.length() > 0) {
                name = booth.sponsor;
            }

            // Passing the cached booth.fontSize lets drawOnFloor skip fitting when it is non-zero.
            // The returned size is written back so the next draw reuses it.
            booth.fontSize = drawOnFloor(boothScale, topLeft, dim, "H", booth == findExhibitor, name, false,
                    booth.fontSize, "#FFFFFFFF", "#FF000000", boxPaint, textPaint, canvas, context);
            // The booth number goes 2 px in from the left and 25 px above the bottom edge of the
            // box, under the main label.
            int positionX = (int) topLeft.x + 2;
            int positionY = (int) topLeft.y + (int) dim.y - 25;

            // draw the booth range now
            canvas.save();
            // A fixed 6 sp-equivalent size scaled by screen density, independent of the fitted
            // label size.
            textPaint.setTextSize(6 * context.getResources().getDisplayMetrics().density);
            StaticLayout textLayout = new StaticLayout(booth.booth, textPaint, (int) dim.x - 3,
                    Layout.Alignment.ALIGN_NORMAL, 0.95f, 0.0f, true);

            canvas.translate(positionX, positionY);
            textLayout.draw(canvas);
            canvas.restore();

        }

        // Floor items use their own orientation and fill colour, and their text is centred, unlike
        // booths, which always use "H" and a white fill.
        for (Floor floor : model.floorItems) {
            PointF topLeft = new PointF(floor.topLeft.x, floor.topLeft.y);

            if (topLeft.x + topLeft.y == 0.0)
                continue;

            topLeft.x = topLeft.x - (trimOffset.x - 1);
            topLeft.y = topLeft.y - trimOffset.y;
            PointF dim = new PointF(floor.dimensions.x, floor.dimensions.y);
            String orientation = floor.orientation;
            String text = floor.text;

            topLeft.x = topLeft.x * boothScale;
            topLeft.y = topLeft.y * boothScale;
            dim.x = dim.x * boothScale;
            dim.y = dim.y * boothScale;

            // border color
            String borderColor = "#00000000";
            // A fully transparent border draws nothing, so only items with outline set get a
            // visible black frame.
            if (floor.outline)
                borderColor = "#FF000000";

            // draw the text on the floor
            float fontSize = floor.fontUsed;
            // Same caching as for booths, stored in floor.fontUsed.
            fontSize = drawOnFloor(boothScale, topLeft, dim, orientation, false, text,
                    true, fontSize, floor.fillColour, borderColor, boxPaint, textPaint, canvas, context);
            floor.fontUsed = fontSize;
        }


        return bitmap;
    }

    // draws one booth or floor area with its text and returns the font size used
    private static float drawOnFloor(int boothScale, PointF topLeft, PointF dim, String orientation,
                                     boolean isFound, String name, boolean centered, float fontSize,
                                     String fillColor, String borderColor, Paint boxPaint, TextPaint textPaint, Canvas canvas, Context context) {
        // draw in colors
        RectF rect = new RectF(topLeft.x, topLeft.y, topLeft.x + dim.x - 2.0f, topLeft.y + dim.y - 2.0f);
        name = name.trim();  // need to get rid of the extra spaces

        // draw the border
        if (isFound) {
            // The found booth gets a thicker red frame and a solid red fill with white text, so it
            // stands out among the others.
            boxPaint.setColor(Color.RED);
            boxPaint.setStrokeWidth(4.0f);
        }
        else {
            boxPaint.setColor(Color.parseColor(borderColor));
            boxPaint.setStrokeWidth(2.0f);
        }
        boxPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect, boxPaint);
        // boxPaint is shared with the caller and left changed here, in FILL style with the last
        // fill colour. Each call sets colour, width and style again before it draws.
        boxPaint.setStyle(Paint.Style.FILL);

        // fillColor and borderColor are parsed with Color.parseColor, which throws
        // IllegalArgumentException for a string it can't read.
        if (isFound)
            boxPaint.setColor(Color.parseColor("#FFFF0000"));
        else
            boxPaint.setColor(Color.parseColor(fillColor));

        canvas.drawRect(rect, boxPaint);
        if (isFound)
            textPaint.setColor(Color.WHITE);  // WHITE on RED
        else
            textPaint.setColor(Color.BLACK);  // BLACK on WHITE

        // font
        boxPaint.setTypeface(Typeface.DEFAULT);
        // textPaint is shared across calls too; its size and colour are set again on every call
        // before drawing.
        textPaint.setAntiAlias(true);

        // now figure out the best point size for the text
        int effectiveWidth = (int) dim.x;
        int effectiveHeight = (int) dim.y;
        // For vertical text the layout is computed in rotated space, so width and height swap. A
        // 40x200 box lays out text as if it were 200 wide and 40 tall.
        if (orientation.equals("V")) {
            // invert the width and height to figure out the size
            effectiveWidth = (int) dim.y;
            effectiveHeight = (int) dim.x;
        }

        // Zero means no cached size. Fitting starts at 30 and shrinks in steps of 0.4: first until
        // the widest word fits on one line, then until the whole name fits the box height.
        if (fontSize == 0.0f) {
            String[] strings = name.split(" ");
            String longestWord = "";
            for (String word : strings) {
                if (word.length() > longestWord.length())
                    longestWord = word;
            }
            Rect textBounds = new Rect();
            float maxWidth = 0.0f;
            String widestWord = longestWord;

            // find the widest word
            textPaint.setTextSize(30 * context.getResources().getDisplayMetrics().density);
            // Picks the word with the largest measured bounds, falling back to the longest word by
            // character count when no word measures wider than zero.
            for (String word : strings) {
                boxPaint.getTextBounds(word, 0, word.length(), textBounds);
                float width = (float) textBounds.width();
                if (width > maxWidth) {
                    maxWidth = width;
                    widestWord = word;
                }
            }

            // Vertical text is fitted on the whole name, so it must fit on one line along the box
            // length.
            if (orientation.equals("V"))
                widestWord = name; // use everything since we're going vertical

            // now reduce the point size from 30 until it fits the width
            float newTextSize = 30;

            float fontScale = context.getResources().getDisplayMetrics().density;
            boolean done = false;
            // The loop ends only once the candidate fits, so its step count depends on the box
            // width. From 30, a fit at 20 takes 25 steps.
            while (!done) {

                boxPaint.setTextSize(newTextSize * fontScale);
                textPaint.setTextSize(newTextSize * fontScale);

                // A 5000 px wide layout holds the word on one line; its height is the one-line
                // height to compare against.
                StaticLayout textLayout = new StaticLayout(widestWord, textPaint, 5000,
                        Layout.Alignment.ALIGN_NORMAL,
                        1.0f, 0.0f, false);
                int contentHeight = textLayout.getHeight();

                textLayout = new StaticLayout(widestWord, textPaint, effectiveWidth - 10,
                        Layout.Alignment.ALIGN_NORMAL,
                        1.0f, 0.0f, false);
                int contentHeightWidth = textLayout.getHeight();

                // Equal heights mean the narrower layout did not wrap, so the word fits on one
                // line inside effectiveWidth minus a 10 px margin.
                if (contentHeightWidth <= contentHeight)
                    done = true;
                else {
                    newTextSize = (float) ((double) newTextSize - 0.4);
                    continue;
                }

            }

            // now reduce pointSize by 0.4 until it fits the height
            int subtractForBigFloors = 0;
            // Horizontal boxes keep 20 px free at the bottom, where the booth number is drawn.
            if (orientation.equals("H"))
                subtractForBigFloors = 20;  // fit inside the box with some margin on bottom
            // Vertical text skips the height fit; its one-line width fit already limits it to the
            // box length.
            if (!orientation.equals("V")) {
                done = false;
                while (!done) {
                    textPaint.setTextSize(newTextSize * fontScale);
                    StaticLayout textLayout = new StaticLayout(name, textPaint, effectiveWidth,
                            Layout.Alignment.ALIGN_NORMAL,
                            1.0f, 0.0f, false);
                    float contentHeightWidth = textLayout.getHeight();
                    if (contentHeightWidth > effectiveHeight - subtractForBigFloors)
                        newTextSize = (float) ((double) newTextSize - 0.4);
                    else
                        done = true;
                }
            }
            // The fitted size is in scale-independent units; it is multiplied by density wherever
            // it is applied to a paint.
            fontSize = newTextSize;
        }  // end of fontSize == 0.0

        // now draw the text on the canvas
        textPaint.setTextSize(context.getResources().getDisplayMetrics().density * fontSize);
        // This layout supplies textHeight and textWidth for positioning; the layouts that are
        // drawn are built below.
        StaticLayout textLayout = new StaticLayout(name, textPaint, effectiveWidth,
                Layout.Alignment.ALIGN_NORMAL,
                1.0f, 0.0f, false);

        int textHeight = textLayout.getHeight();
        int textWidth = textLayout.getWidth();

        int positionX = 0;
        int positionY = 0;

        canvas.save();
        // Horizontal text is drawn centre-aligned within drawWidth after translating to the box's
        // top-left, adjusted when centered.
        if (orientation.equals("H")) {  // or it's horizontal
            // find point for left edge depending on the centered position and height and width
            textPaint.setTextSize(fontSize * context.getResources().getDisplayMetrics().density);

            int drawWidth = effectiveWidth;
            // For centered text the layout is 20 px wider than textWidth, the width of the layout
            // above.
            if (centered)
                drawWidth = textWidth + 20;
            textLayout = new StaticLayout(name, textPaint, drawWidth,
                    Layout.Alignment.ALIGN_CENTER,
                    1.0f, 0.0f, false);

            // Non-centred text starts 2 px left of the box edge and at its top.
            positionX = (int) topLeft.x - 2;
            positionY = (int) topLeft.y;
            if (centered) {
                positionX = (int) topLeft.x + (effectiveWidth - textWidth) / 2;
                positionY = (int) topLeft.y + (effectiveHeight - textHeight) / 2;
            }

            canvas.translate(positionX, positionY);
            textLayout.draw(canvas);
            canvas.restore();
        }

        else {
            // The canvas is translated to the rotation origin, then rotated -90 degrees, so the
            // text runs from bottom to top and its baseline follows the box's long side.
            canvas.save();
            // find point for top left point of the box
            positionX = (int) topLeft.x + (effectiveHeight - textHeight) / 2;
            // After the rotation the layout's x axis points up the screen, so the origin is placed
            // near the lower part of the box and offset by half the spare length.
            positionY = (int) topLeft.y + effectiveWidth - (effectiveWidth - textWidth) / 2;
            canvas.translate(positionX, positionY);

            textPaint.setTextSize(fontSize * context.getResources().getDisplayMetrics().density);
            // Vertical text is always black, even for a found booth.
            textPaint.setColor(Color.BLACK);

            textLayout = new StaticLayout(name, textPaint, effectiveWidth,
                    Layout.Alignment.ALIGN_OPPOSITE,
                    1.0f, 0.0f, false);

            // Rotates about the translated origin, so the layout is drawn upward from that point.
            // The restore after it undoes both the translate and the rotate.
            canvas.rotate(-90, 0, 0);
            textLayout.draw(canvas);
            canvas.restore();
        }

        // return the font size
        return fontSize;
    }

    /**
     * Maps a touch point in bitmap pixel coordinates to a booth. It uses the same trim, shift and
     * scale steps as drawAllBooths, so the shapes line up with the drawn booths.
     */
    public static Exhibitor getExhibitorFromTouch(int x, int y) {
        List<Exhibitor> boothList = DataModel.getInstance().exhibitors;
        // Reads the stored offset as-is; it holds the computed value only after drawAllBooths has
        // run once.
        PointF trimOffset = DataModel.getInstance().trimOffSet;
        int boothScale = Constants.BOOTH_SIZE;
        for (Exhibitor booth : boothList) {
            PointF topLeft = new PointF(booth.topLeft.x, booth.topLeft.y);
            if (topLeft.x + topLeft.y == 0.0)
                continue;
            topLeft.x = topLeft.x - (trimOffset.x - 1);
            topLeft.y = topLeft.y - trimOffset.y;
            PointF dim = new PointF(booth.dimensions.x, booth.dimensions.y);

            topLeft.x = topLeft.x * boothScale;
            topLeft.y = topLeft.y * boothScale;
            dim.x = dim.x * boothScale;
            dim.y = dim.y * boothScale;

            PointF bottomRight = new PointF(topLeft.x + dim.x, topLeft.y + dim.y);
            // Both edges are inclusive, so a point on a shared border matches the booth that comes
            // first in the list.
            if ((x >= topLeft.x) && (x <= bottomRight.x))
                if ((y >= topLeft.y) && (y <= bottomRight.y))
                    return booth;
        }
        // Null when the point hits no placed booth, including touches on floor items.
        return null;
    }

    /**
     * The extent uses untrimmed positions: the largest scaled right and bottom edge over booths
     * and floor items. Unplaced (0,0) items count only by their own size.
     */
    private static PointF getBitMapSize(int boothScale) {
        List<Exhibitor> boothList = DataModel.getInstance().exhibitors;
        PointF size = new PointF(0.0f,0.0f);
        for (Exhibitor booth : boothList) {

            PointF topLeft = new PointF(booth.topLeft.x, booth.topLeft.y);
            PointF dim = new PointF(booth.dimensions.x, booth.dimensions.y);

            topLeft.x = topLeft.x * boothScale;
            topLeft.y = topLeft.y * boothScale;
            dim.x = dim.x * boothScale;
            dim.y = dim.y * boothScale;
            if (topLeft.x + dim.x > size.x)
                size.x = topLeft.x + dim.x;
            if (topLeft.y + dim.y > size.y)
                size.y = topLeft.y + dim.y;
        }
        for (Floor floor : DataModel.getInstance().floorItems) {

            PointF topLeft = new PointF(floor.topLeft.x, floor.topLeft.y);
            PointF dim = new PointF(floor.dimensions.x, floor.dimensions.y);

            topLeft.x = topLeft.x * boothScale;
            topLeft.y = topLeft.y * boothScale;
            dim.x = dim.x * boothScale;
            dim.y = dim.y * boothScale;
            if (topLeft.x + dim.x > size.x)
                size.x = topLeft.x + dim.x;
            if (topLeft.y + dim.y > size.y)
                size.y = topLeft.y + dim.y;
        }
        return size;
    }

    /**
     * Finds the smallest x and the smallest y, taken separately, over placed booths and floor
     * items. These are raw grid units, before scaling. The result's x and y may come from
     * different items.
     */
    private static PointF getTrimOffset(int boothScale) {
        List<Exhibitor> boothList = DataModel.getInstance().exhibitors;
        // 9999 is a sentinel above any real position, so the first placed item always replaces it.
        PointF offset = new PointF(9999.0f,9999.0f);
        for (Exhibitor booth : boothList) {

            PointF topLeft = new PointF(booth.topLeft.x, booth.topLeft.y);
            PointF dim = new PointF(booth.dimensions.x, booth.dimensions.y);
            if (topLeft.x + topLeft.y == 0.0)
                continue;
            if (topLeft.x < offset.x)
                offset.x = topLeft.x;
            if (topLeft.y < offset.y)
                offset.y = topLeft.y;
        }

        for (Floor floor : DataModel.getInstance().floorItems) {

            PointF topLeft = new PointF(floor.topLeft.x, floor.topLeft.y);
            PointF dim = new PointF(floor.dimensions.x, floor.dimensions.y);
            if (topLeft.x + topLeft.y == 0.0)
                continue;
            if (topLeft.x < offset.x)
                offset.x = topLeft.x;
            if (topLeft.y < offset.y)
                offset.y = topLeft.y;
        }

        // With nothing placed, nothing is trimmed.
        return offset.x == 9999.0f ? new PointF(0.0f,0.0f) : offset;
    }

    // get a portion of the bitmap
    public static Bitmap getPartialImage(Bitmap fullPicture, int width, int height) {
        // Scales to the width, never enlarging, then keeps the top rows: a 400x600 image asked for
        // width 200 and height 250 becomes 200x300 and is cropped to 200x250.
        Bitmap bitmap = resizeBitmapToFitWidth(fullPicture, width);
        // Math.min keeps the crop inside the bitmap when the scaled image is shorter than the
        // requested height.
        bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),Math.min(height,bitmap.getHeight()));

        return bitmap;
    }

    /**
     * Keeps the image's full width but only its top rows, and stretches them horizontally into a
     * new bitmap of the requested width. For example, a 400x600 image with width 200 and height
     * 250 gives a 200x250 bitmap that is squeezed horizontally.
     */
    public static Bitmap getPartialImageOLD(Bitmap bmp, int width, int height) {
        int imgHeight = bmp.getHeight();
        int imgWidth  = bmp.getWidth();

        // cannot be decoded as a bitmap
        if (imgHeight == 0 | imgWidth == 0) {
            return bmp;
        }

        int clipHeight = height;  // height of what we clip
        if (imgHeight < clipHeight) {
            clipHeight = imgHeight;
        }

        Rect clip = new Rect(0, 0, imgWidth, clipHeight);  // Clip from x=0, y=0, to x=w, y=h
        // The output uses the source's config, so RGB_565 or ARGB_8888 sources keep their pixel
        // format.
        Bitmap modifiedBmp = Bitmap.createBitmap(width, clipHeight, bmp.getConfig());

        Canvas canvas = new Canvas(modifiedBmp);

        RectF rect = new RectF(0, 0, width, clipHeight);  // Draw bmp to this rectangle at 0,0 of Canvas, scaled to the size of rect
        // Drawing from clip into rect performs the scaling; a null Paint uses default drawing.
        canvas.drawBitmap(bmp, clip, rect, null);

        return modifiedBmp;

    }

    /**
     * Shows only the largest whole unit, truncated: 90000 gives " 1 d", 7200 gives " 2 h", 150
     * gives " 2 m" and 9 gives " 9 s". %2d pads single digits with a leading space.
     */
    public static String prettyTimeFromSeconds(int seconds) {
        // get time in days, hours, minutes, or seconds
        String retValue = "";
        int days = (seconds / (60 * 60 * 24));
        int hours = (seconds / (60 * 60));
        int minutes = (seconds / 60);
        // Each unit is a total count, not a remainder, so checking from the largest unit down
        // picks the coarsest unit that is at least 1.
        if (days > 0)
            retValue = String.format("%2d d",days);
        else if (hours > 0)
            retValue = String.format("%2d h",hours);
        else if (minutes > 0)
            retValue = String.format("%2d m",minutes);
        else
            retValue = String.format("%2d s",seconds);

        return retValue;
    }

    // preferences common function - for True/False only
    public static boolean getPreferenceBool(String key, Context context) {
        // All preference helpers share the default SharedPreferences file. A missing key reads as
        // false here, "" for strings and 0 for ints and longs.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean value = prefs.getBoolean(key, false);
        return value;
    }

    public static void setPreferenceBool(String key, boolean value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously before returning, so a read made right after sees the new
        // value.
        editor.commit();
    }

    /**
     * The empty-string default lets callers such as compareSchedules split the result without a
     * null check.
     */
    public static String  getPreferenceString(String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String value = prefs.getString(key, "");
        return value;
    }

    public static void setPreferenceString(String key, String value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static int getPreferenceInt(String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int number = prefs.getInt(key,0);
        return number;
    }

    public static void setPreferenceInt(String key, int number, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, number);
        editor.commit();
    }

    /**
     * Stores any long; callers pass milliseconds, and 0 means unset.
     */
    public static long getPreferenceDate(String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long ms = prefs.getLong(key,0);
        return ms;
    }

    public static void setPreferenceDate(String key, long ms, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, ms);
        editor.commit();
    }

    /**
     * Looks in the app's private files directory first and falls back to the assets root with the
     * same name. Null comes back when neither source yields a decodable image.
     */
    public static Bitmap getImageFromFile(String fileName, Context context) {
        Bitmap bitmap = null;
        String filePath = context.getFilesDir().getAbsolutePath();
        File file = new File(filePath + "/" + fileName);
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            return bitmap;
        } else {
            // check the assets bundle
            bitmap = getBitmapFromAsset(context, fileName);
            return bitmap;
        }
    }

    // overload - added subdirectory string.  If unspecified, then the main or asset directory is checked
    public static Bitmap getImageFromFile(String fileName, Context context, String subdirectory) {
        // Only the assets fallback uses the subdirectory; the files directory is still searched
        // flat, without it.
        Bitmap bitmap = null;
        String filePath = context.getFilesDir().getAbsolutePath();
        File file = new File(filePath + "/" + fileName);
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            return bitmap;
        } else {
            // check the assets bundle
            fileName = subdirectory + "/" + fileName;
            // For subdirectory "guests" and file "a.png", the assets path becomes "guests/a.png".
            bitmap = getBitmapFromAsset(context, fileName);
            return bitmap;
        }
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, and the second decodes the
     * pixels with a sample size chosen from them. Null when the asset can't be opened.
     */
    public static Bitmap getBitmapFromAsset(Context context, String fileName) {
        AssetManager mngr = context.getAssets();
        BitmapFactory.Options options = null;

        try (InputStream is = mngr.open(fileName)) {
            options = new BitmapFactory.Options();
            // With inJustDecodeBounds the decoder fills outWidth and outHeight without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            Bitmap topImage = BitmapFactory.decodeStream(is, null, options);
            // downsample very tall images
            if (options.outHeight > 3000)
                options.inSampleSize = 2;
            else
                options.inSampleSize = 1;

            try {
                // Rewinds so the second decode reads from the start of the stream. A failed reset
                // is printed and decoding continues.
                is.reset();
            } catch (IOException e) {
                System.out.println("error = " + e.getLocalizedMessage() + "  " + e.getMessage());
            }
            options.inJustDecodeBounds = false;
            topImage = BitmapFactory.decodeStream(is, null, options);
            return topImage;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Same two-pass decode, but fullSize=true always uses a sample size of 1, so tall images keep
     * their full resolution.
     */
    public static Bitmap getBitmapFromAsset(Context context, String fileName, boolean fullSize) {
        AssetManager mngr = context.getAssets();
        BitmapFactory.Options options = null;

        try (InputStream is = mngr.open(fileName)) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap topImage = BitmapFactory.decodeStream(is, null, options);
            if (options.outHeight > 3000 && !fullSize)
                options.inSampleSize = 2;
            else
                options.inSampleSize = 1;
            try {
                is.reset();
            } catch (IOException e) {
                System.out.println("error = " + e.getLocalizedMessage() + "  " + e.getMessage());
            }
            options.inJustDecodeBounds = false;
            topImage = BitmapFactory.decodeStream(is, null, options);
            return topImage;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the bitmap as PNG into the files directory under fileName, replacing any existing
     * file. Failures are printed, not thrown, so the caller can't tell whether the write
     * succeeded.
     */
    public static void writeImageToFile(Bitmap image, String fileName, Context context) {
        FileOutputStream fos = null;
        try {
            String filePath = context.getFilesDir().getAbsolutePath();
            File file = new File(filePath + "/" + fileName);
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect on the output.
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The Throwable catch also absorbs the NullPointerException when the stream never
            // opened.
            try {
                fos.close();
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Expects 24-hour "HHmm" text that may go past 23 for after-midnight times: "1430" gives
     * "2:30pm", "0915" gives "9:15am", "2530" gives "1:30am" and "2400" gives "12:00am".
     * Characters after the first two are copied as minutes.
     */
    public static String formatTime(String timeIn) {
        // assume military time format
        if (timeIn.length() == 0)
            return "no time";
        // A non-numeric hour part throws NumberFormatException, and text shorter than two
        // characters throws StringIndexOutOfBoundsException.
        int hours = Integer.parseInt(timeIn.substring(0,2));
        String dayTime = "am";
        if (hours > 11) {
            // Hours of 24 and over belong to the following morning, so they keep "am" whatever
            // meridian is computed below.
            boolean afterMidnight = hours >= 24;
            if (hours > 12)
                hours = hours - 12;
            if (hours == 0)
                hours = 12;
            String meridian;
            if (hours > 12) {
                hours = hours - 12;
                meridian = "am";
            }
            else
                meridian = "pm";
            if (!afterMidnight)
                dayTime = meridian;
        }
        // For example, 14 has become 2 with "pm", giving "2:" plus "30" plus "pm".
        return String.format("%d:%s%s", hours, timeIn.substring(2), dayTime);
    }

    /**
     * Builds "start-end" from 24-hour "HHmm" strings, where hours past 23 mean after midnight. The
     * start meridian is shown only when it differs from the end's. "1900"-"2100" gives
     * "7:00-9:00pm", "1100"-"1300" gives "11:00am-1:00pm" and "2300"-"2530" gives
     * "11:00pm-1:30am".
     */
    public static String formatScheduleTime(Event event, boolean showDay) {
        String dayString = "";

        if (event == null)
            return "";

        if (event.fake)
            return "";

        String startTimeString = event.startTime;
        String endTimeString = event.endTime;
        // Either time being empty gives "unknown" rather than a partial range.
        if (startTimeString.length() == 0 || endTimeString.length() == 0)
            return "unknown";
        String startTimeMeridian = "am";
        String endTimeMeridian = "am";
        int startHour = Integer.parseInt(startTimeString.substring(0,2));
        int endHour = Integer.parseInt(endTimeString.substring(0,2));
        // The first check decides the meridian: 12 to 23 is pm and 24 or more is am. The
        // subtractions then map 13-23 to 1-11 and 24 or more to 12 or less, and 0 becomes 12.
        if (startHour > 11) {
            if (startHour > 23)
                startTimeMeridian = "am";
            else
                startTimeMeridian = "pm";
            if (startHour > 12)
                startHour -= 12;
            if (startHour > 12) // this is at midnight
                startHour -= 12;
            if (startHour == 0)
                startHour = 12;
        }
        if (endHour > 11) {
            if (endHour > 23)
                endTimeMeridian = "am";
            else
                endTimeMeridian = "pm";
            if (endHour > 12)
                endHour -= 12;
            if (endHour > 12) // this is at midnight
                endHour -= 12;
            if (endHour == 0)
                endHour = 12;
        }
        // An empty start meridian lets both times share the single suffix at the end.
        String lastTimeMeridian = startTimeMeridian;  // only put in if not the same
        if (endTimeMeridian.equals(startTimeMeridian))
            lastTimeMeridian = "";
        String dayStringAll = ",Jul 4,Jul 5,Jul 6,Jul 7";
        // Splitting gives five entries with an empty first one, so event.day must be 0 to 4 or the
        // lookup below throws ArrayIndexOutOfBoundsException.
        String[] days = dayStringAll.split(",");


        String dateDayString = days[event.day];
        // The shown prefix comes from the configured start date, not from the fixed list above.
        String monthDayString = getMonthDayFromDay(event.day, false);

        // only when requested, prefix the month and day
        if (showDay)
            dayString = monthDayString + ", ";

        // With showDay the result looks like the getMonthDayFromDay text, a comma and space, then
        // the time range.
        String calendarTimeDisplay = String.format("%s%d:%s%s-%d:%s%s", dayString, startHour, startTimeString.substring(2), lastTimeMeridian,
                endHour, endTimeString.substring(2), endTimeMeridian);
        return calendarTimeDisplay;
    }

    /**
     * Appends ", room name" to the time range when the event has a room. Unlike
     * formatScheduleTime, it dereferences event before any null check.
     */
    public static String eventWhen(Event event) {
        String when = formatScheduleTime(event, false);
        Room room = event.room;
        String roomName = "";
        if (room != null)
            roomName = ", " + room.name;
        when = when + roomName;
        return when;
    }

    /**
     * Room name, plus " - location" only when the location is non-empty; "" when there is no room.
     */
    public static String eventWhere(Event event) {
        Room room = event.room;
        if (room == null)
            return "";
        String where = room.name;
        if (room.location.length() > 0)
            where = where + " - " + room.location;
        return where;
    }

    // manage uploading images

    public static String fileNameForUploadImage() {
        // get current ms
        long ms = System.currentTimeMillis();
        // Millisecond time makes names unique per call, unless two calls land in the same
        // millisecond.
        String fileName = String.format("rtx-%d.jpg", ms);
        return fileName;
    }

    /**
     * Returns the 1-based convention day containing now, or -1 before the start or after the last
     * day. With start S and now S+90000 s, i=1 covers [S+86400, S+172800), so the result is 2.
     */
    public static int dayOfConvention() {
        // DEBUG builds always report day 2, whatever the current time is.
        if (Constants.DEBUG)
            return 2;

        long nowSeconds = System.currentTimeMillis() / 1000;
        int day = -1;
        long startSeconds = DataModel.getInstance().getConfigValueLong("StartOfRTX");
        int days = DataModel.getInstance().getConfigValueInt("NumDaysRTX");
        for (int i=0; i<days; i++) {
            long lowerBounds = startSeconds + (i * 60 * 60 * 24);
            long upperBounds = startSeconds + ((i + 1) * 60 * 60 * 24);
            if (nowSeconds >= lowerBounds)
                if (nowSeconds < upperBounds)
                    return i + 1;
        }
        return day;
    }

    /**
     * Day of the month as a number: the 5th gives 5. A null date falls back to dayOfConvention,
     * which counts convention days rather than days of the month.
     */
    public static int dayFromDate(Date date) {
        if (date == null) { // need to safety check this
            return dayOfConvention();
        }
        else {
            String day = (String) DateFormat.format("dd", date);   // 20
            return Integer.parseInt(day);
        }
    }

    /**
     * Month from 1 to 12 via "MM", with 7 returned for a null date.
     */
    public static int monthFromDate(Date date) {
        if (date == null) { // need to safety check this
            return 7;
        }
        else {
            String month = (String) DateFormat.format("MM", date);   // 06
            return Integer.parseInt(month);
        }
    }

    // given this dateString, what's the local date
    public static Date getDateFromString(String dateString) {
        // Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone. Both the input and the
        // result are printed to standard out.
        String inputFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat inputParser = new SimpleDateFormat(inputFormat);
        System.out.println("dateString = " + dateString);
        Date date = new Date();
        try {
            date = inputParser.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            // Null signals a parse failure; the Date created above is only a placeholder.
            date = null;
        }
        System.out.println(date);
        return date;
    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" string as short month, day, 12-hour time and am/pm, or
     * "--" when it can't be parsed.
     */
    public static String dateFormattedForMessageList(String dateString) {
        String retValue = "--";
        Date date = getDateFromString(dateString);
        if (date == null)
            return "--";
        else {
            String displayFormat = "MMM d - h:mm a";
            SimpleDateFormat displayFormatter = new SimpleDateFormat(displayFormat);
            retValue = displayFormatter.format(date);
        }
        return retValue;
    }

    /**
     * Produces the same pattern that getDateFromString parses, in the device's default time zone.
     */
    public static String standardDateStringFromDate(Date date) {
        String inputFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat inputParser = new SimpleDateFormat(inputFormat);
        return inputParser.format(date);
    }

    /**
     * The window opens 18 hours (64800 s) before the configured start and closes at the end of the
     * last day. For 3 days that is start+259200, exclusive. DEBUG builds always allow uploads.
     */
    public static boolean canUploadPhoto() {
        if (Constants.DEBUG)
            return true;

        long nowSeconds = System.currentTimeMillis() / 1000;
        int days = DataModel.getInstance().getConfigValueInt("NumDaysRTX");
        long startSeconds = DataModel.getInstance().getConfigValueLong("StartOfRTX");
        // allow uploads from 18 hours before the start until the end
        if (nowSeconds >= startSeconds - 18 * 60 * 60 && nowSeconds < startSeconds + days * 60 * 60 * 24L)
            return true;
        return false;
    }

    /**
     * True only strictly after start plus NumDaysRTX days. At exactly that second, neither this
     * nor canUploadPhoto returns true.
     */
    public static boolean isAfterRTX() {
        int days = DataModel.getInstance().getConfigValueInt("NumDaysRTX");
        long nowSeconds = System.currentTimeMillis() / 1000;
        long startSeconds = DataModel.getInstance().getConfigValueLong("StartOfRTX");
        if (nowSeconds > startSeconds + days * 60 * 60 * 24L)
            return true;
        return false;
    }

    /**
     * Builds "photos/<day>/<block>/" from the convention day and the hour in the configured time
     * zone, split into eight three-hour blocks. On day 2 at 14:00 this gives "photos/2/4/".
     */
    public static String S3Path() {
        Calendar calendar = getCurrentCalendarAdjustedforTimeZone();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int month = calendar.get(Calendar.MONTH);  // 0 to 11
        int date = calendar.get(Calendar.DAY_OF_MONTH);

        // get the day of the convention
        int day = Utilities.dayOfConvention();
        // Outside the convention the day folder is 0 instead of -1.
        if (day == -1)
            day = 0;

        // Integer division maps hours 0-23 to blocks 0-7: 14/3 = 4.
        int timeBlock = hour / 3;

        String path = String.format("photos/%d/%d/", day, timeBlock);
        return path;
    }

    /**
     * Event types 1 to 4 each map to a submenu asset; any other type reuses the type 1 image.
     */
    public static Drawable getEventImage(int type, Context context) {
        String drawableName = "";
        switch (type) {
            case 1:
                drawableName = "submenu_panels";
                break;
            case 2:
                drawableName = "submenu_afterhours";
                break;
            case 3:
                drawableName = "submenu_centerstage";
                break;
            case 4:
                drawableName = "submenu_autographs";
                break;
            default:
                drawableName = "submenu_panels";
                break;
        }

        return AssetsReader.getDrawableFromAssets(context, drawableName);
    }

    public static Drawable getDrawable(int resourceId, Context context) {
        return ContextCompat.getDrawable(context, resourceId);
    }

    /**
     * Tries the person's image in the files directory, then under "guests" in assets. Otherwise it
     * uses the "no_person" asset, which is loaded first for use in every fallback branch.
     */
    public static void setPersonImage(Participant person, ImageView fileImage, Context context) {
        // attempt to get the fileImage from the filesystem or the Assets directory
        Bitmap bitmap = null;
        Drawable drawable = AssetsReader.getDrawableFromAssets(context, "no_person");
        if (person == null) {
            fileImage.setImageDrawable(drawable); // the default anonymous person
        }
        else {
            // otherwise, use the person's photo
            if (person.image == null) {
                fileImage.setImageDrawable(drawable);
            } else {
                bitmap = getImageFromFile(person.image.imageName,context, "guests");
                if (bitmap == null) {
                    fileImage.setImageDrawable(drawable);
                }
                else {
                    fileImage.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Same lookup order as setPersonImage with the "exhibitors" folder, falling back to
     * "no_exhibitor". The exhibitor itself must not be null.
     */
    public static void setExhibitorImage(Exhibitor exhibitor, ImageView fileImage, Context context) {
        // attempt to get the fileImage from the filesystem or the Assets directory
        Bitmap bitmap = null;
        if (exhibitor.image == null) {
            fileImage.setImageDrawable(AssetsReader.getDrawableFromAssets(context, "no_exhibitor")); // the default exhibitor image
        }
        else {
            bitmap = getImageFromFile(exhibitor.image.imageName,context, "exhibitors");
            if (bitmap == null) {
                fileImage.setImageDrawable(AssetsReader.getDrawableFromAssets(context, "no_exhibitor"));
            }
            else {
                fileImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Looks under "places" for a place image, falling back to the "places" asset when there is no
     * image.
     */
    public static void setPlaceImage(POI place, ImageView fileImage, Context context) {
        // attempt to get the fileImage from the filesystem or the Assets directory
        Bitmap bitmap = null;
        if (place.image == null) {
            fileImage.setImageDrawable(AssetsReader.getDrawableFromAssets(context, "places")); // the default place image
        }
        else {
            String fileName = place.image.imageName;
            bitmap = getImageFromFile(fileName,context, "places");
            if (bitmap == null) {

                // When the file is found nowhere, this retries the image's own name at the assets
                // root rather than under "places".
                fileImage.setImageDrawable(AssetsReader.getDrawableFromAssets(context, fileName));
            }
            else {
                fileImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Height of the tight glyph bounds in pixels at textSize pixels. It depends on the characters,
     * so "a" measures shorter than "Ag".
     */
    public static int getTextHeight(String text, int textSize) {
        Paint paint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        int height = rect.bottom-rect.top;
        return height;
    }

    /**
     * Width of the tight glyph bounds, which can differ from the advance width that
     * Paint.measureText returns.
     */
    public static int getTextWidth(String text, int textSize) {
        Paint paint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        int width = rect.right - rect.left;
        return width;
    }

    /**
     * applyDimension with DIP multiplies by the display density: 10 dp at density 2.0 gives 20.0
     * px.
     */
    public static float getPxFromDP(int dp, Context context) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return px;
    }

    /**
     * Converting PX through applyDimension returns the value unchanged, so this is pixels divided
     * by density: 100 px at density 2.0 gives 50 dp.
     */
    public static float getDPfromPx(int pixels, Context context) {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, pixels, r.getDisplayMetrics());
        float dp = px / context.getResources().getDisplayMetrics().density;
        return dp;
    }

    /**
     * Delegates with isFullScreen false, which gives the standard header background with an up
     * arrow.
     */
    public static void formatActionBar(Context context) {
        formatActionBar(context, false);
    }

    /**
     * The context must be an Activity with a framework ActionBar. This sets the kerned,
     * custom-font title first, then the same background and navigation settings as the
     * non-fullscreen variant.
     */
    public static void formatActionBar(Context context, String title) {

        ActionBar actionBar = ((Activity) context).getActionBar();
        setActionBarTitleWithFont(context, title);

        // other stuff
        Drawable background = ContextCompat.getDrawable(context, R.drawable.header_newbackground);
        actionBar.setBackgroundDrawable(background);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    /**
     * Non-fullscreen shows the header background and an up arrow. Fullscreen replaces the bar's
     * content with the inflated actionbarlayout view and turns off the up arrow.
     */
    public static void formatActionBar(Context context, boolean isFullScreen) {
        ActionBar actionBar = ((Activity) context).getActionBar();
        if (isFullScreen == false) {
            Drawable background = ContextCompat.getDrawable(context, R.drawable.header_newbackground);
            actionBar.setBackgroundDrawable(background);

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }
        else {
            // inflate the custom layout
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout's root parameters are not applied from a
            // parent.
            actionBar.setCustomView(inflater.inflate(R.layout.actionbarlayout, null));
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);

        }
    }

    /**
     * Spaces the title's letters with applyKerning at 0.1, then applies TypefaceSpan, built from
     * the context and Constants.FONT_NAME, over the whole spaced text.
     */
    public static void setActionBarTitleWithFont(Context context, String title) {

        ActionBar actionBar = ((Activity) context).getActionBar();
        // applyKerning returns null for a null title, so title must not be null here.
        SpannableString string = new SpannableString(applyKerning(title, 0.1f));
        string.setSpan(new TypefaceSpan(context, Constants.FONT_NAME), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(string);
    }

    /**
     * True once the event's computed start instant has passed, regardless of its end time.
     */
    public static boolean isEventInPast(Event event) {
        Calendar calendar = getCalendarFromEvent(event);
        Calendar calendarNow = Calendar.getInstance();
        if (calendar.getTimeInMillis() < calendarNow.getTimeInMillis())
            return true;
        return false;
    }

    /**
     * Removes every occurrence of each of four fixed substrings, one after another in the listed
     * order. The order matters, because a removal can join characters that form a later substring.
     */
    public static String reassembleKey(String inputKey) {
        String nuKey = inputKey.replace("5aDe","");
        nuKey = nuKey.replace("4/+0","");
        nuKey = nuKey.replace("JTTD","");
        nuKey = nuKey.replace("YALI","");
        return nuKey;
    }

    // get the event color
    public static String eventColor(Event event) {
        // Opaque version of the type colour: "#FF" followed by the configured hex value.
        return eventColorFromTypeWithAlpha(event.eventType, "FF");
    }

    // event color with alpha
    public static String eventColorWithAlpha(Event event, String alpha) {
        return eventColorFromTypeWithAlpha(event.eventType, alpha);
    }

    /**
     * Builds "#" plus the configured colour for the type, without an alpha prefix; unknown types
     * use AllEvents_Colour.
     */
    public static String eventTextColor(Event event) {

        String eventColor = "#";
        switch (event.eventType) {
            case 1:
                eventColor = eventColor + DataModel.getInstance().getConfigValue("Panel_Colour");
                break;
            case 2:
                eventColor = eventColor + DataModel.getInstance().getConfigValue("Afterhours_Colour");
                break;
            case 3:
                eventColor = eventColor + DataModel.getInstance().getConfigValue("Centerstage_Colour");
                break;
            case 4:
                eventColor = eventColor + DataModel.getInstance().getConfigValue("Autograph_Colour");
                break;
            default:
                eventColor = eventColor + DataModel.getInstance().getConfigValue("AllEvents_Colour");
                break;
        }

        return eventColor;
    }




    /**
     * Prefixes the alpha hex before the configured colour: alpha "80" with a configured "336699"
     * gives "#80336699". Types other than 1 to 4 use AllEvents_Colour.
     */
    public static String eventColorFromTypeWithAlpha(int eventType, String alpha) {
        String eventColor = "#" + alpha;
        switch (eventType) {
            case 1:
                eventColor = eventColor + DataModel.getInstance().getConfigValue("Panel_Colour");
                break;
            case 2:
                eventColor = eventColor + DataModel.getInstance().getConfigValue("Afterhours_Colour");
                break;
            case 3:
                eventColor = eventColor + DataModel.getInstance().getConfigValue("Centerstage_Colour");
                break;
            case 4:
                eventColor = eventColor + DataModel.getInstance().getConfigValue("Autograph_Colour");
                break;
            default:
                eventColor = eventColor + DataModel.getInstance().getConfigValue("AllEvents_Colour");
                break;
        }

        return eventColor;
    }

    public static String eventCancelColor(Event event) {
        return "#FF0000"; // red
    }

    /**
     * Same config keys and result as eventTextColor, keyed by type number rather than by event.
     */
    public static String timeHeaderColorFromEventType(int eventType) {
        String color = "#";
        switch (eventType) {
            case 1:
                color = color + DataModel.getInstance().getConfigValue("Panel_Colour");
                break;
            case 2:
                color = color + DataModel.getInstance().getConfigValue("Afterhours_Colour");
                break;
            case 3:
                color = color + DataModel.getInstance().getConfigValue("Centerstage_Colour");
                break;
            case 4:
                color = color + DataModel.getInstance().getConfigValue("Autograph_Colour");
                break;
            default:
                color = color + DataModel.getInstance().getConfigValue("AllEvents_Colour");
                break;
        }
        return color;
    }

    /**
     * Uses the *_Text config keys, so header text colour can differ from header background colour
     * per type.
     */
    public static String timeHeaderTextColorFromEventType(int eventType) {
        String color = "#";
        switch (eventType) {
            case 1:
                color = color + DataModel.getInstance().getConfigValue("Panel_Text");
                break;
            case 2:
                color = color + DataModel.getInstance().getConfigValue("Afterhours_Text");
                break;
            case 3:
                color = color + DataModel.getInstance().getConfigValue("Centerstage_Text");
                break;
            case 4:
                color = color + DataModel.getInstance().getConfigValue("Autograph_Text");
                break;
            default:
                color = color + DataModel.getInstance().getConfigValue("AllEvents_Text");
                break;
        }
        return color;
    }

    /**
     * Only days 1 to 4 get a month-day label such as that from getMonthDayFromDay; anything else
     * returns "?".
     */
    public static String dayString(int day) {
        String dayString = "?";
        if (day < 1 || day > 4) {
            return dayString;
        }
        return getMonthDayFromDay(day, false);
    }

    /**
     * Schedules or cancels one alarm per event, firing minutesToNotify minutes before the start,
     * and records the reminder state in DataModel. Cancelling builds the same Intent and request
     * code, so the PendingIntent matches the one that was set.
     */
    public static void setReminder(Event event, Context context, int minutesToNotify, boolean cancel) {
        Calendar calendar = getCalendarFromEvent(event);
        Calendar calendarNow = Calendar.getInstance();
        boolean currentlyScheduled = false;
        // An event whose start is already past still gets an alarm, but its note says it has
        // already started.
        if (calendar.getTimeInMillis() < calendarNow.getTimeInMillis()) {
            currentlyScheduled = true;      // event already started
        }

        // Subtracting minutes can move the time into the past; AlarmManager fires a past trigger
        // time right away.
        calendar.add(Calendar.MINUTE, -minutesToNotify);

        // The request code identifies the PendingIntent, so each event's uniqueNumber must be
        // distinct, or one event's alarm replaces or cancels another's.
        int alarmNumber = event.uniqueNumber;

        Date dateToAdd = calendar.getTime();
        System.out.println("DATE =" + dateToAdd.toString() + " offset = " + calendar.get(Calendar.ZONE_OFFSET)/60/60/1000);
        // create the alarm
        Intent alarmIntent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
        alarmIntent.putExtra("title", event.name);
        alarmIntent.putExtra("note", String.format("will begin in %d minutes.  Have fun!", minutesToNotify));
        if (currentlyScheduled)
            alarmIntent.putExtra("note", "has already started!!");

        alarmIntent.putExtra(Constants.INTENT_EVENT_ID, event.ID);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
        // setting a reminder again updates its note text.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                alarmNumber, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Both branches update the stored reminder flag, so the UI state follows the alarm state.
        if (cancel) {
            alarmManager.cancel(pendingIntent);
            DataModel.getInstance().setReminderForEvent(event, false, context);
        }
        else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            DataModel.getInstance().setReminderForEvent(event, true, context);
        }
    }

    /**
     * Current time with fields read in the configured zone. An unrecognised zone ID makes
     * TimeZone.getTimeZone return GMT.
     */
    public static Calendar getCurrentCalendarAdjustedforTimeZone() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(DataModel.getInstance().getConfigValue("RTX_TIME_ZONE")));
        return calendar;
    }

    /**
     * Converts the 1-based event.day and "HHmm" startTime to an absolute instant from the
     * configured start. Day 2 at "1400" gives start + 86400 + 50400 seconds. Hours of 24 and over
     * move to the next day, so "2530" on day 1 becomes 01:30 on day 2.
     */
    public static Calendar getCalendarFromEvent(Event event) {
        int adjustedDay = event.day;
        // first convert the day and startTime to a Calendar
        int startTime = Integer.parseInt(event.startTime);  // military time
        // Integer division splits "HHmm": 1430 gives 14 hours and 30 minutes. A non-numeric
        // startTime throws NumberFormatException.
        int hours = startTime / 100;
        int minutes = startTime % 100;
        if (hours > 23) {
            adjustedDay++;
            hours = hours - 24;
        }

        String targetTimeZone = DataModel.getInstance().getConfigValue("RTX_TIME_ZONE");
        Calendar calendarNow = Calendar.getInstance(TimeZone.getTimeZone(targetTimeZone));
        int currentDayOfMonth = calendarNow.get(Calendar.DATE);

        int testDay = adjustedDay;
        // DEBUG builds use today's day of the month as the convention day, so events land relative
        // to the current date.
        if (Constants.DEBUG)
            testDay = currentDayOfMonth;

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(targetTimeZone));
        long startTimeSeconds = DataModel.getInstance().getConfigValueLong("StartOfRTX");
        // Adds fixed 86400-second days, so the result moves by an hour across a DST change in the
        // configured zone.
        startTimeSeconds = startTimeSeconds + ((testDay - 1) * 60 * 60 * 24) + hours * 60 * 60 + minutes * 60;  // now has adjusted for the day

        calendar.setTimeInMillis(startTimeSeconds * 1000); // convert to milliseconds

        // tests
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);   // 0 through 11
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        return calendar;
    }

    /**
     * getIdentifier returns 0 when no resource matches; -1 comes back only when the lookup itself
     * throws.
     */
    public static int getResourceId(String pVariableName, String pResourcename, String pPackageName, Context pContext) {
        try {
            return pContext.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns a darker colour when selected and a lighter one when not, for order numbers 1 to 4.
     * Any other value returns 0, a fully transparent colour.
     */
    public static int getButtonColor(int orderNumber, boolean selected) {
        int retValue = 0;
        switch (orderNumber) {
            // -1 falls through to the same colours as 1.
            case -1:
            case 1:
                if (selected)
                    retValue = Color.parseColor("#425065");
                else
                    retValue = Color.parseColor("#8BA0BD");
                break;
            case 2:
                if (selected)
                    retValue = Color.parseColor("#605B75");
                else
                    retValue = Color.parseColor("#ADA4C8");
                break;
            case 3:
                if (selected)
                    retValue = Color.parseColor("#643345");
                else
                    retValue = Color.parseColor("#AE6381");
                break;
            case 4:
                if (selected)
                    retValue = Color.parseColor("#506748");
                else
                    retValue = Color.parseColor("#96878A");
                break;
        }
        return retValue;
    }

    /**
     * Labels 1-based convention day with month and day of month in the configured zone, day 1
     * being the start date. With full set, the weekday name is prepended with a comma.
     */
    public static String getMonthDayFromDay(int day, boolean full) {
        long startDate = DataModel.getInstance().getConfigValueLong("StartOfRTX");
        int numDaysRTX = DataModel.getInstance().getConfigValueInt("NumDaysRTX");
        String targetTimeZone = DataModel.getInstance().getConfigValue("RTX_TIME_ZONE");
        Calendar dayCalendar = Calendar.getInstance(TimeZone.getTimeZone(targetTimeZone));
        // Day 1 adds nothing and each later day adds 86400 seconds; the sum is multiplied by 1000
        // for milliseconds.
        dayCalendar.setTimeInMillis((startDate + (day - 1) * 60 * 60 * 24) * 1000);
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "August", "Sept", "Oct", "Nov", "Dec"};
        int month = dayCalendar.get(Calendar.MONTH);
        int dayOfMonth = dayCalendar.get(Calendar.DAY_OF_MONTH);
        String weekDay = "NoDay";
        int weekDayInt = dayCalendar.get(Calendar.DAY_OF_WEEK);
        switch (weekDayInt) {
            case Calendar.SUNDAY:
                weekDay = "Sunday";
                break;
            case Calendar.MONDAY:
                weekDay = "Monday";
                break;
            case Calendar.TUESDAY:
                weekDay = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                weekDay = "Wednesday";
                break;
            case Calendar.THURSDAY:
                weekDay = "Thursday";
                break;
            case Calendar.FRIDAY:
                weekDay = "Friday";
                break;
            case Calendar.SATURDAY:
                weekDay = "Saturday";
                break;
            default:
                break;
        }
        // Calendar.MONTH is 0-based, which matches the array index.
        String monthDayString = String.format("%s %d", months[month],dayOfMonth);
        if (full)
            monthDayString = String.format("%s, %s %d", weekDay, months[month], dayOfMonth);
        return monthDayString;
    }

    /**
     * Builds an asset name from the event type's prefix and day+1: type 2 with day 0 gives
     * "evening_button_1". Unknown types keep the "panel_button_" prefix.
     */
    public static Drawable getButtonDrawableWithDay(int eventType, boolean flipped, int day, Context context) {
        String prefix = "panel_button_";
        switch (eventType) {
            case 1:
                prefix = "panel_button_";
                break;
            case 2:
                prefix = "evening_button_";
                break;
            case 3:
                prefix = "centerstage_button_";
                break;
            case 4:
                prefix = "autographs_button_";
                break;
        }
        String drawableName = prefix + (day + 1);
        return AssetsReader.getDrawableFromAssets(context, drawableName);
    }

    /**
     * Hides news whose expireTime (epoch seconds) has passed. News tied to an event is shown only
     * if that event is on the user's schedule, and news with no event ID is shown until it
     * expires.
     */
    public static boolean shouldShowMessage(NewsItem news, Context context) {
        boolean show = true;
        long seconds = System.currentTimeMillis() / 1000;
        if (news.expireTime < seconds)
            show = false;
        else {
            if (news.eventID.length() > 0) {  // for an event
                Event event = DataModel.getInstance().getIndex().getEvent(news.eventID);
                // getEvent looks the ID up in the index; what it returns for an unknown ID depends
                // on the index.
                if (!DataModel.getInstance().isEventOnMySchedule(event, context))
                    show = false;
            }
        }
        return show;
    }

    /**
     * Returns the current date adjusted according to the given option.
     */
    public static Date addTimeToCurrentDate(int what) {
        // Retrieve today's date
        Calendar calendar = Calendar.getInstance();
        // Starts from now in the device's zone; codes other than 0 to 3 return now unchanged.
        Date date = new Date();
        calendar.setTime(date);

        switch (what) {
            // Midnight on a fixed day and month in the current year; Calendar.MONTH is 0-based, so
            // 7 is the eighth month.
            case 0: {
                calendar.set(calendar.HOUR_OF_DAY, 0);
                calendar.set(calendar.MINUTE, 0);
                calendar.set(calendar.SECOND, 0);
                calendar.set(calendar.MILLISECOND, 0);
                calendar.set(Calendar.DATE,8);
                calendar.set(calendar.MONTH,7);
            }
                break;

            case 1: {
                calendar.add(Calendar.HOUR_OF_DAY, 2);
            }
                break;

            case 2: {
                calendar.add(Calendar.HOUR_OF_DAY, 4);
            }
                break;

            case 3: {
                // 05:00:00.000 of the next day, the same for any time today.
                calendar.set(calendar.HOUR_OF_DAY, 5);
                calendar.set(calendar.MINUTE, 0);
                calendar.set(calendar.SECOND, 0);
                calendar.set(calendar.MILLISECOND, 0);
                calendar.add(Calendar.DATE,1);
            }
            break;
        }

        return calendar.getTime();
    }

    /**
     * Recursively moves a file tree. Each file's bytes are copied, then the source file is
     * deleted; source directories stay in place, emptied. A file source is copied directly without
     * any directory handling.
     */
    public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                // mkdir creates one level, which works because the recursion creates each parent
                // before its children.
                targetLocation.mkdir();
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                System.out.println("Copying file " + children[i]);
                copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {

            // An existing target file is overwritten, since FileOutputStream truncates it.
            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = new FileOutputStream(targetLocation);

            // Copy the bits from instream to outstream
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            // The source is deleted only after both streams close, so a failed copy throws before
            // the delete.
            sourceLocation.delete();
        }
    }

    /**
     * Returns the distinct image file names that still need fetching. A name is included if it is
     * neither in the matching assets folder nor in the files directory, or if the image's check
     * flag forces it. Blank names and repeats are skipped.
     */
    public static List<String> getListOfImageFilesRequired(Context context) {

        // get the list of image files in the data model
        List<Image> dataImages = new ArrayList<Image>(DataModel.getInstance().images);

        HashMap<String, String> names = new HashMap<>();
        List<String> assetsImages = new ArrayList<>();
        // All four lists start as the same empty list, so a type whose asset listing failed counts
        // as absent from assets.
        List<String> assetsGuests = assetsImages;
        List<String> assetsEvents = assetsImages;
        List<String> assetsExhibitors = assetsImages;
        List<String> assetsPlaces = assetsImages;

        // create the lists of asset images
        try {
            AssetManager mngr = context.getAssets();
            // The lists are per folder, so a file present in assets under a different type's
            // folder still counts as missing.
            String[] elements = mngr.list("guests");
            assetsGuests = Arrays.asList(elements);
            elements = mngr.list("exhibitors");
            assetsExhibitors = Arrays.asList(elements);
            elements = mngr.list("events");
            assetsEvents = Arrays.asList(elements);
            elements = mngr.list("places");
            assetsPlaces = Arrays.asList(elements);
        } catch (IOException e) {
            Log.d("Utilities","Can't get asset list?");
        }

        // now go through the images.  If already defined, then don't copy
        List<String> retList = new ArrayList<>();
        for (Image image : dataImages) {

            String fileName = image.imageName.trim();
            if (fileName.length() == 0)
                continue;
            // Repeated names are skipped even when a later entry has a different type or check
            // flag.
            if (names.get(fileName) != null)
                continue;
            names.put(fileName, "1");

            String filePath = String.format("%s/%s",context.getFilesDir().getAbsolutePath(),fileName);
            File file = new File(filePath);
            boolean inFileSystem = file.exists();
            boolean inAssets = false;
            String searchString = image.type;
            // Types other than the four folders leave inAssets false, so those files count as
            // available only when they are in the files directory.
            switch (searchString) {
                case "guests":
                    inAssets = assetsGuests.contains(fileName);
                    break;
                case "exhibitors":
                    inAssets = assetsExhibitors.contains(fileName);
                    break;
                case "events":
                    inAssets = assetsEvents.contains(fileName);
                    break;
                case "places":
                    inAssets = assetsPlaces.contains(fileName);
                    break;
            }
            // && binds tighter than ||, so check=true adds the name even if the file already
            // exists.
            if (!inAssets && !inFileSystem || image.check) {
                // safety check
                if (retList.contains(fileName))
                    continue;
                retList.add(fileName);   // get the image
            }
            else
                System.out.println("NO CHECK: " + filePath);
        }

        return retList;
    }

    /**
     * Rotates by the given degrees with bitmap filtering. For a non-zero rotation the source is
     * recycled, so callers must use only the returned bitmap afterwards.
     */
    public static Bitmap rotateImage(Bitmap source, int rotateDegrees) {
        if (rotateDegrees == 0)
            return source;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegrees);
        Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // recycle frees the source's pixels; drawing the source after this fails.
        source.recycle();
        return rotatedBitmap;
    }

    /**
     * Finds the lowest grid row any element's INITIAL state reaches and adds the reserved rows. If
     * that many rows at the current cell size won't fit under the action bar, the cell size
     * shrinks. The 24-column grid is then centred horizontally.
     */
    public static void fixGridSizeIfNeeded(JSONArray elements, ScreenParameters parameters) throws JSONException {
        int maxHeight= -1;

        // No elements leaves maxHeight at -1.
        for (int i=0; i<elements.length(); i++) {
            JSONObject object = elements.getJSONObject(i);
            JSONArray states = object.getJSONArray("states");
            int total = -1;
            for (int j=0; j<states.length(); j++) {
                JSONObject state = states.getJSONObject(j);
                if (state.getString("state").equals("INITIAL")) {
                    total = state.getInt("y");
                    break;
                }
            }
            // An element with no INITIAL state counts from y = -1. A missing "states" or "info"
            // key throws JSONException.
            total += object.getJSONObject("info").getInt("height");
            if (total > maxHeight)
                maxHeight = total;
        }

        // Rows needed times pixels per row: 30 content rows plus 10 reserved at 50 px each needs
        // 2000 px.
        double virtualHeight = maxHeight + parameters.reservedSpace.height;
        int finalHeight = (int)(virtualHeight * parameters.gridSize);

        parameters.reservedSpace.startVertical = maxHeight;
        // With 1920 px of screen and a 168 px action bar, 1752 px are available, so 2000 px is too
        // tall and the cell size becomes 1752/40 = 43.
        if (finalHeight > parameters.screenHeight - parameters.actionBarHeight) {
            // [height of screen] = [maxHeight] + [reserved space] x [gridsize]
            int gridSize = (parameters.screenHeight - parameters.actionBarHeight) / (maxHeight + parameters.reservedSpace.height);
            parameters.setGridSize(gridSize);
            // Centres 24 columns: at 1080 px wide and 43 px cells, (1080 - 1032)/2 = 24 px on each
            // side.
            int startX = (parameters.screenWidth - gridSize * 24) / 2;
            parameters.setXoffset(startX);
        }
        else
        {
            // check for the x offset
            if (parameters.screenWidth != parameters.gridSize * 24) {
                // When the grid already fits vertically, only the horizontal offset changes, to
                // centre 24 columns at the current cell size.
                parameters.xOffset = (int)(((double) parameters.screenWidth - parameters.gridSize * 24) / 2.0);
            }
        }
    }

    /**
     * Counts how many pipe-separated IDs in newSchedule also appear in the saved comma-separated
     * schedule: saved "a,b,c" and new "b|d|c" give 2. A repeated new ID is counted each time it
     * appears.
     */
    public static int compareSchedules(String newSchedule, Context context) {
        int returnValue = 0;
        String myScheduleString = getPreferenceString(Constants.PREFERENCE_MYSCHEDULE, context);
        String[] myEvents = myScheduleString.split(",");
        // The pipe is escaped because split takes a regex, where a bare | would split between
        // every character.
        String[] newEvents = newSchedule.split("\\|");
        for (int i=0; i<newEvents.length; i++) {
            for (int j=0; j<myEvents.length; j++) {
                if (newEvents[i].equals(myEvents[j])) {
                    returnValue++;
                    break;
                }
            }
        }
        return returnValue;
    }

    /**
     * String.split drops trailing empty strings but still returns one element for "", so an empty
     * schedule counts as 1.
     */
    public static int countOfEvents(String newSchedule) {
        String[] events = newSchedule.split("\\|");
        return events.length;
    }

    /**
     * Inserts a no-break space between each pair of characters and scales it to the kerning
     * fraction of its normal width. "ABC" becomes five characters with two narrow gaps. A
     * SpannableStringBuilder passed in is modified and returned.
     */
    public static Spannable applyKerning(CharSequence src, float kerning) {
        if(src == null) return null;
        if(src.length() < 2) return (src instanceof Spannable)?(Spannable)src:new SpannableString(src);

        SpannableStringBuilder builder = (src instanceof SpannableStringBuilder)?(SpannableStringBuilder)src:new SpannableStringBuilder(src);

        // Working from the end leaves the earlier indices unchanged by each insertion; each span
        // covers only the space just inserted at i.
        for(int i = src.length() - 1; i >= 1; i--) {
            builder.insert(i, "\u00A0");
            builder.setSpan(new ScaleXSpan(kerning), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * Character.toChars returns a surrogate pair for code points above 0xFFFF, so emoji become
     * two-char strings. Invalid code points throw IllegalArgumentException.
     */
    public static String getEmojiByUnicode(int unicode) {
        return new String(Character.toChars(unicode));
    }

    public static void checkForFormatting(String text, TextView textView, boolean flag) {
    }

    /**
     * Finds regions wrapped by a backslash tag pair (backslash then b, s or S), strips every tag
     * from the text and applies bold, strikethrough or both over the recorded ranges. For "Hi
     * \bbold\b there" the view shows "Hi bold there" with "bold" in bold. Exceptions are
     * swallowed.
     */
    public static void checkForFormatting(String text, TextView textView) {
        List<Point> pairs = new ArrayList<>();
        List<String> strings = new ArrayList<>();
        boolean hasTags = true;
        int modifier = 0;
        int location = 0;
        try {
            while (hasTags) {

                // location moves past each processed pair, so each pass scans only the unprocessed
                // tail of the original text.
                String workerString = text.substring(location);
                int startPlace = workerString.indexOf("\\");
                // The scan stops when a backslash is at index 0 of the remaining text, because
                // indexOf must be greater than 0, or is its last character. A message that begins
                // with a tag therefore gets no styling.
                if (startPlace > 0 && startPlace < workerString.length() - 1) {
                    // get the next marker
                    int startOffset = startPlace + 2;
                    // The tag is the backslash plus the next character, and the closing tag must
                    // repeat it exactly.
                    String pattern = workerString.substring(startPlace, startPlace + 2);
                    // endPlace is the tagged text's length, and an empty tagged region (0) ends
                    // the scan.
                    int endPlace = workerString.substring(startOffset).indexOf(pattern);  // returns position from offset
                    if (endPlace > 0) {
                        Point point = new Point();
                        // Converts the position of the opening tag to an index in the stripped
                        // text, removing 4 characters per earlier pair. In the example: 5 + 0 - 2
                        // - 0 = 3, with length 4.
                        point.x = startOffset + location - 2 - 4 * modifier;
                        point.y = endPlace;
                        pairs.add(point);
                        strings.add(pattern);
                        // Moves past the closing tag: 0 + 5 + 4 + 2 = 11 in the example, leaving "
                        // there", which holds no more tags.
                        location = location + startOffset + endPlace + 2;
                        modifier++;
                    }
                    else {
                        hasTags = false;
                        location = location + 2;
                    }
                }
                else
                    hasTags = false;
            }

            // modify the string to get rid of the tags \b, \s or \S (each tagged pair is 4 characters)
            String message = text.replace("\\b","");
            message = message.replace("\\s","");
            message = message.replace("\\S","");
            // BufferType.SPANNABLE makes getText return a Spannable that can take spans without
            // resetting the text.
            textView.setText(message, TextView.BufferType.SPANNABLE);
            Spannable newString = (Spannable) textView.getText();

            if (pairs.size() > 0) {
                // apply some styles
                int tags = 0;
                // pairs and strings are filled together, so tags indexes the pattern that matches
                // each range.
                for (Point point : pairs) {
                    // apply to newString
                    int start = point.x;
                    int end = start + point.y;
                    if (strings.get(tags).equals("\\b"))
                        newString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                                start, end, 0);
                    if (strings.get(tags).equals("\\s"))
                        newString.setSpan(new StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (strings.get(tags).equals("\\S")) { // strikethrough and bold
                        newString.setSpan(new StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        newString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, 0);

                    }

                    tags++;
                }
            }
        } catch (Exception e) {
            // failed
        }
    }

}
