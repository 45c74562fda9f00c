/*
 * Robolectric tests that run the app's URLManager, ShareSchedules, MessageKeeper and PhotoHelper
 * calls against the BackendServer stub. Each test starts and resets the stub before it runs.
 * Replies arrive asynchronously, so every test polls with waitFor until the expected change shows
 * up. That change can be a preference, a record on the stub, or a key in got, which is filled by
 * overridden callbacks and by broadcast receivers.
 */
package com.velvetor.rtxevent;

import static com.velvetor.rtxevent.TestSupport.waitFor;
import static org.junit.Assert.*;

import android.content.*;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Event;
import com.velvetor.rtxevent.model.EventChange;
import com.velvetor.rtxevent.model.LineUpdateInfo;
import com.velvetor.rtxevent.utils.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

import stubserver.BackendServer;

/** The app's calls to its backend (J6, J4, J14, J15, J16, J17, J18) against stubserver.BackendServer. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A synchronized map, because reply callbacks write to it while waitFor polls it.
     */
    private final Map<String, Object> got = Collections.synchronizedMap(new HashMap<>());

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        // Reset clears codes and records left by earlier tests, so codes() holds only the two
        // codes made in the first test.
        BackendServer.reset();
    }

    @Test
    public void devicesGetDistinctCodesAndATakenCodeIsRefused() {
        String first = newCode();
        // Clearing the stored code makes newCode request a new one, as a second device would.
        Utilities.setPreferenceString(Constants.MY_UNIQUE_ID, "", app); // a second device
        String second = newCode();
        assertNotEquals(first, second);
        assertEquals(new TreeSet<>(List.of(first, second)), BackendServer.codes());

        new URLManager(app) {
            @Override public void onCodeVerified(JSONObject o) { got.put("status", o.optString("status")); }
        }.checkID(first, "third phone");
        waitFor(() -> got.containsKey("status"));
        assertNotEquals("OK", got.get("status"));

        // Saving the push token sets PREFERENCE_TOKEN_STORED once the server has it.
        new ShareSchedules(app).saveToken(second, "push-token");
        waitFor(() -> Utilities.getPreferenceBool(Constants.PREFERENCE_TOKEN_STORED, app));
        assertEquals("push-token", BackendServer.token(second));
    }

    @Test
    public void savedPlanComesBackFromLookupAndList() {
        String code = newCode();
        DataModel dm = DataModel.getInstance();
        dm.setEventOnMySchedule(dm.getIndex().getEvent("PAN1"), true, app);
        dm.setEventOnMySchedule(dm.getIndex().getEvent("CS2"), true, app);
        ShareSchedules share = new ShareSchedules(app) {
            @Override public void onLookupCode(boolean ok, String c, String schedule) { got.put(c, ok + ":" + schedule); }
            @Override public void onFriendList(JSONArray a) { got.put("list", a.toString()); }
        };
        share.saveMyPlan();
        // Once saved, the plan is stored as comma-terminated IDs, while lookups return the same
        // IDs joined by pipes.
        waitFor(() -> "PAN1,CS2,".equals(Utilities.getPreferenceString(Constants.LAST_MYSCHEDULE_SAVED, app)));

        share.findFriendSchedule(code); // one instance: each call waits for the previous reply
        waitFor(() -> got.containsKey(code));
        share.findFriendSchedule("QQQQ");
        waitFor(() -> got.containsKey("QQQQ"));
        // Each reply is stored as ok:schedule. An unknown code gives false with an empty schedule.
        assertEquals("true:PAN1|CS2", got.get(code));
        assertEquals("false:", got.get("QQQQ"));

        share.lookupListOfSchedules(new ArrayList<>(List.of(code, "QQQQ")));
        waitFor(() -> got.containsKey("list"));
        // The list reply must contain the known code with its plan, and must not contain the
        // unknown one.
        assertTrue(got.get("list").toString(), got.get("list").toString().matches(".*\"uniqueid\":\"" + code + "\".*PAN1\\|CS2.*"));
        assertFalse(got.get("list").toString().contains("QQQQ"));
    }

    @Test
    public void newsLandInMessageKeeperBadgeAndMessageScreen() {
        new URLManager(app).getMessage();
        // the news for PAN4 is kept back: PAN4 is not on My Schedule
        waitFor(() -> Utilities.getPreferenceInt(Constants.PREFERENCE_NUM_MESSAGES, app) == 2);
        // The highest message ID is 2, and message 3 (the PAN4 news) was never stored.
        assertEquals(2, new MessageKeeper(app).getHighestMessage());
        assertTrue(new MessageKeeper(app).doesMessageExist("2"));
        assertFalse(new MessageKeeper(app).doesMessageExist("3"));

        // After the insert, a second fetch brings the count to 3, and the new message comes first
        // from getMessages(false).
        new URLManager(app).insertNewMessage("general", "Hall 3 reopens", "", "1797000000", "1815800000", false, 0);
        new URLManager(app).getMessage();
        waitFor(() -> Utilities.getPreferenceInt(Constants.PREFERENCE_NUM_MESSAGES, app) == 3);
        assertEquals("Hall 3 reopens", new MessageKeeper(app).getMessages(false).get(0).message);

        // Opening the message screen lists all three messages and resets the unread count to 0.
        ShowMessageActivity screen = Robolectric.setupActivity(ShowMessageActivity.class);
        assertEquals(3, screen.getListView().getAdapter().getCount());
        assertEquals(0, Utilities.getPreferenceInt(Constants.PREFERENCE_NUM_MESSAGES, app));
    }

    @Test
    public void storedNoonDateReadsBackAsNoon() {
        Date noon = new GregorianCalendar(2024, Calendar.JUNE, 7, 12, 30).getTime();
        // Round-trips 12:30 through the date string, so a shift in the time of day would fail the
        // test.
        assertEquals(noon, Utilities.getDateFromString(Utilities.standardDateStringFromDate(noon)));
    }

    @Test
    public void requestsMadeBackToBackOnOneManagerKeepTheirOwnArguments() {
        URLManager manager = new URLManager(app);
        // Two calls in a row on one manager: the message count must still reach 2, and the albums
        // broadcast must still arrive.
        listen("albums", () -> { manager.getMessage(); manager.getAlbums("albums"); });
        waitFor(() -> Utilities.getPreferenceInt(Constants.PREFERENCE_NUM_MESSAGES, app) == 2);
    }

    @Test
    public void timeChangeMarkedCancelledCancelsTheEvent() {
        Event event = DataModel.getInstance().getIndex().getEvent("PAN2");
        // Building an EventChange whose last argument is Y cancels the event as a side effect. The
        // flag is then reset, because this class does not rebuild the shared DataModel.
        new EventChange("PAN2", event.startTime, event.endTime, -1, "", "Y");
        assertTrue(event.isCanceled);
        event.isCanceled = false;
    }

    @Test
    public void lineUpdatesForUpcomingEventsReachCallbackAndScreen() {
        new URLManager(app) {
            @Override public void onLineUpdateFetched(List<LineUpdateInfo> list) {
                StringBuilder b = new StringBuilder();
                // Each line is the event ID followed by its percentage, so PAN275 is PAN2 at 75.
                for (LineUpdateInfo l : list) b.append(l.event.ID).append(l.percentage).append(' ');
                got.put("lines", b.toString());
            }
        }.getLineUpdates("");
        waitFor(() -> got.containsKey("lines"));
        assertEquals("PAN275 AUT20 CS10 ", got.get("lines"));

        ShowLineUpdates screen = Robolectric.setupActivity(ShowLineUpdates.class);
        // The line-update screen must load the same three entries.
        waitFor(() -> screen.getListView().getAdapter() != null && screen.getListView().getAdapter().getCount() == 3);
    }

    @Test
    public void wishlistAndBannerPressReachServer() {
        String code = newCode();
        // The wishlist is stored with a trailing comma, and the server records it joined by pipes.
        Utilities.setPreferenceString(Constants.PREFERENCE_WISHLIST, "ST1,ST4,", app);
        new URLManager(app).updateWishList();
        new URLManager(app).bannerPressed("https://example.org/sponsor", "America/Chicago");
        waitFor(() -> "ST1|ST4".equals(BackendServer.wishlist(code)) && BackendServer.bannerPresses().size() == 1);
        String[] press = BackendServer.bannerPresses().get(0);
        // Only fields 0, 2 and 3 of the press record are checked.
        assertEquals(List.of(code, "https://example.org/sponsor", "America/Chicago"), List.of(press[0], press[2], press[3]));
    }

    @Test
    public void uploadedPhotosShowInDayAndFriendAlbums() {
        String code = newCode();
        PhotoHelper ph = PhotoHelper.getInstance();
        ph.setContext(app);
        // Each completed upload adds one photo record on the stub. The test waits for each record
        // before the next upload, so the two keep their order.
        ph.fileListUploadComplete(true, "rtx-1.jpg");
        waitFor(() -> BackendServer.photos().size() == 1);
        ph.fileListUploadComplete(true, "rtx-2.jpg");
        waitFor(() -> BackendServer.photos().size() == 2);
        String[] p = BackendServer.photos().get(1);
        // The album name is built from the first two fields of the stub's record and the photo
        // count, 2.
        String album = "x-" + p[0] + "-" + p[1] + "-2";
        assertEquals(List.of(album), listen("albums", () -> ph.getPhotoBuckets("albums")));
        assertEquals(List.of("rtx-1.jpg", "rtx-2.jpg"), listen("thumbs", () -> ph.getThumbnailNamesInBucket("thumbs", album)));
        // Friends are passed as quoted, comma-separated codes. Only the known code returns, as
        // code||2.
        assertEquals(List.of(code + "||2"), listen("friends", () -> ph.getFriendBuckets("friends", "'" + code + "','QQQQ'")));
        assertEquals(List.of("rtx-1.jpg", "rtx-2.jpg"), listen("friend", () -> ph.getThumbnailNamesForFriend("friend", code)));
    }

    /** Runs the call and returns the list broadcast under the action. */
    @SuppressWarnings("unchecked")
    private List<String> listen(String action, Runnable call) {
        // The receiver is registered before the call runs, so the broadcast can't arrive unheard.
        // It stores the data extra under the action.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { got.put(action, i.getStringArrayListExtra("data")); }
        }, new IntentFilter(action));
        call.run();
        waitFor(() -> got.containsKey(action));
        return (List<String>) got.get(action);
    }

    private String newCode() {
        // The wait needs MY_UNIQUE_ID to be empty first, which is why the first test clears it
        // before asking for a second code.
        new ShareSchedules(app).makeUniqueUserID(false);
        waitFor(() -> !Utilities.getPreferenceString(Constants.MY_UNIQUE_ID, app).isEmpty());
        return Utilities.getPreferenceString(Constants.MY_UNIQUE_ID, app);
    }
}
