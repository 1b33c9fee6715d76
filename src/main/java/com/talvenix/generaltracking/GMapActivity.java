/*
 * Shows one vehicle on a Google map in a full-screen activity with no title bar that keeps the
 * screen on. onCreate reads the shared vehicle record from the application and wires a back button
 * and a radio group that switches map type. Both onCreate and onResume call setUpMapIfNeeded,
 * which fetches the map from the fragment only while mMap is still null. Once the map exists, it
 * installs a custom info-window layout. setUpMap then parses the vehicle's coordinates, jumps the
 * camera there and animates closer; when the animation finishes it adds a titled marker and opens
 * its info window.
 */
package com.talvenix.generaltracking;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talvenix.generaltracking.Common.AxesTrackApplication;
import com.talvenix.generaltracking.Common.Utility;
import com.talvenix.generaltracking.Common.VehicleInfo;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GMapActivity extends FragmentActivity {

	/**
	 * Stays null until the map fragment returns a map, and every use checks for null first, so the
	 * map is set up at most once per instance.
	 */
	private GoogleMap mMap;
	/**
	 * Read once in onCreate; setUpMap and its animation callback both take coordinates and labels
	 * from it.
	 */
	private VehicleInfo myvehicleInfo;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
			// Any exception in this block is swallowed, so the map setup below still runs.
			try {
				super.onCreate(savedInstanceState);
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.activity_gmap);
				myvehicleInfo =  AxesTrackApplication.getVehicleInfo();
			
				// The return value is discarded, so this call never stops map setup.
				GooglePlayServicesUtil.isGooglePlayServicesAvailable(
						getApplicationContext()); 
				Button button = (Button) findViewById(R.id.back_map_button);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();					
					}
				});
			} catch (Exception e) {
			}
			
		// Must follow setContentView so the map fragment can be found by id.
		setUpMapIfNeeded();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if (mMap != null)
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// Changing map type for maps
		RadioGroup rgViews = (RadioGroup) findViewById(R.id.rg_views);
		// Has no effect until the map exists; a checked id outside the three buttons leaves the
		// map type unchanged.
		rgViews.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (mMap == null)
					return;
				if (checkedId == R.id.rb_normal)
					mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				else if (checkedId == R.id.rb_satellite)
					mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				else if (checkedId == R.id.rb_terrain)
					mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			}
		});
	}
	@Override
		protected void onResume() {
			super.onResume();
			// Retries map setup in case the map was not available during onCreate; does nothing
			// once mMap is set.
			setUpMapIfNeeded();
		}

		
		private void setUpMapIfNeeded() {
	
			if (mMap == null) {
				// Try to obtain the map from the SupportMapFragment.
				mMap = ((SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map)).getMap();
				
				// Check if we were successful in obtaining the map.
				if (mMap != null) {
					
					// getInfoWindow returns null, so the default frame is kept and only its
					// contents come from getInfoContents.
					mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter(){
						
						@Override
						public View getInfoWindow(Marker marker) {
							return null;
						}
						@Override
						public View getInfoContents(Marker marker) {
							
							View vw = null;
							try {
							vw = getLayoutInflater().inflate(R.layout.axestrack_marker_info, null);
							if (vw != null) {
								TextView textViewOfMarkerTitle = (TextView) vw.findViewById(R.id.markerTitle);
								TextView textViewOfMarkerSnippet = (TextView) vw.findViewById(R.id.markerSnippet);
								textViewOfMarkerTitle.setText(marker.getTitle());
								// Snippet text is copied only when it is non-empty; any exception
								// is caught below and the partly filled view is still returned.
								if (marker.getSnippet().length() > 0)
									textViewOfMarkerSnippet.setText(marker.getSnippet());
							}
							} catch (Exception e) {
								e.printStackTrace();
							}						
							return vw;
						}
					});
					// Reached only on the first successful map fetch, so markers are added once.
					setUpMap();
				}
			}
		}
		
		private void setUpMap() {
			int ZoomLevel=9;
			
			try {
				// A missing or non-numeric coordinate throws here and falls to the outer catch,
				// which shows "No Location" and places nothing.
				double lat=Double.parseDouble(myvehicleInfo.getLatitude());
				double lng=Double.parseDouble(myvehicleInfo.getLongitude());
			
				// This plain marker appears at once; a second, titled marker is added at the same
				// point after the animation.
				mMap.addMarker(new MarkerOptions().position(new LatLng(lat,lng)));
	
				LatLng longlat=new LatLng(lat,lng);

		    	LatLngBounds.Builder builder = new LatLngBounds.Builder();  
		    	builder.include(longlat);
		 
				CameraPosition cameraPosition = new CameraPosition.Builder()
		        .target(longlat) // Sets the center of the map to the vehicle location
		        .zoom(16)                   // Sets the zoom
		        .tilt(45)                   // Sets the tilt of the camera to 45 degrees
		        .build();                   // Creates a CameraPosition from the builder
		    // Instant jump to zoom level 9, so the 2500 ms animation below zooms in from 9 to 16
		    // around the vehicle.
		    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(longlat,ZoomLevel));
		    try{
			    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),
			    2500, 
			    new GoogleMap.CancelableCallback()
			    {
			        @Override
			        public void onFinish() {
			    		// Coordinates are parsed again from the shared record because this
			    		// callback runs later, outside the outer try.
			    		double lat=Double.parseDouble(myvehicleInfo.getLatitude());
			    		double lng=Double.parseDouble(myvehicleInfo.getLongitude());
			    		
			    		LatLng ll = new LatLng(lat, lng);
			            MarkerOptions axesTrackMarker;
			            // An empty location gives a marker with only the vehicle name; otherwise
			            // the location becomes the snippet that getInfoContents displays.
			            if (myvehicleInfo.getLocation().isEmpty()) {
			            	axesTrackMarker = new MarkerOptions()
									.position(ll)
									.title(myvehicleInfo.getVehicleName());
			            } else {
			            	axesTrackMarker = new MarkerOptions()
							.position(ll)
							.title(myvehicleInfo.getVehicleName())
							.snippet(myvehicleInfo.getLocation());
			            }
			    		
			            // showInfoWindow makes the adapter above build the popup for this marker.
			            mMap.addMarker(axesTrackMarker).showInfoWindow();			            
			        }

			        @Override
			        public void onCancel() {}
			    }
			    );
		    } catch (Exception ex) {
		    	ex.printStackTrace();
		    }		
			 
			} catch (Exception e) {
				Utility.MessageBox("No Location", getBaseContext());
			}
			
		}
	
    /**
     * Opens the marker's info window and returns false, the value that in the map's marker-click
     * contract lets default handling continue.
     */
    public boolean onMarkerClick(final Marker marker) {
		 
    	try {
    		 marker.showInfoWindow();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
            return false;
        }	

}
