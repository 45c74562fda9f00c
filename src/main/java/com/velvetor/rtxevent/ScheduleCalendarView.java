/*
 * Draws convention events as a day timetable: one RelativeLayout per day, with half-hour grid
 * lines from 7 am into the small hours, hour labels, a red now marker and one EventBox per shown
 * event, placed by quarter-hour slots. Intent extras pick the mode: own schedule, a friend's, one
 * room, or all events of one type. getEvents loads, room-filters and search-filters events into
 * allEvents, then removeOldBoxes and addEventsToCalendar rebuild the boxes. addEventsToCalendar
 * first stores slots and overlap counts on each Event, then splits the width among overlapping
 * events. Date buttons, the type dialog, search keystrokes and onResume each change what is shown.
 */
package com.velvetor.rtxevent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Event;
import com.velvetor.rtxevent.model.EventCategory;
import com.velvetor.rtxevent.model.Room;
import com.velvetor.rtxevent.utils.BaseActivity;
import com.velvetor.rtxevent.utils.SearchEditView;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleCalendarView extends BaseActivity {

	
	private Context context;
	/**
	 * Left edge, in pixels, of the event area, leaving a column for hour labels; a 1080 px wide
	 * screen gives (int)(1080 × 0.09) = 97.
	 */
	private int xStart;
	/**
	 * Pixel gap above the 7 am grid line, added to every grid line, label, box and the now marker.
	 */
	private int yOffset;
	/**
	 * Zero-based index into days of the visible page; read as-is from the intent extra and sent on
	 * plus one.
	 */
	private int dayShowing;
	
	int screenHeight;
	int screenWidth;
	/**
	 * Pixel height of one quarter-hour row, set once in onCreate; every vertical position is a
	 * multiple of it.
	 */
	int heightPer15;
	private RelativeLayout days[];
	
	private boolean mySchedule;
	/**
	 * Type filter: -1 means all types, 1 to 4 are the types named in showCurrentEventType; own
	 * schedule forces -1.
	 */
	private int eventType;
 
	private TextView nowView;
	private View currentTimeLine;

	private SearchEditView searchBar;
	static float leftMarginFactor = 0.09f;
	
	private String friendName;
	private String friendString;
	private String roomID;

	private boolean isFriendCalendar;
	private boolean isMyCalendar;
	
	Point buttonSize;
	int buttonHeight;

	/**
	 * Boxes now attached to the day pages; removeOldBoxes relies on each box's id being its day
	 * index.
	 */
	private List<EventBox> currentBox;
	/**
	 * Events left after the source, room and search filters; both passes of addEventsToCalendar
	 * read it, and the first writes slot data onto each Event.
	 */
	private List<Event>    allEvents;
	
	private View.OnClickListener eventButtonListener;
	/**
	 * Runs the once-a-minute time marker update on the main thread; onDestroy clears it.
	 */
	private Handler handler = new Handler();


	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// heightForButton on the next line reads context, so this assignment must come first; its
		// size is reused for every date button in highLightDayShowing.
		context = this;
		buttonSize = heightForButton();
		setTheme(R.style.AppThemestart);
		
		setContentView(R.layout.calendar);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		Utilities.formatActionBar(this);
		Intent intent=getIntent();
		mySchedule = intent.getBooleanExtra(Constants.INTENT_MY_CALENDAR, false);
		eventType  = intent.getIntExtra(Constants.INTENT_EVENT_TYPE, -1);
		dayShowing = intent.getIntExtra(Constants.INTENT_DAY, 0);
		
		String searchString =  intent.getStringExtra(Constants.INTENT_SEARCH_STRING);
		
		
		isFriendCalendar = intent.getBooleanExtra(Constants.INTENT_FRIEND_CALENDAR, false);
		friendString     = intent.getStringExtra(Constants.INTENT_FRIEND_SCHEDULE);
		friendName       = intent.getStringExtra(Constants.INTENT_FRIEND_NAME);
		roomID           = intent.getStringExtra(Constants.INTENT_ROOM_ID);
		
		// Five pages exist in the layout; only the first NumDaysRTX stay usable, and the intent's
		// day index must fall inside them.
		days = new RelativeLayout[5];
		
		days[0] = findViewById(R.id.day1);
		days[1] = findViewById(R.id.day2);
		days[2] = findViewById(R.id.day3);
		days[3] = findViewById(R.id.day4);
		days[4] = findViewById(R.id.day5);

		// hide the day pages and date buttons beyond the configured number of days
		int numberOfDaysRTX = DataModel.getInstance().getConfigValueInt("NumDaysRTX");
		for (int i=numberOfDaysRTX;i<5;i++)
		{
			days[i].setVisibility(View.GONE);
			String dayName = String.format("date%d",i+1);
			ImageView dateButton=findViewById(getResources().getIdentifier(dayName,
					"id", getPackageName()));
			if (dateButton!=null)
				dateButton.setVisibility(View.GONE);
		}
		
		
		currentBox = new ArrayList<ScheduleCalendarView.EventBox>();

		// Shows the requested day even when the loop above has hidden its page.
		days[dayShowing].setVisibility(View.VISIBLE);
		
		if (mySchedule)
			findViewById(R.id.eventtype).setVisibility(View.GONE);
		
		setButtonColor(R.id.eventtype,0xDD00FF00);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    screenWidth  = displaymetrics.widthPixels;
	    screenHeight = displaymetrics.heightPixels;
	    
		if (mySchedule)
		{
			getActionBar().setTitle("My Schedule");
			Utilities.setActionBarTitleWithFont(this, "My Schedule");
		}

			
		if (!mySchedule)
		{
			if (isFriendCalendar)
			{
				getActionBar().setTitle("Friend's Calendar");
				Utilities.setActionBarTitleWithFont(this, "Friend's Calendar");
				TextView nameView= findViewById(R.id.friendname);
				nameView.setVisibility(View.VISIBLE);
				
				nameView.setText(friendName);
			}
			else if (roomID != null)
			{
				getActionBar().setTitle("Room Events");
				Utilities.setActionBarTitleWithFont(this, "Room Events");
				TextView nameView= findViewById(R.id.friendname);
				nameView.setVisibility(View.VISIBLE);
				Room room=DataModel.getInstance().getRoomFromID(roomID);
				nameView.setText(room.longForm());
			}
			else
			{
				String title = "";
				
				// Codes match showCurrentEventType and the code table in changeEventType; an
				// unknown code gives an empty title.
				switch (eventType)
				{
					default:  title = ""; break;
					case -1:  title = "All Events"; break;
					case 1:   title = "Panels"; break;
					case 2:   title = Constants.EVENT_AFTERHOURS; break;
					case 3:   title = Constants.EVENT_CENTER_STAGE_NAME; break;
					case 4:   title = "Autographs"; break;   
				}
				Utilities.setActionBarTitleWithFont(this, title);
			}
		}


		// Shared by every EventBox: the box's tag holds its Event, and only the event's ID goes to
		// the detail screen. overridePendingTransition comes after startActivity so the slide
		// applies to this switch.
		eventButtonListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("Button pressed with id  " + v.getId());
				Intent intent = new Intent(getApplicationContext(), EventDetailActivity.class);       	
				Event e = (Event) v.getTag();
				intent.putExtra(Constants.INTENT_EVENT_ID, e.ID);
				startActivity(intent);
				slideAnimation();
			}
		};


		
		searchBar = findViewById(R.id.searchBar);
		// Set before the TextWatcher is attached, so restoring the search text does not itself
		// trigger getEvents.
		searchBar.setText(searchString);
		

		// Own schedule ignores the intent's type and loads its events in onResume; other modes
		// load now, before xStart and heightPer15 are set, so these boxes are replaced at the end
		// of onCreate.
		if (mySchedule)
			eventType = -1;
		else
			getEvents();
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);

		// Each changed character refetches and redraws the whole calendar; afterTextChanged only
		// logs.
		searchBar.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				System.out.println("SEARCH BAR Text ["+s+"]");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				getEvents();
			}
		});
		
		
		// Hides the keyboard on the search key and returns false so the view's default action
		// handling still runs.
		searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchBar.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});



		xStart = (int)(screenWidth*leftMarginFactor);
		
		// the visible grid covers 84 rows, each a quarter hour high
		double hh =((double)screenHeight)*3.0;
		// Worked example: a 1920 px tall screen gives 5760 / 84 = 68 px per quarter hour, making
		// the grid three screens tall.
		hh /= 84;
		heightPer15 = (int)hh;
		yOffset = 20;
		
		for (int i=0;i<numberOfDaysRTX;i++)
		{
			// j counts quarter hours from 7 am; stepping by 2 draws a line every half hour, 42 per
			// day, the last at 3:30 am.
			for (int j=0;j<84;j+=2)
			{
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,2);
				layoutParams.topMargin = heightPer15*j + yOffset;	
				layoutParams.leftMargin = xStart;
				
				View gridLine = new View(this);
				gridLine.setBackgroundColor(0x44D5D5D5);
				days[i].addView(gridLine,layoutParams);
				// Every fourth row is a full hour and gets a label.
				if ((j%4)==0)
				{
					// hour label, the grid starts at 7 am and runs past midnight
					TextView hourLabel = new TextView(this);
					RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(xStart-5,RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams2.leftMargin = 0;
					// Worked example: j = 20 gives 12, shown as noon; j = 24 gives 13, shown as 1
					// pm; j = 68 gives 24, which the two subtractions turn into 0, shown as mid
					// Night; j = 80 gives 27, which becomes 3 and keeps am.
					int hour = (j/4) + 7;
					String ampm = " am";
					int textSz = 12;
					if (hour >= 12 && hour <  24)
						ampm = " pm";
					Boolean nextDay = false;

					if (hour > 23)
						nextDay = true;
					if (hour > 12)
					{
						hour = hour-12;
						if (nextDay)
							hour = hour-12;
					}
					String txt = String.format("%d%s",hour,ampm);
					if (hour == 12)
					{
						txt = "noon";
						textSz = 8;
					}
					if (hour == 0)
					{
						txt = "mid Night";
						textSz = 8;
					}
					
					hourLabel.setText(txt);
					// The pixel size only feeds the height measurement; setTextSize receives the
					// plain number, which Android reads as sp.
					int textSizePx = (int) Utilities.getPxFromDP(textSz, this);
					hourLabel.setTextSize(textSz);
					hourLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					hourLabel.setTextColor(0xFFFFFFFF);
					int h = Utilities.getTextHeight(txt,textSizePx);
					
					// Subtracting the text height puts the label just above its grid line.
					layoutParams2.topMargin = heightPer15*j + yOffset - h;
					days[i].addView(hourLabel,layoutParams2);
				}
			}
			
		}
	    
		// dayOfConvention gives a 1-based day; -1 skips the marker, leaving currentTimeLine and
		// nowView unset.
		int dayNumber = Utilities.dayOfConvention();
		
		if (dayNumber!=-1)
		{
			if (Constants.DEBUG)
				dayNumber = 2;
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,2);
			layoutParams.topMargin = 0;
			layoutParams.leftMargin = xStart;
			currentTimeLine = new View(this);

			currentTimeLine.setBackgroundColor(0xF0FF0000);

			days[dayNumber-1].addView(currentTimeLine,layoutParams);

			nowView = new TextView(this);
			nowView.setTextColor(0xFFFF0000);
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(xStart-5,RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams2.leftMargin = 0;
			nowView.setText("now");

			int textSizePx = (int) Utilities.getPxFromDP(9, this);
			nowView.setTextSize(9);
			nowView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			days[dayNumber-1].addView(nowView,layoutParams2);
			
			// Must run after heightPer15 is set, since it positions by it.
			showCurrentTimeLine();
		}
		
		
		// Redraws the boxes placed by getEvents now that xStart and heightPer15 are known; own
		// schedule draws in onResume instead.
		if (!mySchedule)
		{
			removeOldBoxes();
			addEventsToCalendar();
		}
		
		highLightDayShowing();
	}
	

	/**
	 * onClick target of the date buttons: hides the current page, maps the button id to a day
	 * index, shows that page and restyles the buttons. An unknown id leaves dayShowing as it was.
	 */
	public void changeDay(View view)
	{
		days[dayShowing].setVisibility(View.GONE);

		if (view.getId()==R.id.date1)
			dayShowing = 0;
		if (view.getId()==R.id.date2)
			dayShowing = 1;
		if (view.getId()==R.id.date3)
			dayShowing = 2;
		if (view.getId()==R.id.date4)
			dayShowing = 3;
		if (view.getId()==R.id.date5)
			dayShowing = 4;
		
		days[dayShowing].setVisibility(View.VISIBLE);
		
		highLightDayShowing();
	}
	
	/**
	 * Each box's id was set to its day index in addEventsToCalendar, so it is removed from the
	 * right page; clearing the list keeps boxes from being removed twice.
	 */
	private void removeOldBoxes()
	{
		for (EventBox box: currentBox)
		{
			int id = box.getId();
			days[id].removeView(box);
		}
		currentBox.clear();
	}
	
	
	/**
	 * Two passes over allEvents. The first turns times into quarter-hour slots, counts per day and
	 * slot how many events cover it (conflictMatrix) and how many start there (startingMatrix),
	 * and stores start15, end15, duration and column on each Event. The second groups overlapping
	 * events and splits the width between them. Both assume day is 1 to 5.
	 */
	private void addEventsToCalendar() {
		
		showCurrentEventType();
		
		int conflictMatrix [][] = new int [5][116];
		int startingMatrix [][] = new int [5][116];

		int numberOfDaysRTX = DataModel.getInstance().getConfigValueInt("NumDaysRTX");
		for (int i=0;i<numberOfDaysRTX;i++)
		{
			for (int j=0;j<conflictMatrix[i].length;j++)
			{
				conflictMatrix[i][j]=0;
				startingMatrix[i][j]=0;
			}
		}

		// index counts events within a day and restarts when e.day differs from the previous
		// event's, so it counts per day only while each day's events are adjacent; every source
		// list is passed through sortEvents first.
		int dayOld = 0;
		int thisDay;
		int index = 0;
		
		for (Event e: allEvents)
		{
			// The skip conditions here must match those of the second loop, which reads the slot
			// data stored here and adds a room check; the all-events view hides type 4 unless a
			// room is chosen.
			if (!mySchedule && eventType==-1 && e.eventType==4) {
             	if(roomID==null)
             		continue;		 
			}
			
			if (e.eventType!=eventType && eventType != -1)
				continue;
			if (e.isCanceled)
				continue;
			
			thisDay = e.day - 1;
			if (thisDay != dayOld)
			{
				dayOld = thisDay;
				index = 0;
			}
			
			int startTime = Integer.parseInt(e.startTime);
			int endTime   = Integer.parseInt(e.endTime);
			
			int startHour = startTime/100;
			int startMin  = startTime%100;
			int endHour   = endTime/100;
			int endMin    = endTime%100;
			
			
			// This converts HHMM into a quarter-hour slot: 1430 becomes 14 × 4 + 30 / 15 = 58.
			// Every start and end slot must stay below 116, so times may run to 2859 but no later.
			// An event shorter than its quarter hour still covers its start slot.
			int start15 = startHour*4 + startMin/15;
			int end15   = Math.max(endHour*4 + endMin/15, start15 + 1);
			
			startingMatrix[thisDay][start15]++;
			
			int maxConflictInThis15 = 0;
			// Counts this event into every slot it covers; the highest count met before adding
			// itself is how many earlier events it overlaps.
			for (int i = start15; i<end15;i++)
			{
				if (conflictMatrix[thisDay][i] > maxConflictInThis15)
				{
					maxConflictInThis15 = conflictMatrix[thisDay][i];
				}
				conflictMatrix[thisDay][i]++;
			}

			
			// Own schedule keeps that overlap count as the column; other views cycle columns 0 to
			// 3 by position within the day.
			e.column = maxConflictInThis15;
			if (!mySchedule)
				e.column = index%4;
			e.start15 = start15;
			e.end15   = end15;
			// Worked example: 1400 to 1530 gives start15 56, end15 62 and duration 7; the box
			// height later uses duration minus one, six rows.
			e.duration = end15-start15 + 1;
			
			index++;
		}
		
		int maxAtOnce [] = new int[5];
		for (int i=0;i<numberOfDaysRTX;i++)
		{
			maxAtOnce[i] = 0;
		}
		
		
		
		// Busiest slot per day; the second pass may replace it per group before use.
		for (int i=0;i<numberOfDaysRTX;i++)
		{
			for (int j=0;j<108;j++)
			{
				if (conflictMatrix[i][j] > maxAtOnce[i])
					maxAtOnce[i] = conflictMatrix[i][j];
			}
		}

		
		// get total number of additional time slots where events do not start
		
		int secondaryMatrix[][] = new int[5][108];
		
		for (int i=0;i<numberOfDaysRTX;i++)
			for (int j=0;j<108;j++)
				secondaryMatrix[i][j]=0;

		// A zero entry means every event covering the slot starts there, so an event starting in
		// it overlaps no earlier one and opens a new group.
		for (int i=0;i<numberOfDaysRTX;i++)
			for (int j=0;j<108;j++)
				secondaryMatrix[i][j] = conflictMatrix[i][j] - startingMatrix[i][j];
		
		
		int slotIndex[] = new int[5];
		for (int i=0;i<numberOfDaysRTX;i++)
		{
			slotIndex[i] = 0;
		}
		
		Room  room = null;
		
		if (roomID!=null)
		{
			room=DataModel.getInstance().getIndex().getRoom(roomID);
		}
		
		
		for (Event e: allEvents)
		{
			if (room!=null && e.room != room)
				continue;
			
			if (!mySchedule && eventType==-1 && e.eventType==4) {
            	if(roomID==null)
            		continue;		 
			}
			
			if (e.eventType!=eventType && eventType != -1)
				continue;
			if (e.isCanceled)
				continue;
			

			int start15 = e.start15;
			int end15   = e.end15;
			int length15 = e.duration;

			int day = e.day-1;
			
			
			// first event of an overlapping group: find the widest overlap that follows
			if (secondaryMatrix[day][start15]==0)
			{
				// Marking -1 keeps later events with the same start from reopening the group;
				// slotIndex -1 becomes 0 after the increment below, so the group's first event
				// takes the left column.
				secondaryMatrix[day][start15]=-1;
				slotIndex[day]=-1;
				maxAtOnce[day] = conflictMatrix[day][start15];
				
				// Scans forward over consecutive occupied slots for the most events at once
				// anywhere in the group; that count sets the width of every box in it.
				int j = start15+1;
				
				while (conflictMatrix[day][j]!=0)
				{
					if (conflictMatrix[day][j] > maxAtOnce[day])
						maxAtOnce[day]=conflictMatrix[day][j];
					j++;
					if (j==360)
						break;
				}
			}
			
			slotIndex[day]++;
			RelativeLayout thisRelativeLayout = days[day];
			
			int col = e.column;
			RelativeLayout.LayoutParams layoutParams;
			
			int ind = slotIndex[day];
			// Position wraps at the group's count, so the fourth event in a group of three goes
			// back to column 0.
			ind = ind % (maxAtOnce[day]);
			
			int maxAtThis = 0;
			for (int i=start15;i<end15;i++)
			{
				if (conflictMatrix[day][i] > maxAtThis)
				{
					maxAtThis = conflictMatrix[day][i];
				}
			}
			
			int dayNorm = maxAtOnce[day];
			// Worked example: a 1080 px screen with three events at once gives 1080 × 0.91 / 3 =
			// 327 px each, placed at 97, 424 and 751.
			int widthEvent  = (int)(screenWidth*(1.0f-leftMarginFactor) / (dayNorm));
			int start = 0;
			int height = 0;
			height  = heightPer15*(length15-1);
			// Slot 28 is 7 am, the top grid line, so an event at 1400 (slot 56) starts 28 rows
			// below it.
			start   = heightPer15*(start15-7*4) + yOffset;	
			layoutParams = new RelativeLayout.LayoutParams(widthEvent,height);
			int left = ind*(widthEvent) + xStart;		
			layoutParams.topMargin = start;	
			layoutParams.leftMargin = left;
			int textSize = 5;
			// Font shrinks as more events share the width: one gives 18, two 17, down to 5 at
			// fourteen; fifteen or more keep 5. This is only the starting paint size, since
			// placeText picks its own.
			if (dayNorm < 15)
			{
				String textSizes = "0,18,17,16,15,14,13,12,11,10,9,8,7,6,5,4";
				String[] sizes = textSizes.split(",");
				
				textSize = Integer.parseInt(sizes[dayNorm]);
			}
			
			// Decides whether the box starts with a red outline; setSelectedIndicator updates it
			// later.
			boolean onSchedule = DataModel.getInstance().isEventOnMySchedule(e,this);
			String name = e.name;
			String bgClr ="80";
			String color = Utilities.eventColorWithAlpha(e,bgClr);
			int bgColor = Color.parseColor(color);
			int fillColor = Color.parseColor(Utilities.eventColor(e));
			
			int textColor = Color.parseColor(Utilities.timeHeaderTextColorFromEventType(e.eventType));
			
			
			EventBox box = new EventBox(this,widthEvent,height,textColor,textSize,name,fillColor,onSchedule,e);
			// The id is the day index that removeOldBoxes uses; the tag carries the Event for the
			// click listener.
			box.setId(day);
			box.setTag(e);
			box.setOnClickListener(eventButtonListener);

			currentBox.add(box);
			days[day].addView(box,layoutParams);
		}
	}
	
	/**
	 * Moves the red line and the now label to the current time and re-posts itself a minute later;
	 * before 7 am both views are hidden and nothing is posted.
	 */
	private void showCurrentTimeLine() {
		Calendar now = Utilities.getCurrentCalendarAdjustedforTimeZone();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int min  = now.get(Calendar.MINUTE);
		if (hour < 7 || hour > 27)
		{
		   currentTimeLine.setVisibility(View.GONE);
		   nowView.setVisibility(View.GONE);
		}
		else 
		{

			int textSizePx = (int) Utilities.getPxFromDP(12, this);

			// Worked example: 9:30 gives 2.5 hours past 7, times four rows per hour, so the line
			// sits 10 rows below the 7 am line.
			float mm = (float)((hour - 7) + min/60.0);
			float newY = mm * heightPer15*4  + yOffset;
			int h = Utilities.getTextHeight("now",textSizePx);
			currentTimeLine.setY(newY);
			// The label sits just above the line, by its own height plus 2 px.
			nowView.setY(newY-h-2);
			// move the line again in a minute
			Runnable r = new Runnable() {
			    public void run() {
			    	showCurrentTimeLine();
			    }
			};
			// A new callback is posted every minute only while the marker is shown, so the line
			// keeps following the clock; onDestroy removes it.
			handler.postDelayed(r, 60000);
		}
	}


    /**
     * Draws on a canvas a filled rectangle in the event colour, an outline in the text colour or,
     * for an event on the user's schedule, a thicker red one, and the event name word-wrapped
     * inside. Width and height are the layout size given by addEventsToCalendar.
     */
    public class EventBox extends View {
    	
    	private int width;
    	private int height;
    	private int color;
    	private int fillColor;
    	private int textSize;
    	private String text;
    	private float textSizeInPx;
    	private Paint paintShape;
    	private Paint textPaintShape;
    	private Context context;
    	private Event event;
    	private boolean onSchedule;
    	
    	public EventBox(Context context,int width,int height,int color,int textSize,String text, int fillColor,boolean onSchedule,Event event)
    	{
    		super(context);
    		this.context = context;
    		this.event = event;
    		this.width = width;
    		this.height = height;
    		this.color = color;
    		this.fillColor = fillColor;
    		this.textSize = textSize;
    		this.text = text;
    		this.onSchedule = onSchedule;
    		// Starting size only; placeText replaces textSizeInPx on each draw.
    		this.textSizeInPx = Utilities.getPxFromDP(textSize, context);
			setupPaint();
    	}
    	
    	private void setupPaint()
    	{
	        paintShape = new Paint();
	        paintShape.setColor(color);
	        paintShape.setStyle(Paint.Style.STROKE);
	        paintShape.setTextSize((int)textSizeInPx);
	        
	        textPaintShape = new Paint();
	        textPaintShape.setColor(color);
	        textPaintShape.setAntiAlias(true);
	        textPaintShape.setTextSize(((int)textSizeInPx));
    	}
    	
    	/**
    	 * Reused to mean on my schedule: it only stores the flag and redraws, without calling the
    	 * View version.
    	 */
    	@Override
    	public void setSelected(boolean selected)
    	{
    		onSchedule = selected;
    		this.invalidate();
    	}
    	
    	@Override
    	   protected void onDraw(Canvas canvas) {
    	        super.onDraw(canvas);
    	   
    	        paintShape.setColor(fillColor);
    	        paintShape.setStyle(Paint.Style.FILL);
    	        // The fill is inset 1 px from the outline drawn over it.
    	        canvas.drawRect(1, 1, width-3, height-3, paintShape);
    	        paintShape.setColor(color);
    	        
    	        if (onSchedule)
    	        {
    	           paintShape.setColor(0xFFFF0000);
    	           paintShape.setStrokeWidth(3);
    	        }
    	        
    	        paintShape.setStyle(Paint.Style.STROKE);
    	        canvas.drawRect(0, 0, width-2, height-2, paintShape);
    	        
    	        paintShape.setColor(color);
    	        // Resets colour and stroke so the next draw starts from the text colour and a
    	        // hairline.
    	        paintShape.setStrokeWidth(0);
    			placeText(canvas,this.text,this.textSizeInPx,width-2,height-2);
    	}
    	
    	// word-wraps the text into the box, stopping when the box is full
    	private void placeText(Canvas canvas,String text,float size,int width,int height)
    	{
    		// Double spaces are collapsed first so split yields fewer empty words.
    		text = text.replaceAll("  ", " ");
    		String [] description = text.split(" ");
    		// Font is chosen by the longest word and converted to pixels; maxLines is how many
    		// lines of text height plus one size of gap fit, plus one.
    		float textSize = findBestFontToUse(description,text);
    		textSizeInPx = Utilities.getPxFromDP((int) textSize, context);
			size = textSizeInPx;
    		float textHeight = Utilities.getTextHeight(text, (int)size);
    		int maxLines = (int)(height/(textHeight + size) + 1);

    		
    		paintShape.setTextSize(size);
    		textPaintShape.setTextSize(size);
    		int start=0;
    		int end=0;
    		int lines = 0;
    		float yOff = size;
    		
    		// Greedy wrap: end grows while words start..end fit and steps back one when the line
    		// overflows. If even the word at start does not fit, end drops below start and that
    		// word is drawn alone. Example: Opening and Panel both fit, so end reaches 2, is
    		// clamped to 1, Opening Panel is drawn, and the loop returns.
    		while (true)
    		{
    			String line = combineParts(description,start,end);
    			int lineWidth = Utilities.getTextWidth(line,(int)size);
    			// The margin is the font size in dp taken off the pixel width.
    			boolean fits = lineWidth < width - textSize;
    			if (!fits)
    				end--;
    			else
    				end++;
    			if (fits && end <= description.length-1)
    				continue;
    			if (end > description.length-1)
    				end = description.length-1;
    			if (end < start)
    			{
    	    		String word = description[start];
        	    	canvas.drawText(word, 0, yOff, textPaintShape);
    	    		yOff += size/3 + Utilities.getTextHeight(word, (int)size);
    	    		
    	    		lines++;
    				start++;
    				end = start;
    			}
    	    	else
    	    	{
    	    		line = combineParts(description,start,end);
        	    	canvas.drawText(line, 0, yOff, textPaintShape);
    	    		yOff += size/3 + Utilities.getTextHeight(line, (int)size);
    	    		
    	    		lines++;
    	    		end++;
    	    	}
    			if (end > description.length-1 || lines >= maxLines)
    				return;
    			start = end;
    		}
    	}
    	
    	/**
    	 * Joins text[start..end] inclusive with single spaces; gives an empty string when end is
    	 * below start.
    	 */
    	private String combineParts(String [] text,int start, int end)
    	{
    		String returnString = "";
    		for (int i=start;i<=end;i++)
    		{
    			returnString += text[i] + (i!=end?" ":"");
    		}
    		return returnString;
    	}
    	
    	// largest font size (dp, 19 down to 9) at which the longest word fits, else 8
    	private float findBestFontToUse(String words[],String text)
    	{
    		String longestString = "";
    		for (String s:words)
    		{
    			if (s.length() > longestString.length())
    				longestString = s;
    		}
    		// Measures against the box's field width, not the placeText argument, keeping half the
    		// pixel size as margin.
    		for (int i= 19;i>8;i--)
    		{
				int pxSize = (int)Utilities.getPxFromDP(i, context);
				float w = Utilities.getTextWidth(longestString, pxSize);
				if (w < width - (pxSize/2.0))
					return i;
    		}
    		return 8;
    	}
    	
    		
    }

	
	/**
	 * Restyles every visible date button, found by name date1 to date5: the shown day gets the
	 * selected drawable for the current type at full opacity, the rest the unselected one at alpha
	 * 150, all resized to buttonSize.
	 */
	private void highLightDayShowing()
	{
		int numberOfDaysRTX = DataModel.getInstance().getConfigValueInt("NumDaysRTX");
		for (int i=0;i<numberOfDaysRTX;i++)
		{			
			int day = i+1;
			String dayName = String.format("date%d",day);
			int dateButtonID = getResources().getIdentifier(dayName, "id", getPackageName());
			String miniDay = Utilities.getMonthDayFromDay(day,false);
			ImageView dateButton = this.findViewById(dateButtonID);
			String colorString = Utilities.eventColorFromTypeWithAlpha(eventType,"FF");
			int color = Color.parseColor(colorString);
			String fontPath = Constants.FONT_NAME;
			Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);	
			
			if (dayShowing == i)
			{
				System.out.println("Color for button = " + color);
				dateButton.setBackgroundDrawable(Utilities.getButtonDrawableWithDay(eventType, true, i,this));
				dateButton.getLayoutParams().width = buttonSize.x;
				dateButton.getLayoutParams().height = buttonSize.y;
				dateButton.getBackground().setAlpha(255);
				dateButton.requestLayout();
			}
			else         
			{
				dateButton.setBackgroundDrawable(Utilities.getButtonDrawableWithDay(eventType, false, i,this));
				dateButton.getLayoutParams().width = buttonSize.x;
				dateButton.getLayoutParams().height = buttonSize.y;
				dateButton.getBackground().setAlpha(150);
				dateButton.requestLayout();
			}
			
		}
		RelativeLayout buttonBox=this.findViewById(R.id.buttonbox);
		
		String colorString = Utilities.eventColorFromTypeWithAlpha(eventType,"FF");
		int color = Color.parseColor(colorString);
	}

	
	/**
	 * Labels the type button from eventType; a code outside -1 and 1 to 4 shows ??.
	 */
	private void showCurrentEventType()
	{
		Button eventTypeButton=findViewById(R.id.eventtype);
					
		String text="??";
		switch (eventType)
		{
			case -1:   		
				text = "All Events"; break;
			case 1:
				text="Panels";
				break;
			case 2:
				text=Constants.EVENT_AFTERHOURS;
				break;
			case 3:
				text=Constants.EVENT_CENTER_STAGE_NAME;
				break;
			case 4:
				text="Autographs";
				break;
		}
		eventTypeButton.setText(text);
		
	}
	
	/**
	 * Dialog positions differ from type codes, so code maps position to type: position 2,
	 * Autographs, is type 4. which preselects the current type, -1 selecting none. Choosing
	 * redraws from the current allEvents without refetching, since type filtering happens in
	 * addEventsToCalendar, which also relabels the button.
	 */
	public void changeEventType(View v)
	{
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 final CharSequence[] items = { "All Events","Panels",  "Autographs", Constants.EVENT_CENTER_STAGE_NAME,Constants.EVENT_AFTERHOURS };
		 builder.setTitle("Choose an event type");

		 int which = -1;
		 final int []code = {-1,1,4,3,2};
		 for (int i=0;i<items.length;i++)
		 {
			 if (eventType==code[i])
			 {
				 which=i;
				 break;
			 }
		 }
		 
		 
		 builder.setSingleChoiceItems(items, which,new DialogInterface.OnClickListener() {
		         @Override
		         public void onClick(DialogInterface dialog, int item) {
		             System.out.println("Selected = " + item);
		             eventType = code[item];

		             dialog.dismiss();
		             
		             removeOldBoxes();

		             addEventsToCalendar();
		         }
		     });
		 AlertDialog eventTypeDialog = builder.create();
		 eventTypeDialog.show();		
	}
	
	   private void setButtonColor(int buttonID,int color)
	    {
	    	Button b=this.findViewById(buttonID);
	    }

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			super.onCreateOptionsMenu(menu);
			getMenuInflater().inflate(R.menu.scheduleviewmenu, menu);
			MenuItem item = menu.findItem(R.id.scheduleviewtype);
			item.setTitle("List View");
			return true;
		} 
		

		@Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Up finishes with a slide to the right.
	        if (item.getItemId() == android.R.id.home) {
	        	finish();
	        	animationOut();
	        	return true;
	        }
	        else if (item.getItemId()==R.id.scheduleviewtype)
			{
				// Hands all view state to the list view, the day as one-based, and finishes this
				// screen so the two do not stack.
				Intent intent = new Intent(this,ScheduleViewActivity.class);
				intent.putExtra(Constants.INTENT_MY_CALENDAR,mySchedule);
				intent.putExtra(Constants.INTENT_EVENT_TYPE,eventType);
				intent.putExtra(Constants.INTENT_DAY,dayShowing+1);
				intent.putExtra(Constants.INTENT_SEARCH_STRING,searchBar.getText().toString());
				intent.putExtra(Constants.INTENT_ROOM_ID, roomID);
				intent.putExtra(Constants.INTENT_FRIEND_NAME,friendName);
				intent.putExtra(Constants.INTENT_FRIEND_CALENDAR,isFriendCalendar);
				intent.putExtra(Constants.INTENT_FRIEND_SCHEDULE, friendString);

				startActivity(intent);
				finish();
				
				return true;
			}	
	        return super.onOptionsItemSelected(item);
	    }
		
		/**
		 * Builds allEvents from one sorted source (own schedule, a friend's schedule or every
		 * event), keeps only events whose room is the same object as the chosen room, applies the
		 * search text, then redraws.
		 */
		private void getEvents()
		{
			List<Event> unfilteredAllEvents = new ArrayList<Event>();
			List<Event> sourceEvents;
			
			if (mySchedule)
			{
				sourceEvents = DataModel.getInstance().getMySchedule(this);
				DataModel.getInstance().sortEvents(sourceEvents);
			}
			else if (isFriendCalendar) 
			{
				sourceEvents = DataModel.getInstance().getFriendSchedule(friendString,this);
				DataModel.getInstance().sortEvents(sourceEvents);
			}
			else
			{
				sourceEvents = DataModel.getInstance().getEventOfType(-1);
				DataModel.getInstance().sortEvents(sourceEvents);
			}
			
			Room room =null;
			
			if (roomID!=null)
				room = DataModel.getInstance().getIndex().getRoom(roomID);
			
			for (Event f: sourceEvents)
			{
				if (room!=null && f.room != room) 
					continue;
				unfilteredAllEvents.add(f);
			}
			
			allEvents = new ArrayList<Event>();
			
			
			// Case-insensitive substring match on name, description, location text and category
			// prepend text; an empty search keeps every event.
			String text = searchBar.getText().toString().toLowerCase();
			if (text.length()==0)
				allEvents.addAll(unfilteredAllEvents);
			else
			{			
				for (Event e: unfilteredAllEvents)
				{
					String title = e.name.toLowerCase();
					String desc  = e.description.toLowerCase();
					String location = Utilities.eventWhere(e).toLowerCase();
					
					EventCategory cat = DataModel.getInstance().getIndex().getEventCategory(e.eventCategory);
					String categoryText = "";
					if (cat!=null)
					{
						 categoryText = cat.prependText.toLowerCase();
					}
					
					boolean eventMatch = title.contains(text) || desc.contains(text) || location.contains(text) || categoryText.contains(text);
					if (eventMatch)
						allEvents.add(e);
				}
			}
			
			removeOldBoxes();
			
			addEventsToCalendar();
		}
		
		/**
		 * Own schedule reloads and redraws each time the screen returns, so changes made elsewhere
		 * show; this path skips getEvents' room and search filters. Other views only refresh the
		 * red outlines.
		 */
		@Override
		protected void onResume() {
		    super.onResume();
		    
		    if (mySchedule)
		    {
		    	removeOldBoxes();
		    	allEvents = DataModel.getInstance().getMySchedule(this);
		    	DataModel.getInstance().sortEvents(allEvents);
		    	addEventsToCalendar();
		    }
		    else
		    {
				setSelectedIndicator();
		    }
		   
		}
	
	    @Override
	    protected void onPause() {
	        super.onPause();
	        
	    }

	    @Override
	    protected void onDestroy() {
	        // Clears the pending time-marker callback so it stops re-posting once the views are
	        // gone.
	        handler.removeCallbacksAndMessages(null);
	        super.onDestroy();
	    }
	    
	    /**
	     * Compares each box's flag with the data model and calls setSelected only where they
	     * differ, so unchanged boxes are not redrawn.
	     */
	    private void setSelectedIndicator()
	    {
	    	boolean onMySchedule;
	    	for (EventBox box: currentBox)
	    	{
	    		onMySchedule = DataModel.getInstance().isEventOnMySchedule(box.event,this);
	    		if (onMySchedule && !box.onSchedule)
	    			box.setSelected(true);
	    		else if (!onMySchedule && box.onSchedule)
	    			box.setSelected(false);
	    	}
	    }

	    private void animationOut()
	    {
	    	overridePendingTransition(android.R.anim.slide_in_left,
	    			android.R.anim.slide_out_right);
	    }
	    
	    private void slideAnimation()
	    {
			overridePendingTransition(R.anim.slide_in_right,  R.anim.slide_out_left);
	    }
	    
	    /**
	     * Button width in dp is the screen width less (days + 1) × 10 dp of gaps, shared equally;
	     * height follows the drawable's ratio. Example: 360 dp and four days give (360 - 50) / 4 =
	     * 77 dp wide. Both are converted back to pixels.
	     */
	    private Point heightForButton()
	    {
	    	DisplayMetrics metrics = new DisplayMetrics();
	    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    	float width = metrics.widthPixels;
	    	double ratio = Utilities.getDrawableRatio(Utilities.getButtonDrawableWithDay(-1, true,1,context));
	    	
	    	int numberOfDaysRTX = DataModel.getInstance().getConfigValueInt("NumDaysRTX");
	    	int buttonSep = 10;
	    	int totalSep  = (numberOfDaysRTX)*buttonSep + buttonSep;
			int buttonWidth  = (int) ((Utilities.convertPixelsToDp(width,context)-totalSep)/numberOfDaysRTX);
	    	
		    int bWidth = (int) Utilities.convertDpToPixel(buttonWidth, context);
		    int bHeight = (int) Utilities.convertDpToPixel((float)(buttonWidth*ratio), context);
		    
	    	return new Point(bWidth,bHeight);
	    }

}
