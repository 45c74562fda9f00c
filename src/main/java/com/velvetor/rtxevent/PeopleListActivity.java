package com.velvetor.rtxevent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Participant;
import com.velvetor.rtxevent.utils.BaseListActivity;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.List;

/**
 * Lists guests in the order set by DataModel, filtered live by the search box. Tapping a row opens
 * PeopleDetailActivity.
 */
public class PeopleListActivity extends BaseListActivity {

	// the data model
	private List<Participant> peopleList;
	// The custom array adapter to display the data
	private EventDetailAdapter listAdapter;
	private EditText filterText = null;

	// populate the screen
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Set the theme
		setTheme(R.style.AppThemestart);

		// Set the layout to the one holding the list view
		this.setContentView(R.layout.peoplelist);

		// add home caret
		getActionBar().setDisplayHomeAsUpEnabled(true);
		 Utilities.formatActionBar(this,"Guests");
		 
				filterText = this.findViewById(R.id.search_box);
				// Hides the keyboard now and keeps it hidden on entry, so the search box does not
				// open it when it takes focus at launch.
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(filterText.getWindowToken(), 0);
				this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				filterText.addTextChangedListener(new TextWatcher() {
		
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						System.out.println("Text [" + s + "]");
						// Filtering runs asynchronously and changes only what the adapter shows;
						// peopleList itself is left as it is.
						listAdapter.getFilter().filter(s.toString());
					}
		
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
		
					}
		
					public void afterTextChanged(Editable s) {
					}
				});

		// Get the list of people to display
		peopleList = DataModel.getInstance().guestList();
		// Sorted before the adapter is built, so the rows appear in this order.
		DataModel.getInstance().sortPeople(peopleList);
		refresh();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		animationOut();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			animationOut();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void refresh() {

		ListView listView = this.getListView();

		// Create a new array adapter using the rowData ArrayList

		listAdapter = new EventDetailAdapter(this, peopleList, false);

		// Assign the array adapter to the list view
		listView.setAdapter(listAdapter);

		// Set the list view click listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// position counts the filtered rows, so the person is taken from the
				// adapter rather than from peopleList.
				Participant person = listAdapter.getItem(position);
				Intent intent=new Intent(getApplicationContext(), PeopleDetailActivity.class);
				intent.putExtra(Constants.INTENT_PERSON_ID, person.ID); 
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
	protected void onPause()
	{
		super.onPause();
	}

	private void animationOut() {
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);

	}

	private void slideAnimation() {
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}
}
