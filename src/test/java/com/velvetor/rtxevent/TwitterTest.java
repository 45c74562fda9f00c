/*
 * Tests the Twitter screens against a local stub server started once for the class. signIn goes
 * from the main menu's twitter action through the OAuth redirect into TwitterActivity. The tests
 * then switch tabs, scroll and tap rows, while waitFor runs the main looper until a condition
 * holds. settle treats a list adapter that has stopped being replaced as the sign that no fetch is
 * pending. A second client, built from the stored token or signed in as another account by as(),
 * posts, deletes and reads tweets on the server to set up and check state.
 */
package com.velvetor.rtxevent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import stubserver.TwitterServer;
import com.velvetor.rtxevent.utils.DownloadImageTask;
import com.velvetor.rtxevent.utils.ImageKeeper;
import com.velvetor.rtxevent.utils.TwitterUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import twitter4j.Query;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/** J19: Twitter sign-in, the three timelines, newer/older, compose, and a tweet's detail. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
    /**
     * Set by signIn and read by every helper below, so each test calls signIn before touching
     * them.
     */
    private TwitterActivity activity;
    private ListView list;

    @BeforeClass public static void server() { TwitterServer.start(); }

    @Before public void fresh() {
        TwitterUtil.getInstance().reset(); // a new user: no cached request token
        // Clears cached pictures, so image assertions see only what this test saved or downloaded.
        ImageKeeper.getInstance().clearCache();
    }

    /**
     * Unlike TestSupport.waitFor, this idles the looper before each check, so posted work runs
     * before the condition is read. It allows 30 s by wall clock.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Idles until the list's adapter has stayed the same for half a second (no fetch in flight). */
    private void settle() {
        // One-element arrays hold the last adapter seen and when it changed, because the lambda
        // cannot assign captured locals.
        Object[] last = {list.getAdapter()};
        long[] since = {System.currentTimeMillis()};
        waitFor(() -> {
            if (list.getAdapter() != last[0]) { last[0] = list.getAdapter(); since[0] = System.currentTimeMillis(); }
            // For example, adapters swapped at 0 ms and again at 300 ms restart the clock, so the
            // wait ends only after 800 ms with no swap.
            return System.currentTimeMillis() - since[0] > 500;
        });
    }

    /** The menu's "twitter" action, the browser step done by hand, then the callback Intent. */
    private void signIn() throws Exception {
        NewMainMenu menu = Robolectric.buildActivity(NewMainMenu.class).setup().get();
        menu.doAction("twitter");
        Intent[] browser = new Intent[1];
        // The menu action works in the background, so the browser Intent is polled for rather than
        // read at once.
        waitFor(() -> (browser[0] = shadowOf(menu).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        // Stands in for the browser: it fetches the authorize URL without following redirects, and
        // the server must answer with a 302 to the app's callback URL.
        HttpURLConnection c = (HttpURLConnection) new URL(browser[0].getDataString()).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        String callback = c.getHeaderField("Location");
        assertTrue(callback, callback.startsWith(Constants.TWITTER_CALLBACK_URL));
        // setClass sends the callback straight to TwitterActivity instead of through intent
        // resolution.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(callback)).setClass(menu, TwitterActivity.class);
        activity = Robolectric.buildActivity(TwitterActivity.class, back).setup().get();
        list = activity.getListView();
        // First waits for the opening timeline to arrive, then for any follow-up fetch to finish.
        waitFor(() -> list.getCount() > 0);
        settle();
    }

    /** Clicks the button showing this label, as a finger would. */
    static boolean press(View v, String label) {
        // Searches the view tree depth first and returns the first matching button's performClick
        // result, or false if no button shows the label.
        if (v instanceof Button && label.contentEquals(((Button) v).getText())) return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (press(((ViewGroup) v).getChildAt(i), label)) return true;
        return false;
    }

    /**
     * Position 0 is the "load newer" row, so tweet rows start at 1.
     */
    private String row(int i) { return ((Status) list.getItemAtPosition(i)).getText(); }

    private void tab(int id) {
        // A tab switch counts as done once the adapter is replaced; settle then waits out further
        // swaps.
        Object before = list.getAdapter();
        activity.findViewById(id).performClick();
        waitFor(() -> list.getAdapter() != before);
        settle();
    }

    private Twitter twitter() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(activity);
        // Uses the token and secret that sign-in stored in default preferences, so these calls act
        // as the signed-in user.
        return TwitterUtil.getInstance().getTwitterFactory().getInstance(new AccessToken(
                p.getString(Constants.PREFERENCE_TWITTER_OAUTH_TOKEN, ""), p.getString(Constants.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "")));
    }

    /** Signs in on the API as another account, the way its owner would. */
    private static Twitter as(String screen) throws Exception {
        // Runs OAuth without the app. It gets a request token and appends screen_name to the
        // authorize URL to choose the account. It reads the verifier from the 302's Location, then
        // exchanges it for an access token.
        Twitter t = TwitterUtil.getInstance().getTwitterFactory().getInstance();
        RequestToken rt = t.getOAuthRequestToken(Constants.TWITTER_CALLBACK_URL);
        HttpURLConnection c = (HttpURLConnection) new URL(rt.getAuthenticationURL() + "&screen_name=" + screen).openConnection();
        c.setInstanceFollowRedirects(false);
        t.getOAuthAccessToken(rt, Uri.parse(c.getHeaderField("Location")).getQueryParameter("oauth_verifier"));
        return t;
    }

    @Test public void signInShowsTheThreeTimelines() throws Exception {
        signIn();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(p.getBoolean(Constants.PREFERENCE_TWITTER_IS_LOGGED_IN, false));
        // The stored token must have the form digits, a dash, then word characters.
        assertTrue(p.getString(Constants.PREFERENCE_TWITTER_OAUTH_TOKEN, "").matches("\\d+-\\w+"));
        assertEquals(31, list.getCount()); // a page of 30 under the "load newer" row
        for (int i = 1; i < list.getCount(); i++)
            assertEquals(Constants.Twitter_MAIN_ACCOUNT, ((Status) list.getItemAtPosition(i)).getUser().getScreenName());
        tab(R.id.rtx2014);
        assertTrue(list.getCount() > 3);
        // Every tweet row on the hashtag tab must contain the hashtag.
        for (int i = 1; i < list.getCount(); i++) assertTrue(row(i), row(i).contains(Constants.TWITTER_HASHTAG));
        tab(R.id.rtxlines);
        // Five lines under the "load newer" row.
        assertEquals(6, list.getCount());
        assertTrue(row(1), row(1).startsWith("Line for"));
    }

    @Test public void olderNewerAndCompose() throws Exception {
        signIn();
        // scrolling to the bottom asks for older tweets
        list.setSelection(list.getCount() - 1);
        // Selecting the last row asks for older tweets. 36 rows means five older tweets were added
        // to the first 31.
        waitFor(() -> list.getCount() == 36);
        settle();
        // compose a tweet with the hashtag, then "load newer" on the hashtag tab shows it on top
        tab(R.id.rtx2014);
        // The row count before composing, so exactly one new row can be expected after the
        // refresh.
        int shown = list.getCount();
        // nanoTime makes the text unique, so the checks below match only this run's tweet.
        String text = Constants.TWITTER_HASHTAG + " hello from the line " + System.nanoTime();
        assertTrue(press(activity.getWindow().getDecorView(), "Compose a Tweet"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls the server until the new tweet heads the user's own timeline, so the refresh below
        // is sure to find it.
        waitFor(() -> {
            try { return twitter().getUserTimeline(TwitterServer.DEFAULT_USER).get(0).getText().equals(text); }
            catch (Exception e) { return false; }
        });
        // Tapping row 0, "load newer", fetches newer tweets. One extra row, with the new text at
        // position 1, shows it landed on top.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> list.getCount() == shown + 1);
        settle();
        assertEquals(text, row(1));
    }

    /** Each account asks for older tweets at its own end, whatever size the last account's list had. */
    @Test public void olderTweetsLoadAfterAnotherAccountOfTheSameSize() throws Exception {
        signIn();
        // Counts the hashtag tweets already on the server, then posts enough to reach 30. For
        // example, 12 held gives 18 posts.
        int held = twitter().search(new Query(Constants.TWITTER_HASHTAG).count(100)).getTweets().size();
        for (int i = held; i < 30; i++) twitter().updateStatus(Constants.TWITTER_HASHTAG + " cheer " + i + " " + System.nanoTime());
        tab(R.id.rtx2014); // pages of 15: 16 rows, 30, then all 30 tweets under the "load newer" row
        // Each pass scrolls to the end and waits for the next expected count. The repeated 31
        // means the last scroll must leave the list as it is.
        for (int rows : new int[] {30, 31, 31}) {
            list.setSelection(list.getCount() - 1);
            waitFor(() -> list.getCount() == rows);
            settle();
        }
        tab(R.id.rtxevent); // 30 of its 35 tweets: 31 rows too
        // Row 30 is the end of a list the same size as the hashtag tab's. It must still trigger
        // this account's own older fetch: 35 tweets plus "load newer" makes 36.
        list.setSelection(30);
        waitFor(() -> list.getCount() == 36);
    }

    /** The lines account deletes its oldest line and posts it again: the app's next older page is empty. */
    @Test public void emptyOlderPageAfterTheOldestTweetIsDeleted() throws Exception {
        signIn();
        tab(R.id.rtxlines);
        // The last row is the oldest line shown.
        Status oldest = (Status) list.getItemAtPosition(list.getCount() - 1);
        Twitter lines = as(Constants.TWITTER_LINES_ACCOUNT);
        lines.destroyStatus(oldest.getId());
        // Reposting the deleted text makes it the newest tweet, and the place it held as the
        // oldest is gone.
        lines.updateStatus(oldest.getText());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // a fetch that throws fails the test, as it ends the app
        list.performItemClick(list.getChildAt(0), 0, 0);
        // "load newer" adds the reposted line, taking 6 rows to 7.
        waitFor(() -> list.getCount() == 7);
        list.setSelection(6); // its end: older tweets are asked for, below the deleted one
        settle();
        // The reposted text heads the list. A count still at 7 shows that the empty older page
        // added nothing and threw nothing.
        assertEquals(oldest.getText(), row(1));
        assertEquals(7, list.getCount());
    }

    /** A recycled row whose author's picture is not loaded yet shows none, not the last author's. */
    @Test public void recycledRowDropsTheLastAuthorsPicture() throws Exception {
        signIn();
        // One tweet from each tab gives two authors with different picture URLs.
        Status event = (Status) list.getItemAtPosition(1);
        tab(R.id.rtxlines);
        Status line = (Status) list.getItemAtPosition(1);
        // The first author's picture is cached as a 1×1 bitmap and the second's removed, so only
        // the first row has a picture to show.
        ImageKeeper.getInstance().saveImageFromURL(event.getUser().getProfileImageURL(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        ImageKeeper.getInstance().removeImageFromCache(line.getUser().getProfileImageURL());
        TwitterStatusAdapter rows = new TwitterStatusAdapter(activity, List.of(event, event, line), true);
        // Renders position 1 fresh, then passes that view back as the recycled view for position
        // 2. The recycled row must end with a drawable holding no bitmap.
        View row = rows.getView(2, rows.getView(1, null, list), list);
        assertNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.profileimage)).getDrawable()).getBitmap());
    }

    @Test public void detailOpensLinkRetweetsAndReplies() throws Exception {
        signIn();
        // Finds the first tweet row whose text links to the schedule page.
        int pos = 1;
        while (!row(pos).contains("page/schedule")) pos++;
        // Tapping the row must start TwitterDetailActivity, carrying the Status as the "status"
        // extra.
        list.performItemClick(list.getChildAt(pos), pos, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(TwitterDetailActivity.class.getName(), open.getComponent().getClassName());
        TwitterDetailActivity detail = Robolectric.buildActivity(TwitterDetailActivity.class, open).setup().get();
        long id = ((Status) open.getSerializableExtra("status")).getId();

        View screen = detail.getWindow().getDecorView();
        assertTrue(press(screen, "Retweet"));
        // Confirms the retweet dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(press(screen, "Reply"));
        AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(reply).getView()).append("see you there " + System.nanoTime());
        reply.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> {
            try {
                List<Status> mine = twitter().getUserTimeline(TwitterServer.DEFAULT_USER);
                // Newest first: the reply to the tweet at index 0, and its retweet, sent earlier,
                // at index 1.
                return mine.size() > 1 && mine.get(0).getInReplyToStatusId() == id
                        && mine.get(1).isRetweet() && mine.get(1).getRetweetedStatus().getId() == id;
            } catch (Exception e) { return false; }
        });

        // Tapping the tweet text must load its link into the detail screen's WebView.
        detail.findViewById(R.id.twittertext).performClick();
        WebView web = detail.findViewById(R.id.webview);
        assertEquals(TwitterServer.BASE + "page/schedule", shadowOf(web).getLastLoadedUrl());
    }

    /** A media task finding the image cached keeps the full image; a download closes its stream. */
    @Test public void imageTaskKeepsTheFullImageAndClosesItsStream() throws Exception {
        // An 800×1200 bitmap. assertSame below shows the task left this cached object in place
        // rather than storing a different bitmap.
        Bitmap full = Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888);
        ImageKeeper.getInstance().saveImageFromURL("http://media/1.png", full);
        AsyncTask<String, Void, Bitmap> task = new DownloadImageTask(false, "http://media/1.png", 1, RuntimeEnvironment.getApplication()).execute();
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertSame(full, ImageKeeper.getInstance().getImageFromURL("http://media/1.png"));

        // A real file opened through a file URI, so any stream left open would show in the
        // process's descriptor list.
        File png = new File("src/main/assets/skin/RTX_logo.png").getCanonicalFile();
        AsyncTask<String, Void, Bitmap> load = new DownloadImageTask(false, png.toURI().toString(), 0, RuntimeEnvironment.getApplication()).execute();
        waitFor(() -> load.getStatus() == AsyncTask.Status.FINISHED);
        // Lists the process's open descriptors under Linux /proc. None may still point at the PNG
        // once the task has finished.
        for (File fd : new File("/proc/self/fd").listFiles())
            assertNotEquals(png, fd.getCanonicalFile());
    }
}
