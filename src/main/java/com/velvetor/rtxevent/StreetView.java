package com.velvetor.rtxevent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.velvetor.rtxevent.utils.BaseActivity;

/**
 * Opens street view at the "lat"/"lng" extras sent by MapActivity's info window, then closes, so
 * back returns to the map.
 */
public class StreetView extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppThemestart);
		double lat = getIntent().getDoubleExtra("lat", 0);
		double lng = getIntent().getDoubleExtra("lng", 0);
		String uri = "google.streetview:cbll=" + lat + "," + lng + "&cbp=1,-45.0,,0,-1.0&mz=21";
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
