/*
 * Shows one list of question-and-answer entries from the data model, chosen by a type string in
 * the launching intent, and sets a matching action bar title. onCreate hides the search box of the
 * shared layout, picks the list and the title, then builds the adapter in refresh. Back and the
 * action bar home button both leave with a slide-out transition.
 */
package com.velvetor.rtxevent;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Faq;
import com.velvetor.rtxevent.utils.BaseListActivity;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.List;

public class InfoActivity extends BaseListActivity 
{    
	private InfoListAdapter listAdapter;
    private List<Faq> infoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setTheme(R.style.AppThemestart);
	    setContentView(R.layout.peoplelist);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    
        // The layout is shared with the exhibitor list, and its search box has no use here, so
        // GONE removes the box and the space it takes.
        EditText filterText = findViewById(R.id.search_box);
	    filterText.setVisibility(View.GONE);

        // The type string selects both the list and the title, from tips, faq, guidelines,
        // security or covid. For example, faq shows the data model's faqs under the title FAQ, and
        // guidelines shows the guidelines list under the title Registration.
        String title = "";
        String type = getIntent().getStringExtra(Constants.INTENT_INFO_TYPE);

        if (type.equals("tips"))
        {
        	infoList = DataModel.getInstance().tips;
        	title = "Tips/Guidelines";
        }
        
        if (type.equals("faq"))
        {
        	infoList = DataModel.getInstance().faqs;
        	title = "FAQ";
        }
        

        if (type.equals("guidelines"))
        {
        	infoList = DataModel.getInstance().guidelines;
        	title = "Registration";
        }
        
        if (type.equals("security"))
        {
        	infoList = DataModel.getInstance().security;
        	title = "Security";
        }
        if (type.equals("covid"))
        {
            infoList = DataModel.getInstance().covid;
            title = "COVID";
        }

        Utilities.formatActionBar(this, title);

	    // refresh runs after the type checks because it hands infoList to the adapter.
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
		// The action bar up arrow acts like back, finishing with the same slide-out animation.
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
		listAdapter = new InfoListAdapter(this, infoList, false);
		lv.setAdapter(listAdapter);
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
