/*
 * Robolectric tests with native graphics that drive the exhibitor, place, convention-map and room
 * screens through their real activities, then check the Intents each screen sends on and what it
 * draws. List screens are narrowed with search(), and pick() taps the one remaining row and
 * returns the Intent it fired, which start() replays into the next activity before draining the
 * main looper. Map checks read markers through mapOf(), which waits for the fragment's
 * asynchronous map callback. Floor-plan checks compare bitmaps and locate the highlighted booth
 * with redBox(). Zoom is tested by feeding TouchImageView synthetic two-finger MotionEvents and
 * reading the X scale of its image matrix.
 */
package com.velvetor.rtxevent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Event;
import com.velvetor.rtxevent.model.Exhibitor;
import com.velvetor.rtxevent.utils.TouchImageView;
import com.velvetor.rtxevent.utils.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** J10-J12: exhibitors and their booths, places on the map and street view, convention maps, rooms. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExhibitorsMapsTest {

    @Before
    public void freshModel() {
        // DataModel is a static singleton that outlives each test's app start: build it anew.
        ((RTXevent) RuntimeEnvironment.getApplication()).getNewModel();
    }

    /**
     * Finds one exhibitor by booth number and another by name, opens the second one's detail
     * screen, and follows its show-booth button to the convention map, where the red highlight
     * must cover that exhibitor.
     */
    @Test
    public void exhibitorFoundByNameOrBoothOpensDetailThenItsBoothOnTheLayout() {
        ExhibitorListActivity list = Robolectric.setupActivity(ExhibitorListActivity.class);
        // A booth-number query leaves only the exhibitor at that booth.
        assertEquals("[Comic Cove]", rows(search(list, "202")));
        // A lower-case name fragment also matches; pick asserts that exactly one row is left
        // before tapping it.
        Intent toDetail = pick(list, search(list, "forge"));
        assertEquals("EX2", toDetail.getStringExtra(Constants.INTENT_EXHIBITOR_ID));

        ExhibitorDetailActivity detail = start(ExhibitorDetailActivity.class, toDetail);
        assertEquals("Pixel Forge", text(detail, R.id.name));
        assertEquals("Booth 102", text(detail, R.id.booth));
        detail.findViewById(R.id.showbooth).performClick();
        // The Intent fired by the show-booth click is replayed into a fresh ConventionMapActivity
        // so the map screen actually runs.
        ConventionMapActivity map = start(ConventionMapActivity.class, shadowOf(detail).getNextStartedActivity());
        // the booth drawn red on the layout is Pixel Forge's
        int[] red = redBox(shown(map));
        // redBox leaves right <= left when it finds no red pixel, so right > left means some booth
        // was drawn red.
        assertTrue("no booth highlighted", red[2] > red[0]);
        // The box centre is mapped back to an exhibitor; for a box {100, 40, 140, 60} the probe
        // point is (120, 50). assertSame requires the very object the index holds for "EX2", not
        // just an equal one.
        assertSame(DataModel.getInstance().getIndex().getExhibitor("EX2"),
                Utilities.getExhibitorFromTouch((red[0] + red[2]) / 2, (red[1] + red[3]) / 2));
    }

    /**
     * Opens the detail screen directly with the ID extra. For an exhibitor without a booth the
     * button is GONE, so it takes no space and cannot be tapped.
     */
    @Test
    public void exhibitorWithoutBoothOffersNoBooth() {
        ExhibitorDetailActivity detail = start(ExhibitorDetailActivity.class,
                new Intent().putExtra(Constants.INTENT_EXHIBITOR_ID, "EX6"));
        assertEquals("No Booth", text(detail, R.id.booth));
        assertEquals(View.GONE, detail.findViewById(R.id.showbooth).getVisibility());
    }

    /**
     * Narrows the place list to one entry, opens the map for it, and follows its info window
     * through StreetView to an outside street-view Intent.
     */
    @Test
    public void placeOpensTheMapOnItAndItsInfoWindowOpensStreetView() {
        PlacesListActivity places = Robolectric.setupActivity(PlacesListActivity.class);
        Intent toMap = pick(places, search(places, "taco"));
        assertEquals("L5", toMap.getStringExtra(Constants.INTENT_POI_ID));

        MapActivity activity = start(MapActivity.class, toMap);
        GoogleMap map = mapOf(activity);
        // the place, and the convention centre ("*") for bearings
        assertEquals("[Convention Center res" + R.drawable.rtx_map_icon + ", Taco Corner hue240.0]", markers(map).toString());
        // get() throws if no marker has this title, which fails the test.
        Marker taco = map.getMarkers().stream().filter(m -> m.getTitle().equals("Taco Corner")).findFirst().get();
        // An info window for the chosen place is already open without any tap on its marker.
        assertEquals("Taco Corner", text(map.getInfoWindowView(), R.id.poiname));

        // StreetView must fire an ACTION_VIEW Intent whose street-view URI starts with the place's
        // coordinates, then finish itself.
        map.clickInfoWindow(taco);
        StreetView street = start(StreetView.class, shadowOf(activity).getNextStartedActivity());
        Intent view = shadowOf(street).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The data string is passed as the message so a failed prefix check prints the actual URI.
        assertTrue(view.getDataString(), view.getDataString().startsWith("google.streetview:cbll=30.2671,-97.7421"));
        assertTrue(street.isFinishing());
    }

    /**
     * With an empty Intent every place gets a marker, some with their own drawable and the rest
     * with a hue. Two menu items switch the map type, and the screen stays up without Play
     * services.
     */
    @Test
    public void mapShowsEveryPlaceWithItsTypesIconSwitchesTypeAndRunsWithoutPlayServices() {
        MapActivity activity = start(MapActivity.class, new Intent());
        GoogleMap map = mapOf(activity);
        assertEquals("[Convention Center res" + R.drawable.rtx_map_icon + ", Corner Pharmacy hue210.0, "
                + "Downtown Station hue300.0, Fairmont Hotel res" + R.drawable.fairmont_map_icon
                + ", Garage East hue120.0, Hilton Hotel res" + R.drawable.hilton_map_icon
                + ", JW Hotel res" + R.drawable.jw_map_icon + ", Night Owl Bar hue0.0, Taco Corner hue240.0]",
                markers(map).toString());
        // No place was asked for, so no info window is open.
        assertNull(map.getInfoWindowView());
        shadowOf(activity).clickMenuItem(R.id.hybrid);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        shadowOf(activity).clickMenuItem(R.id.normal);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        // no Google Play services here: the location client fails and the map stays up
        assertFalse(activity.isFinishing());
    }

    /**
     * Checks the first floor plan and its pinch zoom, the image swaps behind the floor buttons,
     * and the menu entry that opens the room list.
     */
    @Test
    public void conventionMapSwitchesFloorPlansAndBoothLayoutAndZooms() {
        ConventionMapActivity activity = start(ConventionMapActivity.class, new Intent());
        assertTrue(shown(activity).sameAs(floorplan("austincc.png")));
        TouchImageView map = activity.findViewById(R.id.conventionmap);
        float fitted = scale(map);
        // Spreading the fingers from 180 to 300 px (a ratio of about 1.67) must raise the scale by
        // more than 20%.
        pinch(map, 180, 300);
        assertTrue(scale(map) > fitted * 1.2f);

        activity.findViewById(R.id.map2).performClick();
        assertTrue(shown(activity).sameAs(floorplan("hilton.png")));
        activity.findViewById(R.id.map4).performClick();
        // The fourth button shows the booth layout. The Intent named no exhibitor, so no booth may
        // be red.
        int[] red = redBox(shown(activity));
        assertFalse("no exhibitor asked for, none highlighted", red[2] > red[0]);
        activity.findViewById(R.id.map1).performClick();
        assertTrue(shown(activity).sameAs(floorplan("austincc.png")));
        // Returning to the first plan restores the fitted scale, so zoom does not carry across
        // image swaps.
        assertEquals(fitted, scale(map), 0.001f);

        shadowOf(activity).clickMenuItem(R.id.seeroomlist);
        assertEquals(RoomListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads AssetManager's private reference count before and after two image loads. An unchanged
     * count means every asset stream the loaders opened was closed again.
     */
    @Test
    public void loadedImagesLeaveNoAssetOpen() {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        int open = ReflectionHelpers.getField(assets, "mNumRefs");
        assertNotNull(floorplan("hilton.png"));
        assertNotNull(Utilities.getBitmapFromAsset(RuntimeEnvironment.getApplication(), "floorplans/jw.png", true));
        assertEquals(open, (int) ReflectionHelpers.getField(assets, "mNumRefs"));
    }

    /**
     * Finds a room by a lower-case name fragment and opens its schedule, whose header names the
     * room and whose list holds that room's one event.
     */
    @Test
    public void roomListOpensTheRoomsSchedule() {
        RoomListActivity rooms = Robolectric.setupActivity(RoomListActivity.class);
        Intent toSchedule = pick(rooms, search(rooms, "ballroom"));
        assertEquals("R6", toSchedule.getStringExtra(Constants.INTENT_ROOM_ID));

        ScheduleViewActivity schedule = start(ScheduleViewActivity.class, toSchedule);
        assertEquals("Grand Ballroom - Hilton, Level 6", text(schedule, R.id.friendname));
        ListView lv = schedule.getListView();
        assertEquals(1, lv.getCount());
        assertEquals("EVE1", ((Event) lv.getItemAtPosition(0)).ID);
    }

    /**
     * Runs every task queued on the paused main looper, so posted UI work finishes before
     * assertions read views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setClass changes the passed Intent in place and forces its target to cls. setup() takes the
     * activity through create, start and resume, and idle() then runs whatever those steps posted.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
        idle();
        return a;
    }

    /**
     * Typing into the search box sets off the screen's filtering, and idle() lets any work posted
     * by the text change finish before the ListView is returned.
     */
    private static ListView search(android.app.ListActivity list, String text) {
        ((EditText) list.findViewById(R.id.search_box)).setText(text);
        idle();
        return list.getListView();
    }

    /**
     * Casts every item to Exhibitor, so this only reads the exhibitor list.
     */
    private static String rows(ListView lv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) names.add(((Exhibitor) lv.getItemAtPosition(i)).name);
        return names.toString();
    }

    /** Taps the only row left and gives the Intent it sends. */
    private static Intent pick(Activity a, ListView lv) {
        assertEquals(1, lv.getCount());
        // Clicks the first child at position 0 with id 0. getNextStartedActivity then hands over,
        // and consumes, the Intent that the row's handler started.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Accepts an Activity or a View root, such as the map's info window, and searches it for the
     * id.
     */
    private static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * getMapAsync hands the map to a callback, so the one-element array lets the lambda store it.
     * The result stays null if idle() did not run the callback.
     */
    private static GoogleMap mapOf(MapActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    /** Sorted "title icon" of each marker; icon "res<drawable>" or "hue<degrees>". */
    private static List<String> markers(GoogleMap map) {
        List<String> all = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            BitmapDescriptor d = m.getIcon();
            // A non-zero resource ID selects the "res" form, otherwise the hue is printed, e.g.
            // "Taco Corner hue240.0". Natural-order sorting makes the list independent of the
            // order markers were added.
            all.add(m.getTitle() + (d.getResourceId() != 0 ? " res" + d.getResourceId() : " hue" + d.getHue()));
        }
        all.sort(null);
        return all;
    }

    private static Bitmap shown(ConventionMapActivity a) {
        // Works only while the view holds a BitmapDrawable.
        return ((BitmapDrawable) ((TouchImageView) a.findViewById(R.id.conventionmap)).getDrawable()).getBitmap();
    }

    private static Bitmap floorplan(String name) {
        // Loads the image with the app's own loader, so sameAs can compare it pixel for pixel with
        // what the screen shows.
        return Utilities.getImageFromFile(name, RuntimeEnvironment.getApplication(), "floorplans");
    }

    /** Bounding box {left, top, right, bottom} of the pure red pixels; empty when right <= left. */
    private static int[] redBox(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        // The box starts as {w, h, 0, 0}, so it stays empty (right <= left) when no red pixel
        // turns up.
        int[] px = new int[w * h], box = {w, h, 0, 0};
        b.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            // Only exact opaque red (0xFFFF0000) counts, so blended edge pixels are left out.
            if (px[i] != Color.RED) continue;
            // A flat index i becomes x = i % w and y = i / w; with w = 500, i = 1203 gives (203,
            // 2).
            box[0] = Math.min(box[0], i % w); box[1] = Math.min(box[1], i / w);
            box[2] = Math.max(box[2], i % w); box[3] = Math.max(box[3], i / w);
        }
        return box;
    }

    private static float scale(TouchImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        // Only the X scale is read, with the zoom taken to be uniform.
        return m[Matrix.MSCALE_X];
    }

    /** Two fingers on the view's middle row spread from {@code from} to {@code to} pixels apart. */
    private static void pinch(View v, int from, int to) {
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        // Putting pointer index 1 into the action's index bits makes POINTER_DOWN and POINTER_UP
        // refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        v.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, cx, cy, from));
        v.dispatchTouchEvent(touch(0, MotionEvent.ACTION_POINTER_DOWN | second, cx, cy, from));
        for (int s = 1; s <= 4; s++)
            v.dispatchTouchEvent(touch(20 * s, MotionEvent.ACTION_MOVE, cx, cy, from + (to - from) * s / 4f));
        v.dispatchTouchEvent(touch(100, MotionEvent.ACTION_POINTER_UP | second, cx, cy, to));
        v.dispatchTouchEvent(touch(100, MotionEvent.ACTION_UP, cx, cy, to));
    }

    /** A finger at (cx - span/2, cy) and, but for DOWN and UP, a second at (cx + span/2, cy). */
    private static MotionEvent touch(long t, int action, float cx, float cy, float span) {
        // DOWN and UP carry only the first finger; every other action carries both.
        int n = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = cx + (i == 0 ? -span : span) / 2f;
            at[i].y = cy;
            // Pressure and size are set to 1 so the contacts are not zero.
            at[i].pressure = at[i].size = 1;
        }
        // A down time of 0 on every event ties them into one gesture. The ID array always has two
        // entries, but only the first n are read.
        return MotionEvent.obtain(0, t, action, n, new int[] {0, 1}, at, 0, 1, 1, 0, 0, 0, 0);
    }
}
