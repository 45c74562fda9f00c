/*
 * Tests sharing a friend's schedule through a local stub backend. setUp starts and resets the stub
 * server, picks three distinct day-1 events that are neither type 4 nor canceled, creates this
 * device's unique ID, stores my plan as a and b, registers the code "FRND" for another device, and
 * uploads that device's plan as a and c. After each step it waits until the server or preferences
 * show the result. The tests then drive ChooseFriendSchedule through its options menu, add-friend
 * dialog and long-press dialog, polling with waitFor because results arrive asynchronously. With
 * my {a, b} against their {a, c}, the expected row reads 2 events, 1 in common.
 */
package com.velvetor.rtxevent;

import static com.velvetor.rtxevent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Event;
import com.velvetor.rtxevent.model.Friend;
import com.velvetor.rtxevent.utils.MessageKeeper;
import com.velvetor.rtxevent.utils.ShareSchedules;
import com.velvetor.rtxevent.utils.URLManager;
import com.velvetor.rtxevent.utils.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.BackendServer;

/** J17: friends' schedules between this device and another one ("FRND") on the backend. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    private Context app;
    private String a, b, c; // three day-1 events; mine are a and b, the friend's a and c

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        BackendServer.reset();
        app = RuntimeEnvironment.getApplication();
        // An insertion-ordered set keeps the model's order and drops repeated IDs, so a, b and c
        // are distinct; ids.get(2) throws if fewer than three such events exist.
        Set<String> day1 = new LinkedHashSet<>();
        for (Event e : DataModel.getInstance().getEventOfType(-1))
            if (e.day == 1 && e.eventType != 4 && !e.isCanceled) day1.add(e.ID);
        List<String> ids = new ArrayList<>(day1);
        a = ids.get(0); b = ids.get(1); c = ids.get(2);
        // The ID is created asynchronously, so a non-empty preference is the sign that it is
        // ready.
        new ShareSchedules(app).makeUniqueUserID(false);
        waitFor(() -> !Utilities.getPreferenceString(Constants.MY_UNIQUE_ID, app).isEmpty());
        // Plans are comma-terminated ID lists, e.g. "E1,E2,".
        Utilities.setPreferenceString(Constants.PREFERENCE_MYSCHEDULE, a + "," + b + ",", app);
        new URLManager(app).checkID("FRND", "other phone");
        waitFor(() -> BackendServer.codes().contains("FRND"));
        friendPlans(a + "," + c + ",");
    }

    @Test
    public void addedFriendShowsCountInCommonAndOpensInListAndCalendar() {
        ChooseFriendSchedule s = Robolectric.setupActivity(ChooseFriendSchedule.class);
        assertEquals("My Code: " + Utilities.getPreferenceString(Constants.MY_UNIQUE_ID, app),
                ((TextView) s.findViewById(R.id.mycode)).getText().toString());
        // The code is typed in lower case and must still find "FRND".
        addFriend(s, "frnd", "Bob");
        waitFor(() -> s.getListAdapter().getCount() == 1);
        assertEquals("Bob", rowText(s, R.id.friendname));
        assertEquals("2 Events (1 in common)", rowText(s, R.id.secondline));

        // Taps the single friend row with a null view; the resulting Intent opens their schedule
        // as a list.
        s.getListView().performItemClick(null, 0, 0);
        ScheduleViewActivity list = Robolectric.buildActivity(ScheduleViewActivity.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        Set<String> shown = new HashSet<>();
        ListAdapter la = list.getListAdapter();
        for (int i = 0; i < la.getCount(); i++) shown.add(((Event) la.getItem(i)).ID);
        assertEquals(Set.of(a, c), shown);

        // The view-type menu item switches that schedule to calendar form, and the calendar must
        // box the same two events.
        shadowOf(list).clickMenuItem(R.id.scheduleviewtype);
        Intent toCalendar = shadowOf(list).getNextStartedActivity();
        ScheduleCalendarView cal = Robolectric.buildActivity(ScheduleCalendarView.class, toCalendar).setup().get();
        Set<String> boxed = new HashSet<>();
        boxedEvents(cal.getWindow().getDecorView(), boxed);
        assertEquals(Set.of(a, c), boxed);
    }

    @Test
    public void unknownCodeIsRefusedWithAMessage() {
        ChooseFriendSchedule s = Robolectric.setupActivity(ChooseFriendSchedule.class);
        addFriend(s, "ZZZZ", "Nobody");
        waitFor(() -> "No schedule found for code ZZZZ".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, s.getListAdapter().getCount());
    }

    @Test
    public void refreshShowsEachChangeToTheirPlan() throws Exception {
        ChooseFriendSchedule s = Robolectric.setupActivity(ChooseFriendSchedule.class);
        addFriend(s, "FRND", "Bob");
        waitFor(() -> s.getListAdapter().getCount() == 1);
        friendPlans(a + ",");
        shadowOf(s).clickMenuItem(R.id.refreshfriends);
        // Their plan shrinks to {a}: 1 event, and a is also mine.
        waitFor(() -> rowText(s, R.id.secondline).equals("1 Event (1 in common)"));
        // a second refresh within the minute must still fetch
        friendPlans(a + "," + b + "," + c + ",");
        shadowOf(s).clickMenuItem(R.id.refreshfriends);
        // {a, b, c} against my {a, b}: 3 events, 2 in common.
        waitFor(() -> rowText(s, R.id.secondline).equals("3 Events (2 in common)"));
    }

    @Test
    public void copyMakesTheirPlanMineAndDeleteRemovesThem() {
        ChooseFriendSchedule s = Robolectric.setupActivity(ChooseFriendSchedule.class);
        addFriend(s, "FRND", "Bob");
        waitFor(() -> s.getListAdapter().getCount() == 1);

        // Item 0 of the long-press dialog copies their plan. Mine becomes exactly "a,c,", so b is
        // dropped and both of their events are now in common.
        friendAction(s, 0);
        assertEquals(a + "," + c + ",", Utilities.getPreferenceString(Constants.PREFERENCE_MYSCHEDULE, app));
        assertEquals("2 Events (2 in common)", rowText(s, R.id.secondline));

        // Item 1 removes the friend from the list and from the stored friends.
        friendAction(s, 1);
        assertEquals(0, s.getListAdapter().getCount());
        assertTrue(new MessageKeeper(app).getListOfFriends().isEmpty());
    }

    @Test
    public void copiedPlanSubscribesAnEventWhoseIdBeginsOneOfMine() {
        // Clears the topic first so a subscription left over from earlier cannot satisfy the
        // check.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("PAN1");
        // My only event "PAN10" begins with the friend's "PAN1", so a prefix or substring match
        // would wrongly count PAN1 as already mine.
        Utilities.setPreferenceString(Constants.PREFERENCE_MYSCHEDULE, "PAN10,", app);
        DataModel.getInstance().makeMyScheduleLikeAFriend(new Friend("FRND", "Bob", "PAN1"), app);
        // Runs tasks due within the next 200 ms, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("PAN1"));
    }

    /** The other device saves its plan ("E1,E2,") as the app does. */
    private void friendPlans(String plan) {
        new URLManager(app).updateMySchedule("FRND", "other phone", plan);
        // The server stores the plan without the trailing comma and with bars between IDs:
        // "E1,E2," becomes "E1|E2". An empty plan makes substring throw.
        String sent = plan.substring(0, plan.length() - 1).replace(",", "|");
        waitFor(() -> sent.equals(BackendServer.schedule("FRND")));
    }

    private static void addFriend(ChooseFriendSchedule s, String code, String name) {
        shadowOf(s).clickMenuItem(R.id.addfriend);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Children 0 and 1 of the dialog's custom view are the code and name fields, in that
        // order.
        ViewGroup box = (ViewGroup) shadowOf(d).getView();
        ((EditText) box.getChildAt(0)).setText(code);
        ((EditText) box.getChildAt(1)).setText(name);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void friendAction(ChooseFriendSchedule s, int item) {
        // Calls the long-click listener directly on row 0 with a null view, which opens the action
        // dialog.
        s.getListView().getOnItemLongClickListener().onItemLongClick(s.getListView(), null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String rowText(ChooseFriendSchedule s, int id) {
        // Builds a fresh row view for position 0 on every call, so it reflects current adapter
        // data and not a stale laid-out child.
        View row = s.getListAdapter().getView(0, null, s.getListView());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The events the calendar's boxes stand for. */
    private static void boxedEvents(View v, Set<String> ids) {
        // Depth-first walk over the whole view tree, adding the Event tag of every EventBox found.
        if (v instanceof ScheduleCalendarView.EventBox) ids.add(((Event) v.getTag()).ID);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) boxedEvents(((ViewGroup) v).getChildAt(i), ids);
    }
}
