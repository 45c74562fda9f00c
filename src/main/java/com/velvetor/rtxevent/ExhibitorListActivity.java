/*
 * Shows the data model's exhibitor list, sorted, with a search box that narrows the list as the
 * user types, and opens a detail screen for a tapped exhibitor. onCreate loads and sorts the list
 * and wires the search box to the adapter's filter. It then calls refresh to build the adapter and
 * the tap handler, so the adapter exists before any typed text reaches it. Back and the action bar
 * home button both leave with a slide-out transition.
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
import com.velvetor.rtxevent.model.Exhibitor;
import com.velvetor.rtxevent.utils.BaseListActivity;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.List;

public class ExhibitorListActivity extends BaseListActivity 
{
    private EditText filterText = null;
    
	private ExhibitorListAdapter listAdapter;
    private List<Exhibitor> exhibitorList;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setTheme(R.style.AppThemestart);
	    setContentView(R.layout.peoplelist);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    Utilities.formatActionBar(this, "Exhibitors");

	    // The list is taken from the data model singleton rather than built here; the adapter
	    // makes its own display copy of it.
	    exhibitorList = DataModel.getInstance().exhibitors;
		
		DataModel.getInstance().sortExhibitors(exhibitorList);
	
	    filterText = findViewById(R.id.search_box);
	    
	    // Together with the window mode below, this keeps the keyboard closed when the screen
	    // opens, even though the search box could take focus.
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0);
	     
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    
	    filterText.addTextChangedListener(new TextWatcher() 
	    {
	         @Override
	         public void onTextChanged(CharSequence s, int start, int before, int count) 
	         {
	        	 // Each keystroke reruns the adapter's filter with the whole current text, and an
	        	 // emptied box brings back the full list. This relies on refresh having set
	        	 // listAdapter before the user can type.
	        	 listAdapter.getFilter().filter(s.toString());   
	         }

	    	@Override
	    	public void afterTextChanged(Editable editable) {
	    	}

	    	@Override
	    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    	}
	     
	    }); 
	
		refresh();
	}
	
	@Override
	public void onBackPressed() 
	{
	    super.onBackPressed();
	    animationOut();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{         
		// The action bar up arrow behaves like back: it finishes first, then overrides the
		// transition so the screen slides out to the right.
		if (item.getItemId() == android.R.id.home)
		{           
			finish();
			animationOut();
	        return true;       
	    }
		
	    return super.onOptionsItemSelected(item); 
	}	

	private void refresh()
	{
		ListView lv = getListView();
		listAdapter = new ExhibitorListAdapter(this, exhibitorList, false);
		lv.setAdapter(listAdapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	  		{
	  			// The position indexes the adapter's filtered list, not exhibitorList, so the
	  			// right exhibitor is picked while a search is active.
	  			Exhibitor selectedEx = listAdapter.getItem(position);
				
	  			Intent intent = new Intent(getApplicationContext(), ExhibitorDetailActivity.class);
	  			// Only the exhibitor's ID travels in the intent, under the shared constant key.
	  			intent.putExtra(Constants.INTENT_EXHIBITOR_ID, selectedEx.ID);
	  			startActivity(intent);
	  			// Called after startActivity so the slide-in-from-right transition applies to this
	  			// launch.
	  			slideAnimation();
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	private void animationOut()
	{
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);		
	}
	
	private void slideAnimation()	   
	{
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}	
	

}
