/*
 * Shows one participant, looked up by the person ID extra, with a list of that person's events;
 * tapping an event opens its detail screen. onCreate only loads the participant. The layout is
 * built in setupScreen, which onResume calls, so the screen is rebuilt each time the activity
 * returns to the foreground, including after openweb has swapped in a web view. addAllEvents asks
 * for confirmation, then puts the listed events on the user's schedule through DataModel.
 */
package com.velvetor.rtxevent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Event;
import com.velvetor.rtxevent.model.Participant;
import com.velvetor.rtxevent.utils.BaseActivity;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.List;

public class PeopleDetailActivity extends BaseActivity{

	//initialize
	private Context context = null;
	private Participant person;
	private ChangeListAdapter listAdapter;
	private String urlText;
	private List<Event> events;

	//populate the screen          
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		

		setTheme(R.style.AppThemestart);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		Utilities.formatActionBar(this);

		// Get the ID of the selected person
		String personID = getIntent().getStringExtra(Constants.INTENT_PERSON_ID);

		// setupScreen later reads this participant's fields directly.
		person = DataModel.getInstance().getIndex().getParticipant(personID);
		
	}

	private void setupScreen() 
	{
		setContentView(R.layout.persondetail);


		// Set the image
		ImageView image = this.findViewById(R.id.image);
		Utilities.setPersonImage(person, image, this);

		//Set name
		TextView name = this.findViewById(R.id.name);
		name.setText(person.name);
		name.setTextColor(Color.WHITE);

		//Set title
		TextView title = this.findViewById(R.id.title);
		
		title.setText(person.title);
		title.setTextColor(Color.GRAY);

		// Set bio, replacing "line breaks" with real breaks
		TextView bio = this.findViewById(R.id.bio);
		// Replaces the two-character sequence backslash-n from the data with the platform line
		// separator.
		bio.setText(person.bio.replace("\\n", System.getProperty("line.separator")));
		bio.setTextColor(Color.WHITE);
		bio.setTextSize(11.0f);

		// Set Url
		TextView url = this.findViewById(R.id.url);
		url.setText(person.url);
		url.setTextColor(Color.YELLOW);
		// Kept for openweb, which loads it in a web view.
		urlText=person.url;

		//Header
		TextView header = this.findViewById(R.id.header);
		header.setText("Events");

		events = person.events;
		refreshList();
	}

	private void refreshList()  {

		final ListView listView = this.findViewById(R.id.list);
		// Create a new array adapter using the rowData ArrayList

		listAdapter = new ChangeListAdapter(this, events, true);

		// Assign the array adapter to the list view
		listView.setAdapter(listAdapter);

		// Set the list view click listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

				// Reads the tapped event from the adapter and passes its ID to
				// EventDetailActivity.
				Event event = listAdapter.getItem(position);
				Intent intent=new Intent(getApplicationContext(), EventDetailActivity.class);
				intent.putExtra(Constants.INTENT_EVENT_ID, event.ID); 
				startActivity(intent);
				slideAnimation();
			}
		});		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.deepmenu, menu);
		return true;
	}



	
	/**
	 * Returns true for every item, so none reaches the superclass handler. With CLEAR_TOP and
	 * SINGLE_TOP, gohome brings back an existing NewMainMenu and finishes the activities above it
	 * instead of stacking a new one.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==android.R.id.home) {
			finish();
			animationOut();
		}   
		if(item.getItemId()==R.id.gohome) {

			Intent newActivity;
			newActivity = new Intent(this,NewMainMenu.class);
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
	

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Building the screen here rather than in onCreate restores the detail layout whenever the
		// activity resumes.
		this.setupScreen();
	}

	@Override 
	protected void onPause()
	{
		super.onPause();
	}

	public void openweb(View v)
	{
		String link=urlText;
		webview(link);
	}
	private void webview(String link) 
	{
		setContentView(R.layout.webview);
		WebView wv = findViewById(R.id.webview);
		wv.loadUrl("http://"+link);
	}
	/**
	 * MULTIPLY tints the button's background drawable with the colour while keeping its shading.
	 */
	private void setButtonColor(int id, int color) 
	{
		Button button=findViewById(id);
		button.getBackground().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
	}
	private void animationOut() {
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

	}
	private void slideAnimation() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Called from the layout with the clicked View. The Yes button adds only events that
	 * isEventOnMySchedule does not already report as scheduled; Nope just cancels the dialog.
	 */
	public void addAllEvents(View v) {

		System.out.println("In Addallevents");
		AlertDialog.Builder feedbackDialog=new AlertDialog.Builder(this);
		TextView titleView=new TextView(this);
		titleView.setTextSize(16.0f);
		// A TextView used as a custom title lets the question appear at 16 sp.
		feedbackDialog.setCustomTitle(titleView);
		titleView.setText("Would you like to add all these events to your schedule?");

		feedbackDialog.setPositiveButton("Yes please", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				System.out.println("Yes add all events");

				for(Event event : events)
				{
					if(!DataModel.getInstance().isEventOnMySchedule(event,context))
						DataModel.getInstance().setEventOnMySchedule(event,true,context);
				}
			}
		});
		feedbackDialog.setNegativeButton("Nope", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				System.out.println("no - don't add all events");
				dialog.cancel();

			}
		});

		feedbackDialog.show();

	}
}
