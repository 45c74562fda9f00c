/*
 * Lists the rooms from the shared data model, filters them as the user types in the search box and
 * opens a room's schedule on tap. onCreate registers the text watcher, then refresh creates the
 * RoomAdapter and the click handler. Each keystroke runs the adapter's filter, and a tap reads the
 * room from the filtered rows. Going back, by the back button or the action-bar home item,
 * finishes the activity with a left-to-right slide.
 */
package com.velvetor.rtxevent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Room;
import com.velvetor.rtxevent.utils.BaseListActivity;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.List;

public class RoomListActivity extends BaseListActivity{

	private RoomAdapter listAdapter;
	private List<Room> roomList;
	private EditText filterText = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppThemestart);  
		setContentView(R.layout.peoplelist);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Utilities.formatActionBar(this);
		Utilities.setActionBarTitleWithFont(this, "Rooms");
		
		filterText = findViewById(R.id.search_box);
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0);
		
		filterText.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				System.out.println("Text ["+s+"]"); 
				// Each change filters again from the full list, so deleting characters widens the
				// results.
				listAdapter.getFilter().filter(s.toString());
			}
		});

		roomList = DataModel.getInstance().getRooms();
		refresh();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// overridePendingTransition must follow finish to apply to this exit, so it runs after
		// super.onBackPressed has finished the activity.
		animationOut();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			animationOut();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each call builds a new adapter over roomList, replacing any earlier adapter and its filter
	 * state.
	 */
	private void refresh(){
		ListView lv = this.getListView();
		listAdapter = new RoomAdapter(this, roomList, false);
		lv.setAdapter(listAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem reads the adapter's filtered list, so the position matches the visible
				// row even while a search is active.
				Room room = listAdapter.getItem(position);
				Intent intent = new Intent(getApplicationContext(), ScheduleViewActivity.class);
				// The schedule screen receives only the room id, under the INTENT_ROOM_ID key.
				intent.putExtra(Constants.INTENT_ROOM_ID, room.roomID);
				startActivity(intent);
				
				slideAnimation();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void animationOut(){
		overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right );
	}
	
	private void slideAnimation(){
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
