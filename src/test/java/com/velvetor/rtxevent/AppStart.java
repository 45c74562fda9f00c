package com.velvetor.rtxevent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.velvetor.rtxevent.model.Menu_button;
import com.velvetor.rtxevent.utils.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.BackendServer;
import stubserver.TwitterServer;

/**
 * The start command (see README): the app started as its host starts it, on Robolectric, with the
 * backend and Twitter replacements up and the bucket in the build directory. The manifest's
 * launcher activity shows the first-run dialog, which is answered OK; the downloads are waited for
 * and the menu is saved. The app is then started again: a later start opens with the start-up
 * image, then shows the menu with the new-message badge. With -Daction=NAME (one of
 * NewMainMenu.doAction's names) that menu button is tapped and the screen it opens is saved too.
 * Pictures go to the build directory as start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        TwitterServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        Activity first = open(launch);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        save(dialog.getWindow().getDecorView(), "start-dialog");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("first run done", idleUntil(() -> Utilities.getPreferenceBool(Constants.RTX_EVENT_NAME, app) && menuShown(first), 60000));
        save(first.getWindow().getDecorView(), "start-firstrun");

        Activity menu = open(launch);
        save(menu.getWindow().getDecorView(), "start-ad");
        assertTrue("menu shown", idleUntil(() -> menuShown(menu), 10000));
        save(menu.getWindow().getDecorView(), "start-menu");

        String action = System.getProperty("action", "");
        if (action.isEmpty()) return;
        List<Menu_button> buttons = ReflectionHelpers.getField(menu, "allButtons");
        for (Menu_button b : buttons)
            if (b.actionTaken().equals(action)) menu.findViewById(buttons.indexOf(b)).performClick();
        Intent[] next = new Intent[1];
        assertTrue("a screen opened for " + action, idleUntil(() -> (next[0] = shadowOf(menu).getNextStartedActivity()) != null, 10000));
        if (next[0].getComponent() == null) { // a web page: the browser follows its redirect back to the app
            HttpURLConnection c = (HttpURLConnection) new URL(next[0].getDataString()).openConnection();
            c.setInstanceFollowRedirects(false);
            next[0] = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getHeaderField("Location")));
            next[0].setClassName(app, app.getPackageManager().resolveActivity(next[0], 0).activityInfo.name);
        }
        Activity opened = open(next[0]);
        idleUntil(() -> false, 3000); // its fetches come in
        save(opened.getWindow().getDecorView(), "start-" + action);
    }

    /** Starts the activity the intent names and makes it visible. */
    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().visible().get();
    }

    static boolean menuShown(Activity menu) {
        return ReflectionHelpers.getField(menu, "allButtons") != null;
    }

    /** Runs the main looper until done holds (true) or ms milliseconds have passed (false). */
    static boolean idleUntil(BooleanSupplier done, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    /** Draws a window's view into NAME.png in the build directory and prints the file's name. */
    static void save(View window, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File(new File(System.getProperty("rtx.storage.dir")).getParentFile(), name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
