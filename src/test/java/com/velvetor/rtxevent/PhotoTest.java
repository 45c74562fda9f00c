/*
 * Drives the photo screens end to end under Robolectric with native graphics: a picked,
 * EXIF-rotated JPEG goes through the upload button into a storage directory, and the album grid,
 * thumbnail grid and full-size viewer are then checked against what landed there. setUp starts the
 * backend, empties the photo folders and moves the convention start so that now falls in day 2,
 * and each test adjusts that start time as it needs. The pick, jpeg, rows, shown and touch helpers
 * stand in for the user and read back what each screen draws. The last tests call the storage
 * upload and download helpers directly, through their callbacks.
 */
package com.velvetor.rtxevent;

import static com.velvetor.rtxevent.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import com.velvetor.rtxevent.model.Config;
import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import stubserver.BackendServer;

/** J18 photo albums, upload, thumbnails and viewer; J21 the storage upload helper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {
    /**
     * Eight three-hour blocks, looked up by hour of day divided by 3; hour 14 gives index 4,
     * "Noon-3PM".
     */
    private static final String[] BLOCKS = "12AM-3AM/3AM-6AM/6AM-9AM/9AM-Noon/Noon-3PM/3PM-6PM/6PM-9PM/9PM-12AM".split("/");
    /**
     * The storage root comes from the rtx.storage.dir property, or target/storage if it is unset;
     * the tests look for uploaded photos and config files under this bucket folder.
     */
    private final File bucket = new File(System.getProperty("rtx.storage.dir", "target/storage"), Constants.RTX_FCM_BUCKET_NAME);
    private Context app;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        BackendServer.reset();
        app = RuntimeEnvironment.getApplication();
        for (String dir : new String[]{"full", "thumb"})
            for (File f : Optional.ofNullable(new File(bucket, "photos/" + dir).listFiles()).orElse(new File[0])) f.delete();
        // The extra 60 seconds keep now a full minute past the one-day mark, so the day stays 2
        // for the length of the test.
        startOfRTX(System.currentTimeMillis() / 1000 - 86400 - 60); // now is in day 2
    }

    @Test
    public void uploadedPhotoLandsInBucketAndBackendAndShowsInItsAlbum() throws Exception {
        PhotoAlbumActivity a = Robolectric.setupActivity(PhotoAlbumActivity.class);
        pick(a, Color.RED);
        // Built from the same time-zone-adjusted hour the app groups by, so the expected label
        // matches the block the upload falls in.
        String block = BLOCKS[Utilities.getCurrentCalendarAdjustedforTimeZone().get(Calendar.HOUR_OF_DAY) / 3];
        // The upload runs asynchronously, so the rows are polled until they match.
        waitFor(() -> rows(a).equals(List.of(Utilities.getMonthDayFromDay(2, true), block + " 1 Photo")));
        String[] names = new File(bucket, "photos/full").list();
        assertArrayEquals(names, new File(bucket, "photos/thumb").list());
        assertEquals(150, BitmapFactory.decodeFile(bucket + "/photos/full/" + names[0]).getWidth()); // upright
        // The thumbnail is stored under the same name as the full image, and 92 px is the width it
        // is expected to have.
        assertEquals(92, BitmapFactory.decodeFile(bucket + "/photos/thumb/" + names[0]).getWidth());
    }

    @Test
    public void albumOpensThumbnailsAndViewerSwipesAndZooms() throws Exception {
        PhotoAlbumActivity a = Robolectric.setupActivity(PhotoAlbumActivity.class);
        pick(a, Color.RED);
        waitFor(() -> rows(a).size() == 2);
        pick(a, Color.BLUE);
        waitFor(() -> rows(a).get(1).endsWith(" 2 Photos"));

        // Row 0 is the day header, so row 1 holds the block album, and albumday0 is its first
        // slot.
        row(a, 1).findViewById(R.id.albumday0).performClick();
        // The intent the album started is replayed by hand, because Robolectric records started
        // activities but does not launch them.
        Activity list = Robolectric.buildActivity(PhotoListViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        GridView grid = list.findViewById(R.id.gridview1);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Position 0 is asked for first, as a grid draws it, before position 1 is polled.
        grid.getAdapter().getView(0, null, grid);
        // Each getView with a null convertView builds a fresh view, so the poll sees the thumbnail
        // once it has loaded.
        waitFor(() -> shown((ImageView) grid.getAdapter().getView(1, null, grid)) != null);
        assertEquals(92, shown((ImageView) grid.getAdapter().getView(1, null, grid)).getWidth());

        // Clicks position 1 with no view and id 0, so the viewer should open on the second photo.
        grid.performItemClick(null, 1, 0);
        Activity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ImageView image = viewer.findViewById(R.id.image);
        TextView number = viewer.findViewById(R.id.imagenumber);
        waitFor(() -> isColour(shown(image), Color.BLUE));
        assertEquals("2 of 2", number.getText().toString());
        // The viewer shows the full-size image, 150 wide after the upright rotation, not the
        // 92-wide thumbnail.
        assertEquals(150, shown(image).getWidth());

        // a left swipe wraps from the last photo to the first
        touch(image, 1000, MotionEvent.ACTION_DOWN, 300, 400);
        touch(image, 1030, MotionEvent.ACTION_MOVE, 200, 400);
        touch(image, 1060, MotionEvent.ACTION_MOVE, 100, 400);
        touch(image, 1090, MotionEvent.ACTION_UP, 50, 400);
        waitFor(() -> isColour(shown(image), Color.RED));
        assertEquals("1 of 2", number.getText().toString());

        // a pinch that doubles the fingers' span (700 to 1400 px) doubles the zoom
        float before = scale(image);
        // These events have times from 2000 to 2030 and so share a down time of 2000, which keeps
        // the pinch apart from the swipe.
        touch(image, 2000, MotionEvent.ACTION_DOWN, 0, 400);
        // Pointer index 1 shifted into the action makes the second finger go down at x 600; the
        // span is then 600, and the two moves stretch it to 700 and then 1400.
        touch(image, 2010, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 400, 600, 400);
        touch(image, 2020, MotionEvent.ACTION_MOVE, -50, 400, 650, 400);
        touch(image, 2030, MotionEvent.ACTION_MOVE, -400, 400, 1000, 400);
        // Allows a 10% margin around double the starting scale.
        assertEquals(2 * before, scale(image), 0.1 * before);
    }

    @Test
    public void albumsGroupByDayAndBlockAndFriendsPhotosShowUnderTheirName() throws Exception {
        // photos other devices uploaded: day, block, name, device code
        String[][] photos = {{"2", "4", "a.jpg", "OTHR"}, {"1", "7", "b.jpg", "OTHR"}, {"2", "0", "c.jpg", "FRND"}, {"2", "4", "d.jpg", "FRND"}};
        // Each photo needs a thumbnail file and a database entry for its row to show.
        for (String[] p : photos) {
            jpeg(new File(bucket, "photos/thumb/" + p[2]), Color.GREEN);
            new URLManager(app).insertNewImage(p[0], p[1], p[2], p[3]);
        }
        // Registering FRND as a friend named Bob makes c.jpg and d.jpg appear again under Friends'
        // Photos.
        new MessageKeeper(app).addFriend("FRND", "Bob", "");
        PhotoAlbumActivity a = Robolectric.setupActivity(PhotoAlbumActivity.class);
        waitFor(() -> rows(a).size() == 6);
        // The trace runs: day 1 has b.jpg in block 7; day 2 has c.jpg in block 0, and a.jpg plus
        // d.jpg in block 4; Bob has c.jpg and d.jpg. Friends' photos are therefore counted in
        // their day albums as well.
        assertEquals(List.of(Utilities.getMonthDayFromDay(1, true), "9PM-12AM 1 Photo",
                Utilities.getMonthDayFromDay(2, true), "12AM-3AM 1 Photo|Noon-3PM 2 Photos",
                "Friends' Photos", "Bob 2 Photos"), rows(a));

        // each album opens its own thumbnails, whichever row was drawn last
        View day = row(a, 3), friend = row(a, 5);
        // Row 3 holds day 2's albums; slot 1 is Noon-3PM with its two photos, and it is clicked
        // after row 5 was built.
        day.findViewById(R.id.albumday1).performClick();
        // The default of true means the check fails unless the extra is present and false.
        assertFalse(opensThumbnails(a, 2).getBooleanExtra(Constants.INTENT_SHOW_FRIEND_PHOTO, true));
        friend.findViewById(R.id.albumday0).performClick();
        // The default of false means this passes only when the friend album sets the extra to
        // true.
        assertTrue(opensThumbnails(a, 2).getBooleanExtra(Constants.INTENT_SHOW_FRIEND_PHOTO, false));
    }

    /** A closed grid or viewer no longer takes the lists and photos that a later one gets. */
    @Test
    public void closedPhotoScreensLetBroadcastsGo() throws Exception {
        // The bucket string is passed as it stands; both grids are opened with the same intent.
        Intent open = new Intent(app, PhotoListViewActivity.class).putExtra(Constants.INTENT_BUCKET_NAME, "**-2-4-0");
        // The grid is read only after destroy, so its adapter is whatever it held when it closed.
        GridView closed = Robolectric.buildActivity(PhotoListViewActivity.class, open).setup().destroy().get().findViewById(R.id.gridview1);
        Object shown = closed.getAdapter();
        GridView grid = Robolectric.buildActivity(PhotoListViewActivity.class, open).setup().get().findViewById(R.id.gridview1);
        waitFor(() -> grid.getAdapter() != null);
        // The new grid's list must not have reached the destroyed one.
        assertSame(shown, closed.getAdapter());

        Intent view = new Intent(app, PhotoViewerActivity.class).putStringArrayListExtra(Constants.INTENT_IMAGE_LIST, new ArrayList<>(List.of("late.jpg")));
        ImageView gone = Robolectric.buildActivity(PhotoViewerActivity.class, view).setup().destroy().get().findViewById(R.id.image);
        // The file is written only after the first viewer is destroyed, so any bitmap that viewer
        // showed would have to come from a load that finished after it closed.
        jpeg(new File(bucket, "photos/full/late.jpg"), Color.RED); // the photo lands after the first viewer closed
        ImageView image = Robolectric.buildActivity(PhotoViewerActivity.class, view).setup().get().findViewById(R.id.image);
        waitFor(() -> isColour(shown(image), Color.RED));
        assertNull(shown(gone));
    }

    /**
     * Takes the next started intent, so each call uses up one click's launch; it waits for count
     * thumbnails and returns the intent so the caller can check its extras.
     */
    private static Intent opensThumbnails(Activity a, int count) {
        Intent open = shadowOf(a).getNextStartedActivity();
        GridView grid = Robolectric.buildActivity(PhotoListViewActivity.class, open).setup().get().findViewById(R.id.gridview1);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        return open;
    }

    @Test
    public void outsideTheConventionThereIsNoUpload() {
        startOfRTX(System.currentTimeMillis() / 1000 + 86400);
        PhotoAlbumActivity a = Robolectric.setupActivity(PhotoAlbumActivity.class);
        assertEquals(View.GONE, a.findViewById(R.id.upload).getVisibility());
        assertEquals("Photos can be uploaded during RTX", ((TextView) a.findViewById(R.id.topmessage)).getText().toString());
    }

    @Test
    public void downloadRequestedAgainWhileRunningStartsNoSecondChain() {
        int[] files = {0}, runs = {0};
        TestFCMStorage helper = new TestFCMStorage(app, Constants.RTX_FCM_BUCKET_NAME) {
            @Override public void onFileDownloaded(String phase, boolean ok) { files[0]++; }
            @Override public void onConfigFilesDownloaded(String message, boolean ok) { runs[0]++; }
        };
        helper.downloadRequiredFiles();
        helper.downloadRequiredFiles();
        waitFor(() -> runs[0] > 0);
        // Compares against the number of names in the comma-separated CONFIG_FILES list.
        assertArrayEquals(new int[]{Constants.CONFIG_FILES.split(",").length, 1}, new int[]{files[0], runs[0]});
    }

    @Test
    public void failedUploadKeepsTheLocalPhoto() throws Exception {
        // A local photo file that must still exist after the upload fails.
        File local = jpeg(new File(app.getFilesDir(), "full"), Color.RED);
        File blocked = new File(bucket, "photos/full/lost.jpg");
        // A directory at the object's path stops the upload from writing a file there, which
        // forces the failure.
        assertTrue(blocked.mkdirs()); // the object cannot be written
        // null means the completion callback has not run yet.
        Boolean[] allUploaded = {null};
        new UploadFireBase(app, Constants.RTX_FCM_BUCKET_NAME) {
            @Override public void onFileListUploadComplete(boolean ok, String imageName) { allUploaded[0] = ok; }
        }.uploadListOfFiles(List.of(local.getPath()), "lost.jpg");
        waitFor(() -> allUploaded[0] != null);
        // Removes the blocking directory again so that it does not affect later tests.
        blocked.delete();
        assertFalse(allUploaded[0]);
        assertTrue(local.isFile());
    }

    @Test
    public void uploadAllFilesPutsTheBundledConfigFilesInTheBucket() throws Exception {
        String[] names = Constants.CONFIG_FILES.split(",");
        for (String n : names) new File(bucket, "configfiles/" + n).delete();
        new TestFCMStorage(app, Constants.RTX_FCM_BUCKET_NAME).uploadAllFiles();
        waitFor(() -> Arrays.stream(names).allMatch(n -> new File(bucket, "configfiles/" + n).isFile()));
        // Each uploaded file must match the bundled asset byte for byte.
        for (String n : names)
            assertArrayEquals(n, app.getAssets().open("configfiles/" + n).readAllBytes(), Files.readAllBytes(new File(bucket, "configfiles/" + n).toPath()));
    }

    /**
     * Changes the StartOfRTX config in place in the shared model, which the app's later reads of
     * the start time then see.
     */
    private void startOfRTX(long seconds) {
        for (Config c : DataModel.getInstance().configs)
            if (c.ID.equals("StartOfRTX")) c.valueLong = seconds;
    }

    /** The user taps upload and picks a photo of one colour, 200x150 as stored, taken upright (EXIF: rotate 90). */
    private void pick(Activity a, int colour) throws Exception {
        // The picked file holds a 200x150 image; an orientation value of 6 is what should make the
        // stored image upright and 150 wide.
        File f = jpeg(new File(app.getCacheDir(), "picked.jpg"), colour);
        android.media.ExifInterface exif = new android.media.ExifInterface(f.getPath());
        exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        a.findViewById(R.id.upload).performClick();
        // Takes the picker intent the upload button started for a result, then feeds back the
        // file's Uri as the picker's answer.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /**
     * Writes a solid-colour 200x150 JPEG at quality 90 and creates any missing parent folders.
     */
    private static File jpeg(File f, int colour) throws IOException {
        Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 90, o); }
        return f;
    }

    /**
     * Builds a new view for position i each time, with no recycled view.
     */
    private static View row(Activity a, int i) {
        GridView grid = a.findViewById(R.id.gridview1);
        return grid.getAdapter().getView(i, null, grid);
    }

    /** Each row as shown: a header's title, or its albums' "label count" joined by "|". */
    private static List<String> rows(Activity a) {
        List<String> out = new ArrayList<>();
        ListAdapter ad = ((GridView) a.findViewById(R.id.gridview1)).getAdapter();
        // While the adapter is still null the list stays empty, so a waitFor can poll before the
        // grid is set up.
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            View v = row(a, i);
            if (v.getId() == R.id.headertitle) { out.add(((TextView) v).getText().toString()); continue; }
            StringJoiner s = new StringJoiner("|");
            // Each album row has three slots; hidden slots are left out of the joined text.
            int[][] ids = {{R.id.albumbucket0, R.id.albumsize0}, {R.id.albumbucket1, R.id.albumsize1}, {R.id.albumbucket2, R.id.albumsize2}};
            for (int[] c : ids) {
                TextView label = v.findViewById(c[0]), size = v.findViewById(c[1]);
                if (label.getVisibility() == View.VISIBLE) s.add(label.getText() + " " + size.getText());
            }
            out.add(s.toString());
        }
        return out;
    }

    private static Bitmap shown(ImageView v) {
        // Returns null for no drawable or for one that is not a bitmap, which isColour treats as a
        // mismatch.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    /**
     * Samples the centre pixel and adds the red and blue differences, ignoring green; JPEG noise
     * stays under 60, while red against blue gives 255 + 255 = 510.
     */
    private static boolean isColour(Bitmap b, int colour) {
        if (b == null) return false;
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.blue(p) - Color.blue(colour)) < 60;
    }

    /**
     * Reads the x scale from the image matrix.
     */
    private static float scale(ImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    /** Sends the view a touch-screen event with one finger per x,y pair. */
    private static void touch(View v, long time, int action, float... xy) {
        // Six floats give three fingers, with pointer ids 0, 1 and 2.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
            c[i].pressure = c[i].size = 1;
        }
        // The down time is the event time rounded down to a whole second, so events within one
        // second share a gesture; there is no meta or button state, precision is 1, and the source
        // is the touch screen.
        v.dispatchTouchEvent(MotionEvent.obtain(time - time % 1000, time, action, n, p, c, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }
}
