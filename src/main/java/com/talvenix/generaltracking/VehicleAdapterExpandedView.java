/*
 * Builds the expanded part of a vehicle list row: a horizontally scrollable strip of up to four
 * icons, each added only when Utility.GetRoles grants the matching Constants role. The icons come
 * in a fixed order: map, event viewer, alert messages, route mapper. Each click handler first
 * stores the row's vehicle through AxesTrackApplication.setVehicleInfo and then starts its
 * activity. The vehicle is stored before the activity starts. All icons share one size and margin
 * setting, and the strip is indented inside a HorizontalScrollView.
 */
package com.talvenix.generaltracking;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvenix.generaltracking.Common.AxesTrackApplication;
import com.talvenix.generaltracking.Common.Constants;
import com.talvenix.generaltracking.Common.Utility;
import com.talvenix.generaltracking.Common.VehicleInfo;

public class VehicleAdapterExpandedView extends  LinearLayout{

	public VehicleAdapterExpandedView(final Context context,final VehicleInfo vehicleInfo ) {
    	super(context);
 
 
    	// The view id is the vehicle ID, the same id VehicleAdapterMainView gives its row, so
    	// either row view can be found by vehicle.
    	setId(vehicleInfo.getVehicleID()); 
 
        this.setOrientation(LinearLayout.HORIZONTAL);  
        this.setPadding(0, 0, 0, 0); 
        
        this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.vehiclelist_border));
        
        // These params are applied to masterlayout only when it is added to the scroll view at the
        // end. The 50 px left margin indents the icon strip.
        LayoutParams ParamsForLinearLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    	ParamsForLinearLayout.setMargins(50, 10, 1, 10);
    	
    	LinearLayout masterlayout = new LinearLayout(context);
        masterlayout.setOrientation(LinearLayout.HORIZONTAL);
        
        // One params object is shared by every icon, so changing it changes them all. Sizes are
        // raw pixels (70x70), not density-independent units.
        LinearLayout.LayoutParams imageParms = new LinearLayout.LayoutParams(70, 70);
        imageParms.setMargins(2,10, 20, 10);

        // When no role check passes, the scroll view still wraps an empty strip, so the row shows
        // only its border background.
        if (Utility.GetRoles(context, Constants.ViewonMap)){
        	
	        ImageView mapImage = new ImageView(context);
	        mapImage.setImageDrawable(this.getResources().getDrawable(R.drawable.google_maps));
	        mapImage.setLayoutParams(imageParms);

	        masterlayout.addView(mapImage);
	    	
	    	mapImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The vehicle is stored before the activity starts, because each handler
						// passes the vehicle only through this setter and not through the Intent.
						AxesTrackApplication.setVehicleInfo(vehicleInfo);
						 
						Intent myIntent = new Intent(context, GMapActivity.class);
						// Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called
						// from a Context that is not an Activity. Without the flag, launching from
						// such a context throws.
						myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(myIntent);
					}
	    	});
        }
               
        // The order of these role blocks sets the left-to-right order of the icons.
        if (Utility.GetRoles(context, Constants.Reports)){
        	
        	ImageView eventViewerImage = new ImageView(context);
        	
        	eventViewerImage.setImageDrawable(this.getResources().getDrawable(R.drawable.eventvwr));
        	eventViewerImage.setLayoutParams(imageParms);
        	masterlayout.addView(eventViewerImage);

        	eventViewerImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AxesTrackApplication.setVehicleInfo(vehicleInfo);
						 
						Intent myIntent = new Intent(context, EventViewerActivity.class);
						myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(myIntent);
						
					}
	    	});
	    }
        
        if (Utility.GetRoles(context, Constants.AlertList)){
        	ImageView messageImage = new ImageView(context);
        	messageImage.setImageDrawable(this.getResources().getDrawable(R.drawable.message));
        	messageImage.setLayoutParams(imageParms);
        	masterlayout.addView(messageImage);


        	messageImage.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				AxesTrackApplication.setVehicleInfo(vehicleInfo);
    				Intent myIntent = new Intent(context, AlertMessageActivity.class);
    				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				context.startActivity(myIntent);
    				
    			}
        	});
        }
        
        if (Utility.GetRoles(context, Constants.RouteMapper)){
	        ImageView routeMapperImage = new ImageView(context);
	        
	        routeMapperImage.setImageDrawable(this.getResources().getDrawable(R.drawable.routemapper));
	        routeMapperImage.setLayoutParams(imageParms);

	        masterlayout.addView(routeMapperImage);
	    	
	        routeMapperImage.setOnClickListener(new OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 				AxesTrackApplication.setVehicleInfo(vehicleInfo);
	 				Intent myIntent = new Intent(context, RouteMapperActivity.class);
	 				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 				context.startActivity(myIntent);
	 				
	 			}
	        });
        }
        
        // The scroll view lets the strip scroll sideways when the icons plus margins are wider
        // than the row.
        HorizontalScrollView hs=new HorizontalScrollView(context);
        LayoutParams ParamsForHs = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hs.setLayoutParams(ParamsForHs);
        hs.addView(masterlayout,ParamsForLinearLayout);
        
        this.addView(hs);
    }
}
