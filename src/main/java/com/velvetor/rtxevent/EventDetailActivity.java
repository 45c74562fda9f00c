package com.velvetor.rtxevent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Event;
import com.velvetor.rtxevent.model.EventCategory;
import com.velvetor.rtxevent.utils.BaseActivity;
import com.velvetor.rtxevent.utils.Utilities;

/**
 * Shows one event (the id arrives as INTENT_EVENT_ID): what, when, where, description, image and
 * its people, with buttons that add it to or remove it from My Schedule and set or cancel a
 * reminder.
 */
public class EventDetailActivity extends BaseActivity {

	// The reminder fires this long before the event starts.
	private static final int REMINDER_MINUTES = 15;

	private Event event;
	private EventDetailAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppThemestart);
		setContentView(R.layout.eventdetail);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Utilities.formatActionBar(this);

		event = DataModel.getInstance().getIndex().getEvent(getIntent().getStringExtra(Constants.INTENT_EVENT_ID));
		setupScreen();
	}

	private void setupScreen() {
		TextView name = findViewById(R.id.name);
		name.setText(event.name);
		name.setTextColor(Color.parseColor(Utilities.eventTextColor(event)));
		// Canceled events get the cancel color and prefix, others their category prefix, as in
		// the schedule lists.
		EventCategory category = DataModel.getInstance().getIndex().getEventCategory(event.eventCategory);
		if (event.isCanceled) {
			name.setTextColor(Color.parseColor(Utilities.eventCancelColor(event)));
			name.setText("CANCELED: " + event.name);
		} else if (category != null) {
			String prepend = category.prependText;
			Spannable span = new SpannableString(prepend + " " + event.name);
			span.setSpan(new ForegroundColorSpan(Color.parseColor(category.textColour)), 0, prepend.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new BackgroundColorSpan(Color.parseColor(category.backgroundColour)), 0, prepend.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			name.setText(span);
		}

		((TextView) findViewById(R.id.time)).setText(Utilities.formatScheduleTime(event, true));
		((TextView) findViewById(R.id.place)).setText(Utilities.eventWhere(event));
		((TextView) findViewById(R.id.description)).setText(event.description.replace("\\n", System.getProperty("line.separator")));

		// The event's own picture when there is one, else the icon of its type.
		ImageView image = findViewById(R.id.image);
		Bitmap bitmap = event.image == null ? null : Utilities.getImageFromFile(event.image.imageName, this, "events");
		if (bitmap != null)
			image.setImageBitmap(bitmap);
		else
			image.setImageDrawable(Utilities.getEventImage(event.eventType, this));

		findViewById(R.id.schedulebutton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DataModel model = DataModel.getInstance();
				model.setEventOnMySchedule(event, !model.isEventOnMySchedule(event, EventDetailActivity.this), EventDetailActivity.this);
				showButtons();
			}
		});
		findViewById(R.id.reminderbutton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean cancel = DataModel.getInstance().doesEventHaveReminder(event, EventDetailActivity.this);
				Utilities.setReminder(event, EventDetailActivity.this, REMINDER_MINUTES, cancel);
				showButtons();
			}
		});

		ListView listView = findViewById(R.id.list);
		listAdapter = new EventDetailAdapter(this, event.participants, true);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), PeopleDetailActivity.class);
				intent.putExtra(Constants.INTENT_PERSON_ID, listAdapter.getItem(position).ID);
				startActivity(intent);
				slideAnimation();
			}
		});
	}

	// Also on coming back, since "add all" on a person's screen may have changed My Schedule.
	@Override
	protected void onResume() {
		super.onResume();
		showButtons();
	}

	private void showButtons() {
		boolean onSchedule = DataModel.getInstance().isEventOnMySchedule(event, this);
		((Button) findViewById(R.id.schedulebutton)).setText(onSchedule ? "Remove from My Schedule" : "Add to My Schedule");
		boolean hasReminder = DataModel.getInstance().doesEventHaveReminder(event, this);
		((Button) findViewById(R.id.reminderbutton)).setText(hasReminder ? "Cancel Reminder" : "Set Reminder");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.deepmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			animationOut();
		}
		if (item.getItemId() == R.id.gohome) {
			Intent newActivity = new Intent(this, NewMainMenu.class);
			newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(newActivity);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		animationOut();
	}

	private void animationOut() {
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	private void slideAnimation() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
