/*
 * Shows the event's points of interest from DataModel as markers on a Google map and opens a
 * street view screen from a marker's info window. onCreate requests location permission, asks for
 * the map asynchronously and builds a location client that onStart connects and onStop
 * disconnects. Once onMapReady delivers the map, setUpMap configures it and calls addPOI, so map
 * is non-null only from then on. addPOI fills mapBounds and conventionCentre, which zoom and
 * showme later read. An optional POI ID extra narrows the markers to that POI plus the convention
 * markers.
 */
package com.velvetor.rtxevent;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.POI;
import com.velvetor.rtxevent.utils.BaseActivity;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.List;

public class MapActivity extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener  {

	/**
	 * hasPermission only ever checks the first entry, and it is also the permission requested in
	 * onCreate.
	 */
	private static final String[] LOCATION_PERMS={
		Manifest.permission.ACCESS_FINE_LOCATION
	};

	private GoogleApiClient mLocationClient;
	/**
	 * Set by addPOI from the last POI of type *, f, h or j in list order; showme uses it to limit
	 * how far away the user may be.
	 */
	private Location conventionCentre;
	private LatLng current;
	private Location mLastLocation;
	private TextView message;
	/**
	 * After onCreate this is never null: an empty string means show every POI, and a non-empty
	 * value selects one POI by ID.
	 */
	private String poiID;
	private GoogleMap map;
	private Menu menu;
	/**
	 * Collects each marker position added by addPOI; it is null until addPOI runs with a ready
	 * map, and zoom returns early in that case.
	 */
	LatLngBounds.Builder mapBounds;
	float currentZoomLevel=0;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mapmenu, menu);
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Utilities.formatActionBar(this);
		Utilities.formatActionBar(this, "Points of Interest");
		this.menu=menu;
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if(item.getItemId()==android.R.id.home)
		{
			finish();
			animationOut();
			return true;
		}
		else if(item.getItemId()==R.id.hybrid)
		{
			hybrid();
			return true;
		}
		else if(item.getItemId()==R.id.normal)
		{
			normal();
		}
		return super.onOptionsItemSelected(item);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Request code 100 matches the case in onRequestPermissionsResult; setUpMap turns on the
		// my-location layer only if the permission is held when the map becomes ready.
		if(!hasPermission(LOCATION_PERMS[0]))
		{
			ActivityCompat.requestPermissions(this, LOCATION_PERMS, 100);
		}
		setTheme(R.style.AppThemestart);
		setContentView(R.layout.map);

		message=findViewById(R.id.message);

		MapFragment mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.map);
		// The map arrives later through onMapReady, so nothing in onCreate may touch map.
		mapFragment.getMapAsync(this);


		// Connected in onStart and disconnected in onStop; onConnected reads the last known
		// location once the connection is up.
		mLocationClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();


		// A POI ID shows that single POI with its info window (see addPOI())
		poiID=getIntent().getStringExtra(Constants.INTENT_POI_ID);
		
		if(poiID==null) // Just show plain old map
		{
			poiID="";
		}
	}


	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart() {
		mLocationClient.connect();
		super.onStart();

	}

	@Override
	protected void onStop() {
		mLocationClient.disconnect();
		super.onStop();
	}


	/**
	 * Animates the camera to fit every POI added by addPOI with 30 px padding. The padded form
	 * needs the map's laid-out size and throws IllegalStateException while that is unknown, so the
	 * fallback passes an explicit 400 by 400 area with no padding.
	 */
	void zoom()
	{

		if(mapBounds==null)
		{
			return;
		}
		try 
		{
			CameraUpdate cu=CameraUpdateFactory.newLatLngBounds(mapBounds.build(),30);  
			map.animateCamera(cu);
			System.out.println("Set with padding");

		}
		catch (IllegalStateException e) 
		{
			e.printStackTrace();
			CameraUpdate cu=CameraUpdateFactory.newLatLngBounds(mapBounds.build(),400,400,0);  
			map.animateCamera(cu);
			System.out.println("Set with wh");
		}


	}

	void hybrid()
	{
		map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
	}

	void normal()
	{
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	}

	/**
	 * Moves the camera only when location permission is held, a last location exists, the
	 * convention centre is set and the user is within 30 km of it. Example: 12,500 m gives 12.5 km
	 * and the user is added to the bounds, while 45,000 m gives 45 km and the method returns.
	 */
	void showme()
	{
		// Zoom to include the user as well as the POIs

		LatLngBounds.Builder bounds= new LatLngBounds.Builder();
		// Copying the two corners of the built bounds into a fresh builder reproduces the POI
		// rectangle, so including the user leaves mapBounds unchanged.
		bounds.include(mapBounds.build().northeast);
		bounds.include(mapBounds.build().southwest);

		Location mLastLocation=null;
		if(hasPermission(LOCATION_PERMS[0]))
		{
			// Asks the fused location API again here instead of using the value onConnected cached
			// in the field.
			mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
		}
		if(mLastLocation == null)
		{
			return;
		}
		if(conventionCentre==null)
		{
			return;
		}
		double metres=mLastLocation.distanceTo(conventionCentre);
		double km=metres/1000;
		if(km>30)
		{
			return;
		}

		current=new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
		bounds.include(current);
		try 
		{
			CameraUpdate cu=CameraUpdateFactory.newLatLngBounds(bounds.build(),30);  
			map.animateCamera(cu);
			System.out.println("Set with padding");
		}
		catch (IllegalStateException e) 
		{
			e.printStackTrace();
			CameraUpdate cu=CameraUpdateFactory.newLatLngBounds(bounds.build(),400,400,0);  
			map.animateCamera(cu);
			System.out.println("Set with wh");
		}
	}

	/**
	 * Adds one marker per shown POI and records each position in mapBounds; it does nothing if the
	 * map is not ready yet.
	 */
	void addPOI() 
	{
		List<POI> pois=DataModel.getInstance().POIs;


		if(map!=null)
		{

			mapBounds = new LatLngBounds.Builder();
			// Decided from the size of the whole POI list, before any filtering by poiID.
			boolean zooming=pois.size()>1;
			for(POI poi: pois)
			{
				// With a POI ID, a POI whose ID differs is skipped unless its type is *, so the
				// selected POI appears together with every * POI.
				if (poiID.length()!=0 && !poiID.equals(poi.ID)) 
				{
					if(!poi.type.equals("*"))
					continue;
				}
				// Default icon for types not matched by the checks below.
				BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);
				if(poi.type.equals("*"))
				{
					icon=BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
					// This second assignment replaces the red marker, so * POIs always get the app
					// icon.
					icon=BitmapDescriptorFactory.fromResource(R.drawable.rtx_map_icon);
					// Store the convention centre location.
					Location centre = new Location("");
					centre.setLatitude(poi.latitude);
					centre.setLongitude(poi.longitude);
					conventionCentre=centre;
				}
				// Types f, h and j also count as a convention centre; each matching POI overwrites
				// conventionCentre, so the last such POI in list order wins.
				if(poi.type.equals("f"))
				{
					icon=BitmapDescriptorFactory.fromResource(R.drawable.fairmont_map_icon);
					Location centre = new Location("");
					centre.setLatitude(poi.latitude);
					centre.setLongitude(poi.longitude);
					conventionCentre=centre;
				}
				if(poi.type.equals("h"))
				{
					icon=BitmapDescriptorFactory.fromResource(R.drawable.hilton_map_icon);
					Location centre = new Location("");
					centre.setLatitude(poi.latitude);
					centre.setLongitude(poi.longitude);
					conventionCentre=centre;
				}
				if(poi.type.equals("j"))
				{
					icon=BitmapDescriptorFactory.fromResource(R.drawable.jw_map_icon);
					Location centre = new Location("");
					centre.setLatitude(poi.latitude);
					centre.setLongitude(poi.longitude);
					conventionCentre=centre;
				}
				else
				{
					// This branch runs for every type except j, but only a, p, t and b change the
					// icon here; other types keep whatever the earlier checks set.
					if(poi.type.equals("a"))
						icon=BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE);
					if(poi.type.equals("p"))
						icon=BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
					if(poi.type.equals("t"))
						icon=BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA);
					if(poi.type.equals("b"))
						icon=BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
				}


				LatLng position = new LatLng(poi.latitude, poi.longitude);


				Marker marker=map.addMarker(new MarkerOptions().position(position).title(poi.name).snippet(poi.summary).position(position).icon(icon));
				// With a POI ID, every added marker opens its info window, including * markers
				// shown next to the selected POI.
				if(this.poiID.length()>0)
				{
					marker.showInfoWindow();
				}
				mapBounds.include(position);
				// Each marker recentres the camera at zoom 14, so the view ends on the last marker
				// added; when the list held more than one POI, the bounds animation below replaces
				// that view.
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
				
				
			}
			if(zooming)
			{

				try 
				{
					CameraUpdate cu=CameraUpdateFactory.newLatLngBounds(mapBounds.build(),30);  
					map.animateCamera(cu);
					System.out.println("Set with padding");

				}
				catch (IllegalStateException e) 
				{
					e.printStackTrace();
					CameraUpdate cu=CameraUpdateFactory.newLatLngBounds(mapBounds.build(),400,400,0);  
					map.animateCamera(cu);
					System.out.println("Set with wh");
				}
			}
		}
	}


	/**
	 * Builds a google.streetview URI from the coordinates and hands it to whichever app handles
	 * ACTION_VIEW for it.
	 */
	private void streetView(LatLng ll) {
		String uri = "google.streetview:cbll="+ll.latitude+","+ll.longitude+"&cbp=1,-45.0,,0,-1.0&mz=21";  
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		slideAnimation();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		animationOut();
	}
	/**
	 * Reverse slide used when leaving this screen, the counterpart of slideAnimation.
	 */
	private void animationOut() {
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

	}
	private void slideAnimation() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		setUpMap();
	}


	/**
	 * Called from onMapReady. The my-location button setting is always applied, but the location
	 * layer is enabled only if permission is held at that moment.
	 */
	public void setUpMap() 
	{

		map.getUiSettings().setMyLocationButtonEnabled(true);
		if(hasPermission(LOCATION_PERMS[0]))
		{
			map.setMyLocationEnabled(true);
		}
		map.setInfoWindowAdapter(new MyInfo());

		map.setOnInfoWindowClickListener
		(new GoogleMap.OnInfoWindowClickListener() 
		{

					@Override
					public void onInfoWindowClick(Marker marker) 
					{
						// Opens the StreetView activity, passing the marker's coordinates as
						// Double extras named lat and lng, and hides the message view first.
						System.out.println("MAP: clicked on stop "+marker.getTitle()+marker.getPosition().toString());
						String title=marker.getTitle();
						Double lat=marker.getPosition().latitude;
						Double lng=marker.getPosition().longitude;
						Intent intent=new Intent(getApplicationContext(), StreetView.class);
						intent.putExtra("lat", lat);
						intent.putExtra("lng", lng); 
						message.setVisibility(View.GONE);
						startActivity(intent);
						slideAnimation();

					}
				});

	addPOI();
}




