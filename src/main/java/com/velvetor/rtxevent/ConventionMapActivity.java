/*
 * Shows convention floor plans in a zoomable TouchImageView, with a row of text buttons that
 * switch between bundled floor-plan images and a booth drawing built by Utilities.drawAllBooths
 * for the exhibitor passed in the launching intent. onCreate reads that intent, styles the buttons
 * through setupButton and fixButtons, and picks the first image; changeMap later swaps images and
 * re-highlights the chosen button. A touch listener turns short, motionless taps into bitmap
 * coordinates and looks up the exhibitor under them. A separate set of helpers, processLayout with
 * findEdge, round, eliminate and colorMatch, scans a colour-coded layout bitmap and writes booth
 * rectangles to booth.txt, sharing the boothFound array as scan state.
 */
package com.velvetor.rtxevent;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Exhibitor;
import com.velvetor.rtxevent.utils.AssetsReader;
import com.velvetor.rtxevent.utils.BaseActivity;
import com.velvetor.rtxevent.utils.TouchImageView;
import com.velvetor.rtxevent.utils.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;

public class ConventionMapActivity extends BaseActivity {

    private TouchImageView map;
    private Exhibitor ex;
    private int mapShowing;
    private boolean isConventionFloor;
    private boolean screenTapped;
    private long startTouch;
    private long endTouch;

    /**
     * With r below 20, the keys used by processLayout run at most to 19*100+255 = 2155, which fits
     * inside this array.
     */
    private Bitmap testBitmap;

    // Marks booth keys already found while processing a layout

