/*
 * Shows a received push message as "title:text" in a single text view. The text comes from the
 * "body" extra and falls back to "alert", which is the extra RTXevent's receiver sets. A missing
 * title or text appears as "null" in the shown string. The extras are logged first, and any
 * exception while logging is swallowed so the message still shows.
 */
package com.velvetor.rtxevent;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.velvetor.rtxevent.utils.BaseActivity;
import com.velvetor.rtxevent.utils.MessageKeeper;

import java.text.DateFormat;
import java.util.Date;

public class PushNotification extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.pushalert);
	    getActionBar().setDisplayHomeAsUpEnabled(true);

	    Intent intent = getIntent();

	    Bundle extras = intent.getExtras();
	    try {
	        // A null bundle or a null value throws here; it is caught below, so logging never
	        // stops the screen from showing.
	        for (String key: extras.keySet())
	        {
	            Object value = extras.get(key);
	            Log.d("ContentValues", String.format("%s %s (%s)", key,  
	                value.toString(), value.getClass().getName()));
	        }
	    } catch (Exception e) {
	    }
	    
	    String action = intent.getAction();
	    String title = intent.getStringExtra("title");
	    String text = intent.getStringExtra("body");
	    if (text == null) {
	    	text = intent.getStringExtra("alert");
	    }
	    System.out.println(action+title+" "+text);
	    TextView alertText = this.findViewById(R.id.pushalert);
	    alertText.setText(title+":"+text);
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		Date date = new Date();
		String dateText = dateFormat.format(date);
		MessageKeeper mk = new MessageKeeper(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Going up only finishes; unlike the other screens, no transition is set.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