/**
 * Because getInfoWindow returns null, the map keeps its default window frame and fills it with the
 * view from getInfoContents, which shows the marker's title and snippet, that is, the POI name and
 * summary set in addPOI.
 */
private class MyInfo implements GoogleMap.InfoWindowAdapter{

	@Override
	public View getInfoContents(Marker marker) {

		// Getting view from the layout file infowindow
		View v = getLayoutInflater().inflate(R.layout.infowindow, null);

		TextView title=v.findViewById(R.id.poiname);
		TextView summary=v.findViewById(R.id.poisummary);
		title.setText(marker.getTitle());
		summary.setText(marker.getSnippet());

		return v;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

}

/**
 * Caches the last known location when permission is held; onConnectionSuspended and
 * onConnectionFailed reset it to null.
 */
@Override
public void onConnected(Bundle connectionHint) 
{
	if(hasPermission(LOCATION_PERMS[0]))
	{
		mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
	}

}
@Override
public void onConnectionSuspended(int cause) {
	mLastLocation=null;
}
@Override
public void onConnectionFailed(ConnectionResult result) {
	mLastLocation=null;
}



/**
 * Every location call in the class goes through this check, so the fused location API and the map
 * location layer run only while the permission is granted.
 */
private boolean hasPermission(String perm) 
{
    return(PackageManager.PERMISSION_GRANTED== ContextCompat.checkSelfPermission(this, perm));
}


/**
 * Only request code 100, sent from onCreate, is handled.
 */
@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
{
    switch (requestCode) 
    {
        case 100:

            if (grantResults.length > 0) 
            {
                boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            }
            break;


        default:
            break;
    }
}

}
