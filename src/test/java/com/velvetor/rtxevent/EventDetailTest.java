/*
 * Robolectric UI tests that walk the schedule lists, event detail, calendar, reminder and guest
 * screens using the app's bundled event data. Each test rebuilds the DataModel singleton and then
 * starts screens through Robolectric. Navigation is followed by taking the next started intent
 * from the previous activity's shadow and launching it. Helpers pull event IDs, text and buttons
 * out of the view tree. Dialogs are answered through ShadowAlertDialog, and the main looper is
 * idled by hand wherever work is posted.
 */
package com.velvetor.rtxevent;

import static com.velvetor.rtxevent.Constants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Color;
import android.graphics.drawable.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.velvetor.rtxevent.model.*;
import com.velvetor.rtxevent.utils.Utilities;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;

/** J5-J9: schedule lists, event detail, My Schedule, calendar, reminders, guests. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final DataModel model = DataModel.getInstance();

    @Before
    public void freshModel() {
        // DataModel is a static singleton that outlives each test's app start: build it anew.
        ((RTXevent) app).getNewModel();
    }

    /**
     * setup runs the activity through create, start and resume, so its lists and listeners exist
     * before the test touches them.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private EventDetailActivity detail(String eventID) {
        return start(EventDetailActivity.class, new Intent(app, EventDetailActivity.class).putExtra(INTENT_EVENT_ID, eventID));
    }

    /**
     * Takes and removes the next started intent, asserts that it targets the expected class, and
     * returns it so the test can start that screen.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private static List<String> ids(ListView list) {
        List<String> out = new ArrayList<>();
        // Assumes every adapter item is an Event and collects their IDs in list order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((Event) list.getAdapter().getItem(i)).ID);
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AlertDialog answerYes() {
        // Clicks OK on the most recent dialog, then idles the looper so any work the click posted
        // has run before the caller checks results.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    private ScheduleViewActivity panelsDay2() {
        // An event type of 1 gives the panel list used throughout these tests.
        ScheduleViewActivity panels = start(ScheduleViewActivity.class,
                new Intent(app, ScheduleViewActivity.class).putExtra(INTENT_EVENT_TYPE, 1));
        // Switches the list to the second day, which holds PAN4 and PAN5.
        panels.findViewById(R.id.date2).performClick();
        return panels;
    }

    @Test
    public void panelsOfDay2_searchOpensEventWithPeople_addAndLongPressFillMySchedule() {
        ScheduleViewActivity panels = panelsDay2();
        assertEquals(Arrays.asList("PAN4", "PAN5"), ids(panels.getListView()));
        ((EditText) panels.findViewById(R.id.searchBar)).setText("voice");
        // The search box filters the list by text, here down to one panel.
        assertEquals(Arrays.asList("PAN4"), ids(panels.getListView()));

        panels.getListView().performItemClick(null, 0, 0);
        EventDetailActivity detail = start(EventDetailActivity.class, next(panels, EventDetailActivity.class));
        assertEquals("Voice Acting 101", text(detail, R.id.name));
        // Only the time range is checked, not the day text before it.
        assertTrue(text(detail, R.id.time).endsWith(", 11:00am-12:00pm"));
        assertEquals("Tips for getting started in voice work.", text(detail, R.id.description));
        ListView people = detail.findViewById(R.id.list);
        assertEquals("Maya Torres", ((Participant) people.getAdapter().getItem(0)).name);
        people.performItemClick(null, 0, 0);
        assertEquals("P1", next(detail, PeopleDetailActivity.class).getStringExtra(INTENT_PERSON_ID));

        Button add = detail.findViewById(R.id.schedulebutton);
        add.performClick();
        // The same button toggles the event, and its label shows the next action.
        assertEquals("Remove from My Schedule", add.getText().toString());
        ((EditText) panels.findViewById(R.id.searchBar)).setText("");
        ListView list = panels.getListView();
        // With the search cleared, position 1 is PAN5, and a long press adds it, so day 2 of My
        // Schedule holds both panels.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ScheduleViewActivity mine = start(ScheduleViewActivity.class, new Intent(app, ScheduleViewActivity.class)
                .putExtra(INTENT_MY_CALENDAR, true).putExtra(INTENT_DAY, 2));
        assertEquals(Arrays.asList("PAN4", "PAN5"), ids(mine.getListView()));

        // both toggles take them off again
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        add.performClick();
        // After both toggles, My Schedule is empty again.
        assertTrue(model.getMySchedule(app).isEmpty());
        assertEquals("Add to My Schedule", add.getText().toString());
    }

    @Test
    public void calendarFromTheListMenuDrawsTheDaysPanelsByDuration() {
        ScheduleViewActivity panels = panelsDay2();
        // The list's menu item opens the calendar for the same events.
        shadowOf(panels).clickMenuItem(R.id.scheduleviewtype);
        ScheduleCalendarView cal = start(ScheduleCalendarView.class, next(panels, ScheduleCalendarView.class));
        ViewGroup day2 = cal.findViewById(R.id.day2);
        assertEquals(View.VISIBLE, day2.getVisibility());
        Index index = model.getIndex();
        View pan4 = day2.findViewWithTag(index.getEvent("PAN4")), pan5 = day2.findViewWithTag(index.getEvent("PAN5"));
        // Heights follow duration. For 1 h and 1.5 h, heights of 60 and 90 give 60*3 = 90*2.
        assertEquals(pan4.getLayoutParams().height * 3, pan5.getLayoutParams().height * 2); // 1 h and 1.5 h
        pan5.performClick();
        assertEquals("PAN5", next(cal, EventDetailActivity.class).getStringExtra(INTENT_EVENT_ID));
    }

    @Test
    public void onlyRowsOnMyScheduleTakeTheEventColour() {
        ScheduleViewActivity panels = panelsDay2();
        Event pan4 = model.getIndex().getEvent("PAN4");
        model.setEventOnMySchedule(pan4, true, app);
        ListAdapter list = panels.getListView().getAdapter();
        View mine = list.getView(0, null, panels.getListView()), other = list.getView(1, null, panels.getListView());
        // A row on My Schedule takes the event's colour; any other row stays gray.
        assertEquals(Color.parseColor(Utilities.eventColor(pan4)), indicatorColour(mine));
        assertEquals(Color.GRAY, indicatorColour(other));
    }

    private static int indicatorColour(View row) {
        LayerDrawable background = (LayerDrawable) row.findViewById(R.id.myscheduleindicator).getBackground();
        // The indicator colour is read from the gradient layer with id indicator inside the row's
        // layered background.
        return ((GradientDrawable) background.findDrawableByLayerId(R.id.indicator)).getColor().getDefaultColor();
    }

    @Test
    public void calendarDrawsAQuarterHourEventAndItsClockStopsWithTheScreen() {
        for (Config c : model.configs) {
            if (c.ID.equals("StartOfRTX")) c.valueLong = System.currentTimeMillis() / 1000 - 86400 - 60; // day 2
            if (c.ID.equals("RTX_TIME_ZONE")) // noon there, so the "now" line shows
                c.value = String.format("GMT%+d", 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY));
        }
        Event pan6 = model.getIndex().getEvent("PAN6"); // day 3's only panel
        // Ends PAN6 earlier, so the calendar must still give the shortened event a positive
        // height.
        pan6.endTime = "1310";
        ActivityController<ScheduleCalendarView> cal = Robolectric.buildActivity(
                ScheduleCalendarView.class, new Intent(app, ScheduleCalendarView.class).putExtra(INTENT_EVENT_TYPE, 1)).setup();
        assertTrue(((ViewGroup) cal.get().findViewById(R.id.day3)).findViewWithTag(pan6).getLayoutParams().height > 0);

        // The current-time line is read by reflection, because the screen does not expose it.
        View now = ReflectionHelpers.getField(cal.get(), "currentTimeLine");
        cal.pause().stop().destroy();
        // Y is set to -1 after the screen is destroyed. If the clock were still running, two
        // minutes of looper time would move the line.
        now.setY(-1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(-1, now.getY(), 0);
    }

    @Test
    public void reminderRaisesNotificationThatOpensTheReminderScreen() {
        Button remind = detail("PAN5").findViewById(R.id.reminderbutton);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        remind.performClick();
        // day 2 at 15:00 in the event's time zone, less 15 minutes
        long start = (model.getConfigValueLong("StartOfRTX") + 86400 + 15 * 3600) * 1000;
        // Worked out: StartOfRTX + 86400 s (one day) + 54000 s (15:00), converted to ms, less
        // 900000 ms for the 15 minutes.
        assertEquals(start - 15 * 60000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        // A second click cancels the alarm, and the button returns to its first label.
        remind.performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("Set Reminder", remind.getText().toString());

        remind.performClick();
        assertEquals("Cancel Reminder", remind.getText().toString());
        // Firing the alarm and idling lets the receiver post its notification.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Community Q&A", shadowOf(n).getContentTitle().toString());
        assertEquals("will begin in 15 minutes.  Have fun!", shadowOf(n).getContentText().toString());

        // The reminder screen is started from the notification's saved intent. Confirming its
        // dialog clears the reminder and finishes the screen.
        ScheduleAlarmActivity screen = start(ScheduleAlarmActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        assertEquals("Community Q&A runs from 3:00-4:30pm", shadowOf(answerYes()).getMessage().toString());
        assertFalse(model.doesEventHaveReminder(model.getIndex().getEvent("PAN5"), app));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void guestFoundBySearchOpensWithEvents_addAllPutsThemOnMySchedule() throws Exception {
        PeopleListActivity guests = start(PeopleListActivity.class, new Intent(app, PeopleListActivity.class));
        EditText search = guests.findViewById(R.id.search_box);
        ListView list = guests.getListView();
        int all = list.getAdapter().getCount();
        // Mixed case must still match, and the filter runs off the main thread, so the count is
        // polled.
        search.setText("jONAh");
        waitForCount(list, 1);
        list.performItemClick(null, 0, 0);
        PeopleDetailActivity person = start(PeopleDetailActivity.class, next(guests, PeopleDetailActivity.class));
        Set<String> jonahs = new HashSet<>(Arrays.asList("PAN2", "PAN5", "EVE3", "CS2", "AUT2"));
        assertEquals(jonahs, new HashSet<>(ids((ListView) person.findViewById(R.id.list))));

        // The button is found by its label, walking the whole window.
        findButton(person.getWindow().getDecorView(), "Add all to My Schedule").performClick();
        answerYes();
        Set<String> mine = new HashSet<>();
        for (Event e : model.getMySchedule(app)) mine.add(e.ID);
        assertEquals(jonahs, mine);

        search.setText("");
        // Clearing the search restores the full guest list.
        waitForCount(list, all);
    }

    @Test
    public void eventNameShowsCategoryPrefixOrCancellation() {
        // PAN1's name has a category prefix, and the cancelled EVE2 has a CANCELED prefix.
        assertEquals("NEW Opening Panel", text(detail("PAN1"), R.id.name));
        assertEquals("CANCELED: Trivia Night", text(detail("EVE2"), R.id.name));
    }

    private static Button findButton(View v, String label) {
        // Depth-first search that returns the first Button with the label, or null.
        if (v instanceof Button && label.equals(((Button) v).getText().toString())) return (Button) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = findButton(((ViewGroup) v).getChildAt(i), label);
            if (b != null) return b;
        }
        return null;
    }

    // Filtering runs on a worker thread and publishes on the main looper.
    private static void waitForCount(ListView list, int count) throws InterruptedException {
        // Polls at most 200 times at 10 ms each, about 2 s, then asserts the count either way.
        for (int i = 0; i < 200 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getCount());
    }
}
