/*
 * Runs the app's push handling under Robolectric by calling its messaging service directly with
 * message bundles. Data messages are checked by their effect on the main menu: after pause, resume
 * and a wait for the reload flag, a second resume shows either a changed FAQ answer or downloaded
 * images. Notification messages are checked through the posted notification and the screen its tap
 * opens. Topic subscriptions are checked against the schedule, and the broadcast receiver is
 * checked for handing work to a service that releases its wake lock.
 */
package com.velvetor.rtxevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Event;
import com.velvetor.rtxevent.model.Menu_button;
import com.velvetor.rtxevent.utils.MyFirebaseMessagingService;
import com.velvetor.rtxevent.utils.PushReceiver;
import com.velvetor.rtxevent.utils.PushService;
import com.velvetor.rtxevent.utils.Utilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import stubserver.BackendServer;

/**
 * Push: topic subscriptions, data messages that make the menu's next resume download, and
 * notification messages whose tap opens the push screen. The host delivers a message by handing
 * it to the app's service as the manifest declares it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void configPushMakesNextResumeFetchChangedConfigOnly() throws Exception {
        // The FAQ file in the storage folder is edited in place and put back in the finally block.
        Path faq = Paths.get(System.getProperty("rtx.storage.dir"), "rtx2023/configFiles/rtx_faq");
        byte[] original = Files.readAllBytes(faq);
        // ISO-8859-1 maps each byte to one char and back unchanged, so only the replaced phrase
        // differs.
        Files.write(faq, new String(original, StandardCharsets.ISO_8859_1)
                .replace("Doors open at 9:00am", "Doors open at 8:15am").getBytes(StandardCharsets.ISO_8859_1));
        try {
            NewMainMenu menu = pushThenResumeTwice("isNotification", "N", "type", "config");
            // Each button's view id is its index in allButtons.
            for (Menu_button b : menu.allButtons) // tap the FAQ button
                if (b.actionTaken().equals("faq")) menu.findViewById(menu.allButtons.indexOf(b)).performClick();
            Intent next = shadowOf(menu).getNextStartedActivity();
            ListView list = Robolectric.buildActivity(InfoActivity.class, next).setup().get().getListView();
            TextView answer = list.getAdapter().getView(0, null, list).findViewById(R.id.answer);
            assertEquals("Doors open at 8:15am each day.", answer.getText().toString());
            // A config-type push must not bring down image files.
            assertFalse(new File(app.getFilesDir(), "ex_board.png").exists()); // no images
        } finally {
            Files.write(faq, original);
        }
    }

    @Test
    public void otherDataPushMakesNextResumeFetchImagesToo() throws Exception {
        pushThenResumeTwice("isNotification", "N", "type", "anything");
        // Downloads finish asynchronously, so the file is polled before the assert.
        idleUntil(() -> new File(app.getFilesDir(), "ex_board.png").exists());
        assertTrue(new File(app.getFilesDir(), "ex_board.png").exists());
    }

    @Test
    public void notificationPushRaisesNotificationWhoseTapShowsMessage() {
        // Notification keys in the bundle make this a notification message, not a data message.
        push("gcm.notification.title", "Doors", "gcm.notification.body", "Hall B opens at noon");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(Constants.CHANNEL_ID, posted.get(0).getChannelId());

        // Recovers the intent inside the notification's pending intent and opens that screen from
        // it.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        PushNotification screen = Robolectric.buildActivity(PushNotification.class, tap).setup().get();
        TextView alert = screen.findViewById(R.id.pushalert);
        // The screen shows the title and body joined by a colon.
        assertEquals("Doors:Hall B opens at noon", alert.getText().toString());
    }

    @Test
    public void subscribedTopicsFollowMySchedule() {
        // Takes the first event of type 1; adding it should subscribe to the general channel and
        // to a topic named by the event's ID.
        Event event = DataModel.getInstance().getEventOfType(1).get(0);
        DataModel.getInstance().setEventOnMySchedule(event, true, app);
        settle();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(Constants.FCM_PUSH_CHANNEL));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(event.ID));

        // Only the event topic is checked after removal.
        DataModel.getInstance().setEventOnMySchedule(event, false, app);
        settle();
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains(event.ID));
    }

    @Test
    public void forwardedPushReleasesItsWakeLockOnceHandled() {
        // The ordered broadcast is limited to this package, so it reaches the receiver registered
        // here.
        app.registerReceiver(new PushReceiver(), new IntentFilter("push"), Context.RECEIVER_NOT_EXPORTED);
        app.sendOrderedBroadcast(new Intent("push").setPackage(app.getPackageName()), null);
        settle();
        // The receiver's job is to start a service and take a wake lock, both checked here.
        Intent forwarded = shadowOf(app).getNextStartedService();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Runs the forwarded intent with flags 0 and start id 1, then polls until the lock is
        // released.
        Robolectric.buildService(PushService.class, forwarded).create().startCommand(0, 1);
        TestSupport.waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * A later start whose last file check was just now gets the push; its menu is resumed, the
     * downloads are waited for and it is resumed again.
     */
    private NewMainMenu pushThenResumeTwice(String... pairs) throws Exception {
        // The backend serves the files that the resume downloads.
        BackendServer.start();
        Utilities.setPreferenceBool(Constants.RTX_EVENT_NAME, true, app);
        // Last-checked is stamped as the current time in seconds.
        Utilities.setPreferenceDate(Constants.PREFERENCE_LAST_TIME_CHECKED_FOR_NEW_FILES, System.currentTimeMillis() / 1000, app);
        ActivityController<NewMainMenu> menu = Robolectric.buildActivity(NewMainMenu.class).setup();
        idleUntil(() -> menu.get().allButtons != null);
        push(pairs);
        // The first resume follows the push, and the wait for NEED_TO_RELOAD_DATA marks the
        // downloads as done.
        menu.pause().resume();
        idleUntil(() -> Utilities.getPreferenceBool(Constants.NEED_TO_RELOAD_DATA, app));
        return menu.pause().resume().get();
    }

    /** Hands a message made of the key/value pairs to the app's messaging service. */
    private static void push(String... pairs) {
        // The message is addressed to the general push topic; pairs are read two at a time, so an
        // odd count throws.
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/" + Constants.FCM_PUSH_CHANNEL);
        for (int i = 0; i < pairs.length; i += 2) bundle.putString(pairs[i], pairs[i + 1]);
        // A fresh service is built for each message.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(bundle));
    }

    private static void settle() {
        // Moves the main looper 100 ms ahead, then runs whatever is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Sleeps 50 ms between passes; if time runs out it returns quietly and the caller's assert
        // reports the failure.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idle();
    }
}
