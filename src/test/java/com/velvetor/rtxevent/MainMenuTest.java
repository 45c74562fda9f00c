/*
 * Tests NewMainMenu's first-run download, its later checks for changed files, and the screens its
 * buttons open, all against a stub backend. BUCKET is the stub storage's directory for the app's
 * bucket, so tests can compare the app's downloads with the source files or change those files for
 * a while. press() clicks a dialog button and then steps the main looper one task at a time until
 * a condition holds. waitFor polls with real sleeps for work done on other threads. The menu
 * counts as shown once its private allButtons list exists, and tap() clicks the view whose id is a
 * button's index in that list.
 */
package com.velvetor.rtxevent;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListAdapter;

import com.velvetor.rtxevent.model.Config;
import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Event;
import com.velvetor.rtxevent.model.Menu_button;
import com.velvetor.rtxevent.utils.DownloadFireBase;
import com.velvetor.rtxevent.utils.Utilities;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.BackendServer;

/** J1-J4: the main menu, the first-run download, later updates, and the menu's buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * The stub storage's root directory is taken from the "rtx.storage.dir" system property.
     */
    private static final File BUCKET = new File(System.getProperty("rtx.storage.dir"), Constants.RTX_FCM_BUCKET_NAME);
    private Context app;

    @Before
    public void setUp() throws Exception {
        BackendServer.start(); // in the sandbox, so its TLS is the one Robolectric installs
        BackendServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * On a first run the menu asks before downloading. Accepting shows a progress dialog, and the
     * run ends with the done flag set, every config file and bucket image stored locally, and the
     * menu shown.
     */
    @Test
    public void firstRunDownloadsTheBucketWithProgressAndEndsWithTheMenu() {
        NewMainMenu menu = Robolectric.buildActivity(NewMainMenu.class).setup().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Get RTX Event Schedule", shadowOf(ask).getTitle());
        press(ask, AlertDialog.BUTTON_POSITIVE, () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // One progress step for each comma-separated config file name.
        assertEquals(Constants.CONFIG_FILES.split(",").length, ((ProgressDialog) ShadowDialog.getLatestDialog()).getMax());
        // RTX_EVENT_NAME is a boolean preference that becomes true once the first run has
        // finished.
        waitFor(() -> Utilities.getPreferenceBool(Constants.RTX_EVENT_NAME, app) && menuShown(menu));
        for (String name : Constants.CONFIG_FILES.split(","))
            assertTrue(name, new File(app.getFilesDir(), name).isFile());
        for (File image : new File(BUCKET, "images").listFiles())
            assertTrue(image.getName(), new File(app.getFilesDir(), image.getName()).isFile());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the images' progress closes
        assertFalse(menu.isFinishing());
    }

    /**
     * Three ways to end a first run: "not now" finishes the menu; cancelling the progress dialog
     * and confirming the notice finishes it; and a failed write shows an "Unable" message whose
     * button finishes it.
     */
    @Test
    public void notNowCancelOrAFailedDownloadEndsTheFirstRun() {
        NewMainMenu menu = Robolectric.buildActivity(NewMainMenu.class).setup().get();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE, menu::isFinishing);

        NewMainMenu again = Robolectric.buildActivity(NewMainMenu.class).setup().get();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE, () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The progress dialog is itself an AlertDialog, so its negative button cancels the
        // download.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // Done once a different dialog, the cancel notice, has replaced the progress one.
        press(progress, AlertDialog.BUTTON_NEGATIVE, () -> ShadowAlertDialog.getLatestAlertDialog() != progress);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE, again::isFinishing); // the "cancel" notice
        shadowOf(Looper.getMainLooper()).idle();
        // After a cancel no panels file is kept and the done flag stays false.
        assertFalse(new File(app.getFilesDir(), "rtx_panels").exists());
        assertFalse(Utilities.getPreferenceBool(Constants.RTX_EVENT_NAME, app));

        // a file missing from the bucket is skipped (the bundled one stays); other failures show this
        assertTrue(new File(app.getFilesDir(), "new/rtx_people").mkdirs()); // the download cannot be written
        NewMainMenu failed = Robolectric.buildActivity(NewMainMenu.class).setup().get();
        // `() -> true` presses the button without stepping the looper; the next waitFor does the
        // polling.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE, () -> true);
        // String.valueOf turns a message that is not set yet into "null" instead of throwing.
        waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Unable"));
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE, failed::isFinishing);
    }

    @Test
    public void laterStartDownloadsChangedFilesAfterTheIntervalAndShowsThem() throws Exception {
        ActivityController<NewMainMenu> menu = Robolectric.buildActivity(NewMainMenu.class).setup();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE, () -> true);
        waitFor(() -> Utilities.getPreferenceBool(Constants.RTX_EVENT_NAME, app) && menuShown(menu.get()));
        Path panels = new File(BUCKET, "configFiles/rtx_panels").toPath(), local = app.getFilesDir().toPath().resolve("rtx_panels");
        byte[] was = Files.readAllBytes(panels);
        FileTime wasTime = Files.getLastModifiedTime(panels);
        try {
            // Renames one event title in the stub's panels file. ISO-8859-1 on both sides makes
            // every other byte round-trip unchanged.
            Files.write(panels, new String(was, ISO_8859_1).replace("|Opening Panel|", "|Opening Panel, moved|").getBytes(ISO_8859_1));
            Files.setLastModifiedTime(panels, FileTime.fromMillis(System.currentTimeMillis() + 60000)); // uploaded after the first run

            menu.pause().resume(); // within TimeBetweenFileChecks of the first run: no check
            shadowOf(Looper.getMainLooper()).idle();
            // The local file is still the old length, so nothing was downloaded.
            assertEquals(was.length, Files.size(local));

            // The config value is in minutes; at 30 the interval is 1800 s and the last check is
            // backdated to now minus 1801 s, so the next resume is due to check.
            long interval = DataModel.getInstance().getConfigValueInt("TimeBetweenFileChecks") * 60L;
            Utilities.setPreferenceDate(Constants.PREFERENCE_LAST_TIME_CHECKED_FOR_NEW_FILES,
                    System.currentTimeMillis() / 1000 - interval - 1, app);
            menu.pause().resume();
            // The new title adds ", moved", so matching lengths mean the changed file has arrived.
            waitFor(() -> local.toFile().length() == panels.toFile().length());
        } finally {
            Files.write(panels, was);
            Files.setLastModifiedTime(panels, wasTime);
        }
        tap(menu.get(), "panels"); // the menu rebuilds the model, then opens the panels
        ListAdapter list = Robolectric.buildActivity(ScheduleViewActivity.class,
                shadowOf(menu.get()).getNextStartedActivity()).setup().get().getListView().getAdapter();
        boolean shown = false;
        for (int i = 0; i < list.getCount(); i++)
            shown |= "Opening Panel, moved".equals(((Event) list.getItem(i)).name);
        assertTrue(shown);
    }

    @Test
    public void aSecondDownloadWhileOneRunsIsIgnored() {
        // The subclass counts per-file callbacks and completion callbacks instead of updating any
        // screen.
        int[] started = {0}, ended = {0};
        DownloadFireBase storage = new DownloadFireBase(app, Constants.RTX_FCM_BUCKET_NAME) {
            @Override public void onFileDownloaded(String type, boolean ok) { started[0]++; }
            @Override public void onConfigFilesDownloaded(String error, boolean ok) { ended[0]++; }
        };
        storage.downloadRequiredFiles();
        storage.downloadRequiredFiles(); // e.g. a resume while the first is still running
        waitFor(() -> ended[0] > 0);
        // One per-file callback for each config file and a single completion show that the second
        // call did no work.
        assertEquals(Constants.CONFIG_FILES.split(",").length, started[0]);
        assertEquals(1, ended[0]);
    }

    @Test
    public void eachMenuButtonOpensItsScreen() {
        Utilities.setPreferenceBool(Constants.RTX_EVENT_NAME, true, app); // a later start, files checked just now
        Utilities.setPreferenceDate(Constants.PREFERENCE_LAST_TIME_CHECKED_FOR_NEW_FILES, System.currentTimeMillis() / 1000, app);
        NewMainMenu menu = Robolectric.buildActivity(NewMainMenu.class).setup().get();
        waitFor(() -> menuShown(menu));
        // Each entry is "action" followed by the expected describe() output, with extras sorted by
        // key.
        String[] screens = {
                "panels ScheduleViewActivity{eventType=1}", "evening ScheduleViewActivity{eventType=2}",
                "centerstage ScheduleViewActivity{eventType=3}", "autographs ScheduleViewActivity{eventType=4}",
                "allevents ScheduleViewActivity{eventType=-1}",
                "myschedule ScheduleViewActivity{eventType=-1, myCalendar=true}",
                "friends ChooseFriendSchedule{}", "guests PeopleListActivity{}", "exhibitors ExhibitorListActivity{}",
                "convention ConventionMapActivity{}", "austin MapActivity{}", "places PlacesListActivity{}",
                "store StoreCategoryList{storeGroup=RTX}", "coop StoreCategoryList{storeGroup=Coop}",
                "photos PhotoAlbumActivity{}", "messages ShowMessageActivity{infoType=messages}",
                "faq InfoActivity{infoType=faq}", "tips InfoActivity{infoType=tips}",
                "registration InfoActivity{infoType=guidelines}", "covid InfoActivity{infoType=covid}",
                "security InfoActivity{infoType=security}", "eventchanges ShowLineUpdates{}"};
        for (String screen : screens) {
            String action = screen.split(" ")[0];
            tap(menu, action);
            // getNextStartedActivity consumes the Intent, so each check sees only the Intent from
            // its own tap.
            assertEquals(screen, action + " " + describe(shadowOf(menu).getNextStartedActivity()));
        }
        // With ShowLineUpdateScreen turned off in the live model, the same button opens the change
        // list instead.
        for (Config c : DataModel.getInstance().configs)
            if (c.ID.equals("ShowLineUpdateScreen")) c.valueBoolean = false;
        tap(menu, "eventchanges");
        assertEquals("ChangeListActivity{}", describe(shadowOf(menu).getNextStartedActivity()));

        tap(menu, "reserved"); // the sponsor banner opens its page and the press is reported
        Intent page = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/sponsor", page.getAction() + " " + page.getDataString());
        // The press is reported to the backend asynchronously; the third field of the recorded
        // press holds the sponsor URL.
        waitFor(() -> BackendServer.bannerPresses().size() == 1);
        assertEquals("https://example.com/sponsor", BackendServer.bannerPresses().get(0)[2]);
    }

    @Test
    public void startUpImageThatCannotBeReadStillLeadsToTheMenu() {
        Utilities.setPreferenceBool(Constants.RTX_EVENT_NAME, true, app);
        Utilities.setPreferenceDate(Constants.PREFERENCE_LAST_TIME_CHECKED_FOR_NEW_FILES, System.currentTimeMillis() / 1000, app);
        // Points the ad image at a file that does not exist; the test passes as long as the menu
        // still appears before waitFor's timeout.
        DataModel.getInstance().getIndex().getImage(DataModel.getInstance().getConfigValue("AdImageID")).imageName = "missing.png";
        NewMainMenu menu = Robolectric.buildActivity(NewMainMenu.class).setup().get();
        waitFor(() -> menuShown(menu));
    }

    /** Presses a dialog's button, then runs the main looper's tasks one by one until done holds. */
    private static void press(AlertDialog dialog, int button, BooleanSupplier done) {
        assertTrue(dialog.getButton(button).performClick());
        // Runs at most 1000 tasks, and the final assertion fails if the condition never became
        // true.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(done.getAsBoolean());
    }

    /** Taps the menu button that runs this action (or has this name), as a finger would. */
    private static void tap(NewMainMenu menu, String action) {
        // Reads the private button list; a button's list index doubles as its view id.
        List<Menu_button> buttons = ReflectionHelpers.getField(menu, "allButtons");
        for (Menu_button b : buttons)
            if (action.equals(b.actionTaken()) || action.equals(b.buttonName))
                assertTrue(action, menu.findViewById(buttons.indexOf(b)).performClick());
    }

    private static String describe(Intent intent) {
        // A TreeMap sorts extras by key for a stable string, e.g.
        // "ScheduleViewActivity{eventType=-1, myCalendar=true}"; the leading dot of the short
        // class name is stripped.
        TreeMap<String, Object> extras = new TreeMap<>();
        Bundle b = intent.getExtras();
        if (b != null) for (String key : b.keySet()) extras.put(key, b.get(key));
        return intent.getComponent().getShortClassName().replaceFirst("^\\.", "") + extras;
    }

    private static boolean menuShown(NewMainMenu menu) {
        // allButtons is null until the menu has built its buttons.
        return ReflectionHelpers.getField(menu, "allButtons") != null;
    }

    static void waitFor(BooleanSupplier done) {
        // Checks the condition, fails once 30 s have passed, and otherwise sleeps 50 ms and runs
        // tasks that background threads posted to the main looper.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