    boolean[] boothFound = new boolean[5000];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppThemestart);
        ActionBar myActionBar;
        myActionBar = getActionBar();
        mapShowing = 0;
        myActionBar.setDisplayHomeAsUpEnabled(true);
        Utilities.formatActionBar(this, "Convention Maps");

        setContentView(R.layout.conventionmap);

        // Looks up the exhibitor whose booths are drawn when the floor image is shown; the id
        // comes from the launching intent.
        ex = DataModel.getInstance().getIndex().getExhibitor(getIntent().getStringExtra(Constants.INTENT_EXHIBITOR_ID));
        // This intent flag decides whether the activity opens on the drawn booth layout (true) or
        // the convention-centre plan (false, also the default when the extra is absent).
        isConventionFloor = getIntent().getBooleanExtra(Constants.INTENT_EXHIBITOR_LAYOUT_BITMAP, false);

        setupButton();
        RelativeLayout buttonBox = findViewById(R.id.buttonbox);
        buttonBox.setVisibility(View.VISIBLE);
        setShowingMapButton(0);
        mapShowing = 0;
        fixButtons(0);
        // The view can only be looked up after setContentView has inflated the layout.
        map = findViewById(R.id.conventionmap);
        if( !isConventionFloor ){
            map.setImageBitmap(Utilities.getImageFromFile("austincc.png", this, "floorplans"));
            exhibitHallButtonVisible(true);
        } else {
            map.setMinZoomLevel(1);
            map.setZoom(1);
            map.setImageBitmap(Utilities.drawAllBooths(this, ex, true));
        }

        //This is the max zoom level for the static images
        map.setMaxZoom(5f);

        map.setOnTouchListener(handleTouch);
    }

    /**
     * Maps the tapped button to an index (map1 to 0, through map5 to 4), loads the matching image,
     * resets the zoom and re-highlights the buttons.
     */
    public void changeMap (View v) {

        if( v.getId() == R.id.map1 ) { this.mapShowing = 0; }
        if( v.getId() == R.id.map2 ) { this.mapShowing = 1; }
        if( v.getId() == R.id.map3 ) { this.mapShowing = 2; }
        if( v.getId() == R.id.map4 ) { this.mapShowing = 3; }
        if( v.getId() == R.id.map5 ) { this.mapShowing = 4; }

        exhibitHallButtonVisible(false);

        map.setMinZoomLevel(1);
        // Index 4 matches no case here, so tapping map5 leaves the current image in place while
        // the zoom and button highlight still change.
        switch (this.mapShowing) {
            case 0:
                map.setImageBitmap(Utilities.getImageFromFile("austincc.png", this, "floorplans"));
                break;
            case 1:
                map.setImageBitmap(Utilities.getImageFromFile("hilton.png", this, "floorplans"));
                break;
            case 2:
                map.setImageBitmap(Utilities.getImageFromFile("security.png", this, "floorplans"));
                break;
            case 3:
                map.setImageBitmap(Utilities.drawAllBooths(this, ex, true ));
                break;
            case 100:
                map.setImageBitmap(Utilities.getImageFromFile("jw.png", this, "floorplans"));
                break;
            case 200:
                map.setImageBitmap(Utilities.getImageFromFile("fairmont.png", this, "floorplans"));
                break;
        }
        if( mapShowing == 0 ){
            exhibitHallButtonVisible(true);
        }
        map.resetZoom();
        fixButtons(mapShowing);
    }

    /**
     * Highlights button number buttonNum among map1 to map5 in black at full opacity and shows the
     * rest in white at 0.8 opacity; for example, 3 highlights map4.
     */
    private void fixButtons(int buttonNum){
        TextView mapButton;
        Typeface customFont = Typeface.createFromAsset(getAssets(), Constants.FONT_NAME);

        for (int i = 0; i < 5; i++) {
            String tagName = String.format("map%d", (i+1) );
            // Button ids are resolved by name at run time, so the layout must define views with
            // ids map1 through map5 or findViewById returns null here.
            mapButton = findViewById(this.getResources().getIdentifier(tagName, "id", this.getPackageName()));
            mapButton.setTypeface(customFont);
            if( i == buttonNum ){
                mapButton.setTextColor(Color.BLACK);
                mapButton.setAlpha(1.0f);
            } else {
                mapButton.setTextColor(Color.WHITE);
                mapButton.setAlpha(0.8f);
            }
        }

    }

    private void setShowingMapButton(int buttonNum){
        // The index is zero-based while the ids start at 1, so 0 resolves to map1.
        String tagName = String.format("map%d", (buttonNum+1 ) );
        TextView mapButton = findViewById(this.getResources().getIdentifier(tagName, "id", this.getPackageName()));
        if( buttonNum < 4 ){
            mapButton.setTextColor(Color.WHITE);
        } else {
            mapButton.setTextColor(Color.WHITE);
        }
     }

    /**
     * Gives each button map1 to mapN a background drawable from assets, where N is the number of
     * comma-separated entries in Constants.mapNames.
     */
    private void setButtonImage(){
        String[] values = Constants.mapNames.split(",");
        int count = values.length;
        for( int i = 1; i < count + 1; i ++ ){
            String tagName = String.format("map%d", i);
            TextView mapButton = findViewById(this.getResources().getIdentifier(tagName, "id", this.getPackageName()));
            String fileName = "button_1";
            // Buttons 1 and 5 keep the default button_1, 3 and 6 share button_3, so with five
            // names button 5 gets button_1.
            switch( i ){
                case 2: fileName = "button_2"; break;
                case 3:
                case 6: fileName = "button_3"; break;
                case 4: fileName = "button_4"; break;
            }
            Drawable d = AssetsReader.getDrawableFromAssets(this, fileName);
            mapButton.setBackgroundDrawable(d);
            mapButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animationOut();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            animationOut();
            return true;
        }

        if (item.getItemId() == R.id.seeroomlist) {
            Intent intent = new Intent(this, RoomListActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.conventionmapmenu, menu);
        if( isConventionFloor ){
            MenuItem mi = menu.findItem(R.id.seeroomlist);
            mi.setVisible(false);
        }
        return true;
    }

    private void setupButton(){
        String[] values = Constants.mapNames.split(",");
        TextView mapButton;

        // Set the custom font on the labels of the map buttons.

        Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/Gotham-Black.otf");

        // Only the first four buttons receive labels; each starts at size 12 and is enlarged to 17
        // when its index is within Constants.numMapsToShow, which also requires mapNames to hold
        // at least that many entries.
        for( int i = 0; i < 4; i++ ){
            String tagName = String.format("map%d", (i+1) );
            mapButton = findViewById(this.getResources().getIdentifier(tagName, "id", this.getPackageName()));
            mapButton.setTextSize(12.0f);
            if( i <= Constants.numMapsToShow ){
                mapButton.setText(values[i]);
                mapButton.setTypeface(customFont);
                mapButton.setTextSize(17.0f);
            }
        }
        setButtonImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Slides the new screen in from the left and the current one out to the right; it is called
     * after finish or super.onBackPressed so the transition applies to the closing activity.
     */
    private void animationOut() {
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    /**
     * The opposite direction to animationOut, for screens entering from the right.
     */
    private void slideAnimation() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    //////////// extract booth rectangles from a layout bitmap into booth.txt //////////////////////////////////


    private void processLayout(Bitmap bitmap) {
        // The key frame is a pair of pure-blue marker pixels whose spacing sets the scale used to
        // convert pixel positions into layout units.
        int keyFrameStart;
        boolean inKeyFrame;
        float keyFrameSize;

        keyFrameSize = 1.0f;
        keyFrameStart = 0;
        inKeyFrame = false;

        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();

        // The scan reads from a copy drawn onto a new bitmap of the same size and config, leaving
        // the source bitmap untouched.
        Bitmap tempBitmap = Bitmap.createBitmap(imageWidth, imageHeight, bitmap.getConfig());
        Canvas tempCanvas = new Canvas(tempBitmap);
        Paint p = new Paint();
        tempCanvas.drawBitmap(bitmap, 0, 0, p);

        int boothCount = 0;

        // Clears marks from any earlier run so every booth key is treated as new on this scan.
        for (int i = 0; i < boothFound.length; i++) {
            boothFound[i] = false;
        }

        HashMap<String, BOOTH> boothList = new HashMap<>();

        for (int y = 0; y < imageHeight; y++) {
            for (int x = 0; x < imageWidth; x++) {
                int pixel = tempBitmap.getPixel(x, y);
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);

                // Find a booth
                if (g == 255 && r < 20) {
                    // Booth pixels encode their id in red and blue; for example, r=3 and b=45 give
                    // key 345, which also becomes the booth label.
                    int key = r * 100 + b;

                    // If we already know about booth, its not the center of a new booth
                    if (boothFound[key])
                        continue;

                    // The scan runs row by row, so the first pixel of a key to be found is the
                    // leftmost one on that booth's topmost row; the four edge searches start from
                    // there.
                    boothCount++;

                    Point right = findEdge(tempBitmap, x, y, 1, 0, pixel);
                    Point left = findEdge(tempBitmap, x, y, -1, 0, pixel);
                    Point top = findEdge(tempBitmap, x, y, 0, -1, pixel);
                    Point bottom = findEdge(tempBitmap, x, y, 0, 1, pixel);

                    String curBooth = "" + boothCount;


                    BOOTH booth = new BOOTH();
                    // The rectangle combines the left edge's x with the top edge's y, and the
                    // right edge's x with the bottom edge's y.
                    booth.topLeft = new Point(left.x, top.y);
                    booth.bottomRight = new Point(right.x, bottom.y);
                    // Booths are stored under their discovery order "1", "2", ..., which the
                    // output loop relies on to walk them in sequence.
                    boothList.put(curBooth, booth);
                    booth.boothLabel = "" + key;
                    boothFound[key] = true;
                }

                // Look for key frame on this row
                // Keyframes are marked by pure blue pixels
                if (b == 255 && r + g == 0) {
                    if (inKeyFrame) {
                        // The subtraction and division are done in integers before the result is
                        // stored as a float; markers at x=100 and x=301 give 201/2 = 100, so the
                        // size is 100.0. inKeyFrame is not reset between rows, so a pair can span
                        // rows.
                        keyFrameSize = (x - keyFrameStart) / 2;
                        System.out.println("KeyFrameSize = " + keyFrameSize);
                        inKeyFrame = false;
                    } else {
                        // Start of a new key frame
                        keyFrameStart = x;
                        inKeyFrame = true;
                    }
                }
            }
        }

        System.out.println("done");
        String boothText = "";
        String separator = "";
        for (int i = 1; i <= boothCount; i++) {
            BOOTH booth = boothList.get("" + i);
            // Each line has the form B<label>|<label>|x,y|w,h, with position and size divided by
            // keyFrameSize and rounded to two places, and lines separated by CRLF.
            boothText = boothText + separator + String.format(Locale.US,"B%s|%s|",booth.boothLabel, booth.boothLabel);
            if (booth.bottomRight == null) {
                System.out.println("BOOTH #" + i + " error - could not find bottom right " + booth.topLeft.x / keyFrameSize + " : " + booth.topLeft.y / keyFrameSize);
                boothText = boothText + "0,0|0,0";
            } else {
                boothText = boothText + round(booth.topLeft.x / keyFrameSize, 2) + "," +
                        round(booth.topLeft.y / keyFrameSize, 2) + "|" +
                        round((booth.bottomRight.x - booth.topLeft.x) / keyFrameSize, 2) + "," +
                        round((booth.bottomRight.y - booth.topLeft.y) / keyFrameSize, 2);
            }
            separator = "\r\n";

        }
        // The output goes to the app's private files directory; any exception during the write is
        // caught and nothing is reported.
        String fn = this.getFilesDir().getPath() + "/booth.txt";
        File file = new File(fn);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(boothText.getBytes());
            fos.close();
        } catch (Exception e) {

        }
    }

    /**
     * Holds one booth's rectangle and label; processLayout sets only topLeft, bottomRight and
     * boothLabel.
     */
    private class BOOTH
    {
        public Point topLeft;
        public Point topRight;
        public Point bottomLeft;
        public Point bottomRight;
        public String boothLabel;
        public int width;
        public int height;
    }

    /**
     * Walks from (x, y) one pixel at a time in direction (dx, dy) for up to 2999 steps and returns
     * the first pixel that differs from the booth colour, is not near-white, and differs from the
     * pixel at (0, 0), which is taken as background. If the image border is reached or the step
     * limit runs out first, the point stays at (0, 0).
     */
    private Point findEdge(Bitmap bitmap, int x, int y, int dx, int dy, int color) {
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        Point p = new Point(0, 0);

        int firstColor = bitmap.getPixel(0, 0);

        int steps = 1, curX, curY;

        while (steps < 3000) {
            curX = x + dx*steps;
            curY = y + dy*steps;
            if (curX >= imageWidth) {
                System.out.println("BOOTH # - could not find right edge");
                // TODO : add error handling
                break;
            }
            if (curY >= imageHeight) {
                System.out.println("BOOTH # - could not find bottom edge");
                // TODO : add error handling
                break;
            }

            if (curX < 0) {
                System.out.println("BOOTH # - could not find left edge");
                // TODO : add error handling
                break;
            }
            if (curY < 0) {
                System.out.println("BOOTH # - could not find top edge");
                // TODO : add error handling
                break;
            }

            int pixel = bitmap.getPixel(curX, curY);
            int r = Color.red(pixel);
            int g = Color.green(pixel);
            int b = Color.blue(pixel);

            if (pixel != color &&
                    ( r <= 240 || g <= 240 || b <= 240) &&
                    pixel != firstColor) {
                p.x = curX;
                p.y = curY;
                break;
            }
            steps++;

        }

        return p;
    }

    /**
     * Repaints every pixel matching color in the window from x-5 to x+9 and y-5 to y+9 with dark
     * grey (10,10,10). The whole window must lie inside the bitmap, since getPixel throws for
     * coordinates outside it.
     */
    private void eliminate (int x, int y, Bitmap bitmap, int color) {
        for (int tx = x - 5; tx < x + 10; tx++) {
            for (int ty = y - 5; ty < y + 10; ty++) {
                if (colorMatch(color, bitmap.getPixel(tx, ty))) {
                    bitmap.setPixel(tx, ty, Color.rgb(10,10,10));
                }
            }
        }
    }

    /**
     * Compares only the red, green and blue channels, so two colours that differ only in alpha
     * count as a match.
     */
    private boolean colorMatch (int color1, int color2) {
        int r1 = Color.red(color1);
        int r2 = Color.red(color2);
        int b1 = Color.blue(color1);
        int b2 = Color.blue(color2);
        int g1 = Color.green(color1);
        int g2 = Color.green(color2);
        return (r1 == r2 && g1 == g2 && b1 == b2);
    }

    /**
     * Scales by 10^places, rounds to the nearest whole number and scales back; for example,
     * 12.3456 with 2 places gives 1234.56, which rounds to 1235 and returns 12.35.
     */
    private static double round(double value, int places) {
        double multiplier = (int) Math.pow(10, places);
        return Math.round(value * multiplier) / multiplier;
    }

    /////////////////////////////////////////////////////////////////////////////////

    private void exhibitHallButtonVisible (boolean visible){
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Handle screen taps and booth tracking
    /////////////////////////////////////////////////////////////////////////////////

    private View.OnTouchListener handleTouch = new View.OnTouchListener() {
        // Scroll offsets are added so that x and y are in the view's scrolled content space before
        // being mapped to bitmap coordinates. The listener returns true for every event, so it
        // consumes them all.
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int sx = v.getScrollX();
            int sy = v.getScrollY();
            int tx;
            int ty;
            x += sx;
            y += sy;
            event.getPointerCount();
            // getAction is compared without masking, so secondary-pointer down and up events in a
            // multi-touch gesture match none of these cases.
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    Log.i("TAG", "touched down");
                    startTouch = event.getEventTime();
                    screenTapped = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.i("TAG", "moving: (" + x + ", " + y + ")");
                    // Any move event between down and up cancels the tap, so a drag or pan never
                    // triggers a booth lookup.
                    screenTapped = false;
                    break;
                case MotionEvent.ACTION_UP:
                    Log.i("TAG", "touched up");
                    endTouch = event.getEventTime();
                    // A tap counts only when no move occurred and the press lasted more than 80 ms
                    // between the down and up event times.
                    if (screenTapped && (endTouch - startTouch) > 80) {
                        System.out.println("MOTION: UP" + (endTouch - startTouch));
                        Log.i("TAG", "MOTION: UP - Tapped " + x + ":" + y);
                        // Converts the touch point from view coordinates into pixel coordinates on
                        // the displayed bitmap, so the booth lookup is independent of the current
                        // zoom and pan.
                        PointF p = ((TouchImageView) v).transformCoordTouchToBitmap(x, y, false);

                        tx = (int) p.x;
                        ty = (int) p.y;
                        // This local exhibitor shadows the field of the same name, so the lookup
                        // result does not replace the exhibitor whose booths are drawn.
                        Exhibitor ex = Utilities.getExhibitorFromTouch(tx, ty);

                        if (ex != null) {
                            System.out.println("MOTION: Ex " + ex.name);
                        } else {
                            System.out.println("MOTION: outside Booth");
                        }
                    }
                    break;
            }
            return true;
        }
    };
}
