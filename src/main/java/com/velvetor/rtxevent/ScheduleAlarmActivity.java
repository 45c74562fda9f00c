/*
 * Shows a reminder dialog for the event whose id arrives in the launching intent, stating the
 * event's name and scheduled time. Confirming the dialog calls the data model's
 * setReminderForEvent with false for that event and closes the activity.
 */
package com.velvetor.rtxevent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Event;
import com.velvetor.rtxevent.utils.BaseActivity;
import com.velvetor.rtxevent.utils.Utilities;

public class ScheduleAlarmActivity extends BaseActivity {
	Context context;

	private Event event;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.setTheme(R.style.AppThemestart);  
		
		setContentView(R.layout.eventdetail);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		Utilities.formatActionBar(this);

		Intent intent = getIntent();
		final String eventID = intent.getStringExtra(Constants.INTENT_EVENT_ID);
		@SuppressWarnings("unused")
		final String notificationMsg = intent.getStringExtra(Constants.INTENT_NOTIFICATION_MESSAGE);

		event = DataModel.getInstance().getIndex().getEvent(eventID);
		// An unknown id yields no dialog, leaving only the eventdetail layout on screen.
		if( event != null ){
			String timeStr = Utilities.formatScheduleTime(event, false);

			// For a name "Keynote" the message reads "Keynote runs from " followed by the
			// formatted time.
			String msg = String.format("%s runs from %s", event.name, timeStr);

			new AlertDialog.Builder(this)
			.setTitle("Reminder")
			.setMessage(msg)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
			{
				public void onClick (DialogInterface dialog, int whichButton){
					// The context field holds the activity, because inside the listener "this"
					// refers to the listener.
					DataModel.getInstance().setReminderForEvent(event, false, context);
					finish();
					return;
				} } )
			.setIcon(R.mipmap.ic_launcher)
			.show();
		}
	}
}
