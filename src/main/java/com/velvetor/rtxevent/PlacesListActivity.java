/*
 * Shows every place from the shared DataModel in a list, with a search box that narrows it as the
 * user types, and opens the map at a place when it is tapped. onCreate wires the search box to the
 * adapter's filter, passes DataModel's POI list to sortPOI, and then builds the adapter in
 * refresh. The tap handler reads the place from the adapter, so the position matches the filtered
 * rows.
 */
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
import com.velvetor.rtxevent.model.POI;
import com.velvetor.rtxevent.utils.BaseListActivity;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.List;

public class PlacesListActivity extends BaseListActivity {

	private EditText filterText = null;
	private List<POI> placesList;
	private PlacesAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setTheme(R.style.AppThemestart);
	    setContentView(R.layout.peoplelist);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    Utilities.formatActionBar(this, "Places");

		filterText = findViewById(R.id.search_box);
		// Hides the keyboard now and sets the window's input mode to keep it hidden, so the search
		// box does not bring it up on entry.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        filterText.addTextChangedListener(new TextWatcher() {
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	 System.out.println("Text ["+s+"]"); 
		         // Each keystroke refilters the full list with the whole current text, so deleting
		         // characters widens the results again.
		         listAdapter.getFilter().filter(s.toString());
		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }
		    public void afterTextChanged(Editable s) {
		    }
    	});
        // Holds the model's own list object; the adapter makes its own copy for display.
        placesList = DataModel.getInstance().POIs;

        DataModel.getInstance().sortPOI(placesList);
		refresh();
   }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		animationOut();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			animationOut();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void refresh() {
		ListView list = this.getListView();
		listAdapter = new PlacesAdapter(this, placesList, false);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem reads the adapter's filtered list, so the position maps to the row shown
				// even while a search is active.
				final POI place = listAdapter.getItem(position);
				Intent mapIntent = new Intent(getApplicationContext(), MapActivity.class);
				// The map is opened on the place's ID, and slideAnimation then sets the forward
				// transition.
				mapIntent.putExtra(Constants.INTENT_POI_ID, place.ID);
				startActivity(mapIntent);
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

	private void animationOut() {
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	private void slideAnimation() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
