package com.velvetor.rtxevent;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Exhibitor;
import com.velvetor.rtxevent.utils.BaseActivity;
import com.velvetor.rtxevent.utils.Utilities;

/**
 * Shows one exhibitor (name, sponsor, booth, description, image, web page) and opens its booth on
 * the convention's booth layout.
 */
public class ExhibitorDetailActivity extends BaseActivity {

	private Exhibitor exhibitor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppThemestart);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Utilities.formatActionBar(this, "Exhibitors");

		String exID = getIntent().getStringExtra(Constants.INTENT_EXHIBITOR_ID);
		exhibitor = DataModel.getInstance().getIndex().getExhibitor(exID);
	}

	// Built in onResume, as in PeopleDetailActivity, so the screen comes back after the web page.
	private void setupScreen() {
		setContentView(R.layout.exhibitordetail);

		ImageView image = findViewById(R.id.image);
		Utilities.setExhibitorImage(exhibitor, image, this);

		TextView name = findViewById(R.id.name);
		name.setText(exhibitor.name);
		name.setTextColor(Color.WHITE);

		TextView sponsor = findViewById(R.id.sponsor);
		sponsor.setText(exhibitor.sponsor);
		sponsor.setVisibility(exhibitor.sponsor.length() > 0 ? View.VISIBLE : View.GONE);

		// Same rule as ExhibitorListAdapter: an empty booth or "N/A" has no place on the layout.
		boolean hasBooth = !(exhibitor.booth.length() < 1 || exhibitor.booth.contains("N/A"));
		TextView booth = findViewById(R.id.booth);
		booth.setText(hasBooth ? "Booth " + exhibitor.booth : "No Booth");
		findViewById(R.id.showbooth).setVisibility(hasBooth ? View.VISIBLE : View.GONE);

		TextView description = findViewById(R.id.description);
		description.setText(exhibitor.description);
		description.setTextColor(Color.WHITE);

		TextView url = findViewById(R.id.url);
		url.setText(exhibitor.url);
		url.setTextColor(Color.YELLOW);
	}

	/**
	 * Layout onClick: the booth layout with this exhibitor's booth highlighted.
	 */
	public void showBooth(View v) {
		Intent intent = new Intent(this, ConventionMapActivity.class);
		intent.putExtra(Constants.INTENT_EXHIBITOR_ID, exhibitor.ID);
		intent.putExtra(Constants.INTENT_EXHIBITOR_LAYOUT_BITMAP, true);
		startActivity(intent);
		slideAnimation();
	}

	/**
	 * Layout onClick: the exhibitor's web page.
	 */
	public void openweb(View v) {
		setContentView(R.layout.webview);
		WebView wv = findViewById(R.id.webview);
		wv.loadUrl("http://" + exhibitor.url);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.deepmenu, menu);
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

	@Override
	protected void onResume() {
		super.onResume();
		setupScreen();
	}

	private void animationOut() {
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	private void slideAnimation() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
