/*
 * Shows one day's events as a list, narrowed by the mode set in the launching intent (the user's
 * own schedule, a friend's schedule, one room or one event type), by the selected day button and
 * by the search bar text. onCreate reads the intent extras into fields and sets up the titles, day
 * buttons and search bar. onResume, day-button taps, event-type changes and search edits each call
 * refreshList, which builds a new adapter from getDayEvents. A long press on a row toggles that
 * event on the user's schedule and only redraws the existing adapter. The options menu passes the
 * same state to ScheduleCalendarView and closes this screen.
 */
package com.velvetor.rtxevent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Event;
import com.velvetor.rtxevent.model.EventCategory;
import com.velvetor.rtxevent.model.Room;
import com.velvetor.rtxevent.utils.BaseListActivity;
import com.velvetor.rtxevent.utils.SearchEditView;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class ScheduleViewActivity extends BaseListActivity {

    int buttonHeight;
    /**
     * Pixel width and height for every day button, computed once in onCreate by heightForButton
     * and applied on each highlight pass.
     */
    Point buttonSize;
    private ScheduleListAdapter listAdapter;
    private SearchEditView searchBar;
    /**
     * The day is 1-based. changeDay sets it from 1 to 5, and getDayEvents matches it against
     * Event.day.
     */
    private int dayShowing = 1;
    private boolean isMyCalendar;
    private boolean isFriendCalendar;
    /**
     * The first refreshList sets this. After that, onResume only notifies the existing adapter and
     * does not rebuild the list.
     */
    private boolean dataLoaded = false;
    private Context context;
    private String friendString;
    private String friendName;
    private String roomID;
    /**
     * -1 means every type. Values 1 to 4 match Event.eventType and choose the title and the label
     * on the type button.
     */
    int eventType;

    List<Event> events;
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setTheme(R.style.AppThemestart);

        setContentView(R.layout.schedulelayout);
        context = this;
        // heightForButton reads context, so it must run after context is assigned.
        buttonSize = heightForButton();
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Utilities.formatActionBar(this);
        Utilities.formatActionBar(this, "Schedule");
        Intent i = getIntent();
        // A missing extra gives -1, the all-events type.
        eventType = i.getIntExtra(Constants.INTENT_EVENT_TYPE, -1);
        isMyCalendar = i.getBooleanExtra(Constants.INTENT_MY_CALENDAR, false);
        isFriendCalendar = i.getBooleanExtra(Constants.INTENT_FRIEND_CALENDAR, false);
        roomID = i.getStringExtra(Constants.INTENT_ROOM_ID);
        friendString = i.getStringExtra(Constants.INTENT_FRIEND_SCHEDULE);
        friendName = i.getStringExtra(Constants.INTENT_FRIEND_NAME);
        dayShowing = i.getIntExtra(Constants.INTENT_DAY, 1);
        String searchString = i.getStringExtra(Constants.INTENT_SEARCH_STRING);

        if (isMyCalendar) {
            getActionBar().setTitle("My Schedule");
            Utilities.setActionBarTitleWithFont(this, "My Schedule");
        }

        // My schedule always shows every event type, whatever type the intent carried.
        if (isMyCalendar) {
            eventType = -1;
        } else if (isFriendCalendar) {
            getActionBar().setTitle("Friend's Calendar");
            Utilities.setActionBarTitleWithFont(this, "Friend's Calendar");
                    TextView tv = findViewById(R.id.friendname);
            tv.setVisibility(View.VISIBLE);
            tv.setText(friendName);
        } else if (roomID != null) {
            getActionBar().setTitle("Room Events");
            Utilities.setActionBarTitleWithFont(this, "Room Events");
            TextView tv = findViewById(R.id.friendname);
            tv.setVisibility(View.VISIBLE);
            // The room title uses the room's long form, looked up from the ID in the intent.
            tv.setText(DataModel.getInstance().getRoomFromID(roomID).longForm());
        } else {
            // A type outside -1 to 4 leaves the string empty, so the title is blank.
            String eventTypeStr = "";
            switch (eventType) {
                case -1:
                    eventTypeStr = "All Events";
                    break;
                case 1:
                    eventTypeStr = "Panels";
                    break;
                case 2:
                    eventTypeStr = Constants.EVENT_AFTERHOURS;
                    break;
                case 3:
                    eventTypeStr = Constants.EVENT_CENTER_STAGE_NAME;
                    break;

                case 4:
                    eventTypeStr = "Autographs";
                    break;

            }
            Utilities.setActionBarTitleWithFont(this, eventTypeStr);
        }
        // hide the day buttons beyond the configured number of days
        int numDaysRTX = DataModel.getInstance().getConfigValueInt("NumDaysRTX");
        final RelativeLayout rl = findViewById(R.id.buttonbox);
        // The layout holds day buttons date1 to date5, and any numbered above NumDaysRTX are
        // removed. With 3 days, idx runs 3 and 4, which hides date4 and date5.
        for (int idx=numDaysRTX; (idx<5); idx++) {
            String idName = String.format("date%d", idx+1);
            // The buttons are numbered resources, so each view ID is found by its name.
            int resID = this.getResources().getIdentifier(idName, "id", this.getPackageName());
            ImageView dayButton = this.findViewById(resID);
            if (dayButton != null) {
                dayButton.setVisibility(View.GONE);
            }
        }

        // Personal and friend calendars hide the event-type picker.
        if (isMyCalendar || isFriendCalendar) {
            Button eventTypeButton  = findViewById(R.id.eventtype);
            eventTypeButton.setVisibility(View.GONE);
        }
        setButtonColor(R.id.eventtype, 0xdd00ff00);

        searchBar = findViewById(R.id.searchBar);
        // Restores search text passed in by the launching intent, such as the text sent by the
        // calendar view.
        searchBar.setText(searchString);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                System.out.println("SEARCH BAR BEFORE --> Text [" + s + "]");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("SEARCH BAR AFTER ->  Text [" + s + "]");
                // Every keystroke reruns the whole filter and rebuilds the adapter through
                // refreshList.
                refreshList();
            }

            @Override
            public void afterTextChanged(Editable s) {
                System.out.println("SEARCH BAR Text [" + s + "]");
            }
        });
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    System.out.println("SEARCH BAR - search tapped");
                    InputMethodManager imm =
                            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBar.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false lets the default editor action run after the keyboard is hidden.
                return false;

            }
        });

    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide after the normal back handling.
        animationOut();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after onCreate builds the list. Later resumes only redraw the current
        // rows without filtering again.
        if (dataLoaded) {
            updateList();
        } else {
            refreshList();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.scheduleviewmenu, menu);
        MenuItem scheduleView = menu.findItem(R.id.scheduleviewtype);
        scheduleView.setTitle("Calendar View");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            animationOut();
        } else if (item.getItemId() == R.id.scheduleviewtype) {
                Intent mcvIntent = new Intent(this, ScheduleCalendarView.class);
                mcvIntent.putExtra(Constants.INTENT_MY_CALENDAR, isMyCalendar);
                mcvIntent.putExtra(Constants.INTENT_EVENT_TYPE, eventType);
                // The calendar view takes a zero-based day, so day 1 here is sent as 0.
                mcvIntent.putExtra(Constants.INTENT_DAY, dayShowing-1);
                mcvIntent.putExtra(Constants.INTENT_SEARCH_STRING, searchBar.getText().toString());
                mcvIntent.putExtra(Constants.INTENT_ROOM_ID, roomID);
                mcvIntent.putExtra(Constants.INTENT_FRIEND_CALENDAR, isFriendCalendar);
                mcvIntent.putExtra(Constants.INTENT_FRIEND_SCHEDULE, friendString);
                mcvIntent.putExtra(Constants.INTENT_FRIEND_NAME, friendName);
                startActivity(mcvIntent);
                // Finishing this screen means the calendar replaces the list instead of sitting on
                // top of it.
                finish();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Reached only from the home branch.
        return true;
    }

    /**
     * Turns the header on for the first event of each run of equal day and start time, and off for
     * the rest. This needs a list sorted so equal times sit together. For example, start times
     * 0900, 0900, 1000 show headers on the first and third rows.
     */
    private void updateHeaderForEvents(List<Event> eventList){
        String lastHeader = "";
        for ( Event e : eventList) {
            // The group key joins the day number and the start time string.
            String newHeader = e.day+e.startTime;
            if (!newHeader.equals(lastHeader)) {
                lastHeader = newHeader;
                e.setTimeHeader();
            } else {
                e.showTimeHeader = false;
            }
        }
    }

    /**
     * Picks the source list by mode and sorts it. It then keeps events on the given day, in the
     * room if roomID is set, and of the given type (-1 means any). Last it keeps those whose name,
     * description, location text or category prefix contains the search text, ignoring case. An
     * empty search keeps everything, because every string contains "".
     */
    List<Event> getDayEvents(int day, int eventType, String searchString) {
        Room room = null;

        List<Event> dayEvents = new ArrayList<Event>();
        List<Event> allEvents;
        if (isMyCalendar) {
            allEvents = DataModel.getInstance().getMySchedule(this);
        } else if (isFriendCalendar) {
            allEvents = DataModel.getInstance().getFriendSchedule(friendString, context);
        } else {
            // Room and type views start from all events, and the loop below narrows them.
            allEvents = DataModel.getInstance().getEventOfType(-1);
        }
        // Sorting comes first because the header grouping at the end depends on order.
        DataModel.getInstance().sortEvents(allEvents);
        if (roomID != null) {
            room = DataModel.getInstance().getIndex().getRoom(roomID);
        }
        for (Event e : allEvents) {
            // The room is compared by reference to the instance held in the index.
            if ((room != null && e.room != room) || e.day != day) {
                continue;
            }
            if (e.eventType == eventType || eventType == -1)
                dayEvents.add(e);
        }
        List<Event> filteredList = new ArrayList<Event>();
        String searchText = searchString.toLowerCase();
        for (Event e : dayEvents) {
            String name = e.name.toLowerCase();
            String desc = e.description.toLowerCase();
            String loc = Utilities.eventWhere(e).toLowerCase();
            EventCategory ec = DataModel.getInstance().getIndex().getEventCategory(e.eventCategory);
            // An event with no category can match only on its other fields.
            String cat = ec == null ? "" : ec.prependText.toLowerCase();
            boolean ok = name.contains(searchText);
            ok = ok|| desc.contains(searchText);
            ok = ok || loc.contains(searchText);
            ok = ok || cat.contains(searchText);
            if (ok) {
                filteredList.add(e);
            }

        }
        // Headers are set after filtering, so an event hidden by the search cannot suppress a
        // header on a shown one.
        updateHeaderForEvents(filteredList);
        return filteredList;

    }
    private void refreshList() {
        highLightDayShowing();
        showCurrentEventType();
        ListView listView = getListView();
        dataLoaded = true;
        List<Event> eventList = getDayEvents(dayShowing, eventType, searchBar.getText().toString());
        // An empty result gets one placeholder row with ID "dummy" and fake set, carrying the
        // message text. The click handlers skip any row with that ID.
        if (eventList.size() == 0) {
            String noEventText = "No events scheduled for this day";
            if (isMyCalendar) {
                noEventText = "No events are on your schedule for this day";
            }
            Event e = new Event("dummy", noEventText, dayShowing,"0800", "0800", "", "", "", "", "", 1, -100, "" );
            e.fake = true;
            eventList.add(e);
        }
        // Each refresh makes a new adapter, and updateList works on whichever adapter was set
        // last.
        listAdapter = new ScheduleListAdapter(this, eventList, true, eventType);
        setListAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                Event ev = listAdapter.getItem(position);
                // The placeholder row ignores taps.
                if (ev.ID.equals("dummy")) {
                    return;
                }
                    Intent evdIntent = new Intent(getApplicationContext(), EventDetailActivity.class);
                    evdIntent.putExtra(Constants.INTENT_EVENT_ID, ev.ID);
                    startActivity(evdIntent);
                    slideAnimation();

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Event ev = listAdapter.getItem(position);
                // The placeholder row is not an event to schedule.
                if (ev.ID.equals("dummy")) {
                    return true;
                }
                // Flips the schedule state: an event already on the schedule is removed, and any
                // other is added.
                boolean isScheduled = DataModel.getInstance().isEventOnMySchedule(ev, context);
                DataModel.getInstance().setEventOnMySchedule(ev, !isScheduled, context);
                // This only redraws. In My Schedule mode a removed event stays listed until the
                // next refreshList.
                updateList();
                return true;
            }
        });
    }

    private void updateList() {
        listAdapter.notifyDataSetChanged();
    }
    /**
     * Click handler for the day buttons. The view's ID sets the 1-based day, and an unknown ID
     * keeps the current day but still refreshes.
     */
    public void changeDay(View v) {
        if (v.getId() == R.id.date1) {
            dayShowing = 1;
        }
        if (v.getId() == R.id.date2) {
            dayShowing = 2;
        }
        if (v.getId() == R.id.date3) {
            dayShowing = 3;
        }
        if (v.getId() == R.id.date4) {
            dayShowing = 4;
        }
        if (v.getId() == R.id.date5) {
            dayShowing = 5;
        }
        refreshList();
    }

    /**
     * Redraws each shown day button with the selected or unselected drawable for the current event
     * type, sized to buttonSize. The selected button is fully opaque (alpha 255) and the others
     * use alpha 150.
     */
    private void highLightDayShowing() {
        int nDays = DataModel.getInstance().getConfigValueInt("NumDaysRTX");
        for (int idx=0; idx<nDays; idx++) {
            String idName = String.format("date%d", idx+1);
            int resID = getResources().getIdentifier(idName, "id", getPackageName());
            ImageView dayButton = findViewById(resID);
            int normalColor = Color.parseColor(Utilities.eventColorFromTypeWithAlpha(eventType, "FF"));
            String dayText = Utilities.getMonthDayFromDay(idx+1, false);
            Typeface tf = Typeface.createFromAsset(context.getAssets(), Constants.FONT_NAME);

            if (dayShowing == idx+1) {
                System.out.println("Color for button = "+normalColor);
                // idx is zero-based while dayShowing is 1-based, so button idx 0 is day 1.
                dayButton.setBackgroundDrawable(Utilities.getButtonDrawableWithDay(eventType, true, idx, context));
                dayButton.getLayoutParams().width = buttonSize.x;
                dayButton.getLayoutParams().height = buttonSize.y;
                dayButton.getBackground().setAlpha(255);
                dayButton.requestLayout();
            }else {
                dayButton.setBackgroundDrawable(Utilities.getButtonDrawableWithDay(eventType, false, idx, context));
                dayButton.getLayoutParams().width = buttonSize.x;
                dayButton.getLayoutParams().height = buttonSize.y;
                dayButton.getBackground().setAlpha(150);
                dayButton.requestLayout();
            }
        }
        final RelativeLayout rl = findViewById(R.id.buttonbox);
        int color = Color.parseColor(Utilities.eventColorFromTypeWithAlpha(eventType, "FF"));
    }

    /**
     * Labels the type button. A type outside the known values shows "??".
     */
    private void showCurrentEventType() {
        String typeName;
        switch (eventType) {
            case -1:
                typeName = "All Events";
                break;
            case 1:
                typeName = "Panels";
                break;
            case 2:
                typeName = Constants.EVENT_AFTERHOURS;
                break;
            case 3:
                typeName = Constants.EVENT_CENTER_STAGE_NAME;
                break;
            case 4:
                typeName = "Autographs";
                break;
            default:
                typeName = "??";
                break;
        }
        Button eventTypeButton  = findViewById(R.id.eventtype);
        eventTypeButton.setText(typeName);

    }
    public void changeEventType(View v) {
        // items and eventTypes are parallel arrays, so dialog position i maps to eventTypes[i].
        // Choosing "Autographs" at index 2 sets type 4.
        String[] items = {"All Events", "Panels", "Autographs", Constants.EVENT_CENTER_STAGE_NAME, "Other Events"};
        final int[] eventTypes = {-1, 1, 4, 3, 2};
        // If the current type is not in the list, -1 leaves no item checked.
        int selectedEvent = -1;
        for (int i=0; i<items.length; i++) {
            if (eventType == eventTypes[i]) {
                selectedEvent = i;
                break;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose an event type");
        builder.setSingleChoiceItems(items, selectedEvent, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                System.out.println("Selected = "+item);
                eventType = eventTypes[item];
                dialog.dismiss();
                // The dialog closes first, then the list is rebuilt for the new type.
                refreshList();
            }
        });
        AlertDialog eventTypeDialog = builder.create();
        eventTypeDialog.show();
    }
    private void setButtonColor(int buttonID, int color) {
        Button b = findViewById(buttonID);



    }
    private void animationOut() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private void slideAnimation() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Shares the screen width in dp among NumDaysRTX buttons, leaving numDates+1 gaps of 10 dp. It
     * multiplies the width by the ratio from getDrawableRatio to get the height, then converts
     * both back to pixels. For 400 dp and 3 days, the width is (400-40)/3 = 120 dp, and a ratio of
     * 0.5 gives 60 dp.
     */
    private Point heightForButton() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float screenWidth = metrics.widthPixels;
        Drawable bd = Utilities.getButtonDrawableWithDay(-1, true, 1, context);
        double bdRatio = Utilities.getDrawableRatio(bd);
        int numDates = DataModel.getInstance().getConfigValueInt("NumDaysRTX");
        
        int widthDP = (int) ((Utilities.convertPixelsToDp(screenWidth, context) - (10*(numDates+1)))/numDates);
        double heightDP = widthDP*bdRatio;
        int wpix = (int) Utilities.convertDpToPixel(widthDP, context);
        int hpix = (int) Utilities.convertDpToPixel((float) heightDP, context);

        return new Point(wpix, hpix);
    }
}
