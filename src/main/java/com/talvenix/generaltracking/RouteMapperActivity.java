/*
 * Shows a vehicle's route for a chosen date range on a Google map and replays it point by point.
 * The user picks the from and to dates through a dialog fragment that writes them back into this
 * activity. The view button then starts a background thread that builds a query from the form,
 * fetches JSON holding parallel arrays, stores them in fields and signals the UI handler. The
 * handler either reports an error or switches to the map panel and centres on the first point. The
 * start/pause button posts a runnable that draws one step per tick, with its delay set by the seek
 * bar; the arrays, curidx and totLats are shared by the fetch thread, the handler and that
 * runnable.
 */
package com.talvenix.generaltracking;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.talvenix.generaltracking.Common.AxesTrackApplication;
import com.talvenix.generaltracking.Common.Utility;
import com.talvenix.generaltracking.Common.VehicleInfo;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteMapperActivity extends FragmentActivity  {
	
	public  Context context;
	private VehicleInfo myvehicleInfo;
	private GoogleMap gMap;
	/**
	 * Parallel arrays from the server response, all indexed together by curidx; they are assigned
	 * on the fetch thread and read on the main thread by the handler and the replay runnable.
	 */
	private JSONArray lats,lngts,messages,events;
	public int selectionType=0;
	/**
	 * curidx is the next point to replay and totLats the number of points; routeMapperSpeed is the
	 * delay in milliseconds between replay steps, and 700 matches seek bar progress 16 (1020 -
	 * 16*20).
	 */
	private int curidx=0,totLats=0,routeMapperSpeed=700;
	public Thread getRouteDataThread;
 

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_routemapper);
       
        context=getBaseContext();
        myvehicleInfo=AxesTrackApplication.getVehicleInfo();       
        
        setProgressBarIndeterminateVisibility(false);
    
        // The hidden checkboxes are still read by GetQueryString, so their checked state still
        // shapes the query even though the user cannot change it.
        this.hideControls();

        // The map must be fetched here, before the map type is set below and before any handler
        // draws on gMap.
        SetMap();

        final SeekBar seekBar = (SeekBar) findViewById(R.id.seekBarRouteMapperSpeed);
    	// Progress 16 gives the default 700 ms delay, the same value the map back button restores.
    	seekBar.setProgress(16);
     	seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 
    		int progress=0;


    		
    		public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
    			progress = progresValue;
    			// A higher progress means a shorter delay and a faster replay: progress 0 gives
    			// 1020 ms, 16 gives 700 ms and 40 gives 220 ms.
    			routeMapperSpeed=1020-(progress*20);
    		}

    		public void onStartTrackingTouch(SeekBar seekBar) {
    		}

    		public void onStopTrackingTouch(SeekBar seekBar) {
    			// Recomputes the delay from the last progress value seen, so the result matches
    			// onProgressChanged.
    			routeMapperSpeed=1020-(progress*20);
    		}
    	});
    	 
    	Button button=(Button) findViewById(R.id.back_Route_map_2_button);
		button.setOnClickListener(new View.OnClickListener() {
	        @Override
	            public void onClick(View v) {
	        	finish();
	        	}   
	        });
		
		
		Button mapBackButton=(Button) findViewById(R.id.back_Route_map_button);
		mapBackButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	            public void onClick(View v) {            	
	        		 Button btnStart=(Button) findViewById(R.id.btn_routemapper_StartPause);
	        		 btnStart.setText("Start");
	        		 getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        		 routeMapperSpeed=700;
			     	 seekBar.setProgress(16);
	            	 showhidepanel(false);        		
	        	}   
	        });
		
		
		final Button buttonFrom=(Button) findViewById(R.id.buttonFromDateSelector_route);
		buttonFrom.setOnClickListener(new View.OnClickListener() {
	        @Override
	            public void onClick(View v) {
	            	// One picker class serves both buttons; selectionType tells onDateSet which
	            	// date to fill in.
	            	selectionType=1;
	            	DialogFragment fromDateFragment = new StartDatePicker();
	            	fromDateFragment.show(getFragmentManager(), "start_date_picker");	            	
	            }
	   	});
		
		Button buttonTo=(Button) findViewById(R.id.buttonToDateSelector_route);
		buttonTo.setOnClickListener(new View.OnClickListener() {
	        @Override
	            public void onClick(View v) {
	            	selectionType=2;
	            	DialogFragment toDateFragment = new StartDatePicker();
	            	toDateFragment.show(getFragmentManager(), "end_date_picker");	            	
	            }
	   	});
		
		Button buttonView=(Button) findViewById(R.id.viewEvent_route);
		buttonView.setOnClickListener(new View.OnClickListener() {
	        @Override
	            public void onClick(View v) {
	            	
	        	 	 // Both dates are required before fetching; there is no check that the from
	        	 	 // date precedes the to date.
	        	 	 if (toDate != null && fromDate != null){
	        		 GetRouteDataProcess();
	        	 	 }
	        	 	else if (toDate == null && fromDate == null){
	                    Toast.makeText(context, "Please enter valid From Date and To Date", Toast.LENGTH_SHORT).show();
	                }
	        	 	else if (toDate == null){
	        	 		Toast.makeText(context, "Please enter valid To Date", Toast.LENGTH_SHORT).show();
	        	 	}
	        	 	else if (fromDate == null){
	        	 		Toast.makeText(context, "Please enter valid From Date", Toast.LENGTH_SHORT).show();
	        	 	}
	            	
	            }
	   	});
		
		if (gMap != null) gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    
	    RadioGroup rgViews = (RadioGroup) findViewById(R.id.rg_views);
		rgViews.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
	 			     
		    @Override
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
		    	// These branches call gMap with no null check, unlike the map type line above.
		    	if (checkedId == R.id.rb_routemapper_normal) {
		    		
		    		gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		    		
		    		} else if (checkedId == R.id.rb_routemapper_satellite) {
		    		gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

		    	
		    	}	else if (checkedId == R.id.rb_routemapper_terrain) {
		    		gMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		    	}
		    	
		    }
		});
		
		Button btnStartMap= (Button) findViewById(R.id.btn_routemapper_StartPause);
		btnStartMap.setOnClickListener(new View.OnClickListener() {
			 
			  @Override
			  public void onClick(View v) {
			 
				      // The button text is the only record of replay state: "Start" begins or
				      // restarts, "Pause" stops and becomes "Resume", and "Resume" continues from
				      // curidx.
				      Button btn=(Button) v;
					  String btnTxt=btn.getText().toString();
					  if (btnTxt.equals("Start")) {
						  getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						  btn.setText("Pause");
						  StartMap();
						 } else if (btnTxt.equals("Pause")) {
							  getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							  btn.setText("Resume");
							  StopMap();
							}        
					  else if (btnTxt.equals("Resume")) {
						  getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						  btn.setText("Pause");
						  StartMap();
						 } 
					  
				 
			  }
		  });
     
    }

    
    
    
    /**
     * Hides the stoppage and overspeed input rows and several filter checkboxes, leaving those
     * options out of the form.
     */
    private void hideControls() {
    	
    	((LinearLayout) findViewById(R.id.layoutStoppage)).setVisibility(View.GONE);
    	((LinearLayout) findViewById(R.id.layoutOverSpeed)).setVisibility(View.GONE);
    	
    	((CheckBox) findViewById(R.id.checkBoxLocation_route)).setVisibility(View.GONE);
    	((CheckBox) findViewById(R.id.checkBoxSite_route)).setVisibility(View.GONE);
    	((CheckBox) findViewById(R.id.checkBoxLocality_route)).setVisibility(View.GONE);
    	((CheckBox) findViewById(R.id.checkBoxRouteDevAll_route)).setVisibility(View.GONE);
    	((CheckBox) findViewById(R.id.checkBoxRouteDevAssign_route)).setVisibility(View.GONE);
    	((CheckBox) findViewById(R.id.checkBoxRestrictedRouteEntry_route)).setVisibility(View.GONE);
    	((CheckBox) findViewById(R.id.checkBoxNotReachable_route)).setVisibility(View.GONE);
    	 
    }

	
	
	// initial values shown by the date picker
	Calendar c=Calendar.getInstance();
	/**
	 * Initial date for the picker, taken when the activity is constructed; onDateSet overwrites
	 * these so the next dialog opens on the last date picked.
	 */
	int startYear=c.get(Calendar.YEAR);
	int startMonth=c.get(Calendar.MONTH);
	int startDay=c.get(Calendar.DAY_OF_MONTH);
			
	/**
	 * Both stay null until picked in the dialog, which is what the view button checks.
	 */
	public Date fromDate,toDate;
	
	/**
	 * Builds the URL query from the vehicle, the two dates and the form checkboxes; it runs inside
	 * the fetch thread's try block, so a parse error here is reported through the handler like a
	 * network error.
	 */
	public String GetQueryString() {
		StringBuilder params = new StringBuilder();
	
		params.append("cid=").append(myvehicleInfo.getCompanyId()); 
		params.append("&").append("vehicleid=").append(myvehicleInfo.getVehicleWebID());		
		// The range covers whole days, from 00:00 on the from date to 23:59 on the to date, with
		// dates written as day/month/four-digit year.
		params.append("&").append("fdate=").append(date_to_str(fromDate,"dd/MM/yyyy")).append("&fmin=00:00");
		params.append("&").append("tdate=").append(date_to_str(toDate,"dd/MM/yyyy")).append("&tmin=23:59"); 
		params.append("&").append("rtime=").append("10").append("&freq=2");
		
		if (((CheckBox)findViewById(R.id.checkBoxStoppage_route) ).isChecked() ) {
			params.append("&").append("cbstoppage=true");			
		  	EditText editStoppage=(EditText) findViewById(R.id.editTextStoppage_route);
		  	String stText=editStoppage.getText().toString().trim();
		  	// minutes entered by the user, sent as seconds
		  	int Stoppage=0; if (!stText.equals("")) Stoppage=Integer.parseInt(stText)*60;
			// An empty field sends 600 seconds, ten minutes, rather than the 0 held in Stoppage.
			params.append("&").append("stoppage=").append( (stText.equals("")? "600" : Stoppage)) ;		
		}
		
 
		 
		if (((CheckBox)findViewById(R.id.checkBoxOverSpeed_route)).isChecked() ) {
			params.append("&").append("cboverspeed=true");			
			EditText editOverspeed=(EditText) findViewById(R.id.editTextOverSpeed_route);
			String osText=editOverspeed.getText().toString().trim();			
			// An empty field sends 60; otherwise the typed text is URL-encoded as is.
			params.append("&").append("overspeed=").append( (osText.equals("")? "60" : Uri.encode(osText)));
		}
		 
		if (((CheckBox)findViewById(R.id.checkBoxLocation_route)).isChecked() ) {
			params.append("&").append("cbLocation=true");
			int rbLocationType=4;		
 
			params.append("&").append("location=").append(rbLocationType) ;
		}
		
		if (((CheckBox)findViewById(R.id.checkBoxSite_route)).isChecked() ) {
			
			params.append("&").append("cbsite=true") ;
		}
		
		if (((CheckBox)findViewById(R.id.checkBoxLocality_route)).isChecked() ) {			
			params.append("&").append("cblocality=true") ;
		}
		
		if (((CheckBox)findViewById(R.id.checkBoxRouteDevAll_route)).isChecked() ) {			

			params.append("&").append("cbrouteall=true") ;
		}
		
		
		if (((CheckBox)findViewById(R.id.checkBoxRouteDevAssign_route)).isChecked() ) {			
			params.append("&").append("cbroutespc=true") ;
		}
		
		if (((CheckBox)findViewById(R.id.checkBoxRestrictedRouteEntry_route)).isChecked() ) {
			params.append("&").append("cbrouterst=true") ;
		}
		
		if (((CheckBox)findViewById(R.id.checkBoxNotReachable_route)).isChecked() ) {
			params.append("&").append("cbnotreach=true") ;
		}
		
		
		// Spaces in the vehicle name become "@@" and "@" is left unencoded, so "Truck 7" is sent
		// as "Truck@@7".
		params.append("&").append("vehicle=").append( Uri.encode(myvehicleInfo.getVehicleName().replaceAll(" ", "@@"), "@") );
		
		params.append("&").append("tzone=").append(Utility.getCurrentTimezoneOffset());

		return params.toString();
		
	}
	
	
	/**
	 * Created during activity construction, so it runs on the main thread; arg1 0 means an error
	 * with the text in obj, arg1 1 means points are loaded and ready.
	 */
	private Handler customHandler =  new Handler()
    {

         @Override

         public void handleMessage(Message msg) 
         {

        	 if (msg.arg1==0) {

   		    	// Only the error path stops the spinner here; on success showhidepanel stops it.
   		    	setProgressBarIndeterminateVisibility(false); 
     			Utility.MessageBox((String) msg.obj, getBaseContext());

   			}
        	 else if (totLats > 0) {
        	
        		 showhidepanel(true);
        		 
        		 try {
        			
        			 // Centres at zoom 11 on the first point so the start of the route is in view
        			 // before replay begins.
        			 double lat=Double.parseDouble(lats.get(0).toString());
        			 double lng=Double.parseDouble(lngts.get(0).toString());
         			 
         			 CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 11);
         			 gMap.animateCamera(cameraPosition);
         			 
       		         		
        		 } catch (Exception ex) {
        			 Utility.MessageBox( ex.toString(), context);
        		 }

         	} 




         }

    };
    
    
        
    /**
     * Shows the spinner, then fetches and parses the route on a new thread, passing the outcome
     * back through customHandler.
     */
    public void GetRouteDataProcess () {
    	 
    	setProgressBarIndeterminateVisibility(true); 
    	getRouteDataThread =new Thread(){
            @Override 
             public void run(){ 
                 StringBuilder response  = new StringBuilder();	
                 Message myMessage = new Message();   
                 HttpURLConnection con = null;
                 try {
         			// The whole query from GetQueryString is appended after the "?" of the service
         			// URL.
         			URL url = new URL( "http://tracker.example/service/getroutemap/?" + GetQueryString() );              
                    con = (HttpURLConnection)url.openConnection();
                    InputStream in = con.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line = null;
                    while((line = reader.readLine()) != null) {
                    	response.append(line);
                    }
                    if ( reader != null) {
             		   try {
             			   reader.close();
             		   } catch (IOException e) {
             			   e.printStackTrace();
             		   }
                    }
                     
                 }
                 catch (Exception e) {
                     e.printStackTrace();
                     // Any failure while connecting or reading is sent as an error and returns
                     // early, so parsing is skipped; the finally block still disconnects.
                     myMessage.obj = e.getMessage();
                     myMessage.arg1 =0;
                     customHandler.sendMessage(myMessage);
                     return;
                 }
                 finally { if (con != null) con.disconnect(); }
                 try {

                	 String returnStatus= response.toString();
                	 // A body of "false" or an empty body is treated as no data.
                	 if ( returnStatus.equals("false") || (returnStatus.length()==0)) {
                		 myMessage.obj = "No data found for this search criteria";
                		 myMessage.arg1 =0;
                	 } else {
				     	  
                		 JSONObject json = new JSONObject(response.toString());			     	  
 			     		
 			     		// This case does not return: the arrays are still replaced and totLats
 			     		// becomes 0, so the message goes out with arg1 still 0 and this text.
 			     		if (json.getJSONArray("lats").length()==0) {
 			     			myMessage.obj = "No data found for this search criteria";
                    		myMessage.arg1 =0;
 			     			
 			     		}
 			     		 
 			     		lats=json.getJSONArray("lats") ;
 			     		lngts=json.getJSONArray("lngts") ;
 			     		messages=json.getJSONArray("msg") ;
 			     		events =json.getJSONArray("events");			     		
 			     		 			     		
 			     		// A new result always restarts replay from the first point.
 			     		curidx=0;
 			     		
 			     		totLats=lats.length();
 			     		             		 
 			     		// A new Message has arg1 0, so success is flagged only when there are
 			     		// points.
 			     		if (totLats > 0) {
	                    	myMessage.arg1 =1;
 			     		}
                	 }                	 
                    
                    customHandler.sendMessage(myMessage);
                     
                 } catch (JSONException e) {
                     // Malformed JSON or a missing key becomes an error message to the user.
                     myMessage.obj = e.toString();
                     myMessage.arg1 =0;
                     customHandler.sendMessage(myMessage);
                     e.printStackTrace();
                 }
             }  
        };  
        getRouteDataThread.start(); 
    }
 
    
    private Runnable updateTimerThread = new Runnable() {
    	   
   	   // Each call handles the point at curidx, then reposts itself with the current delay, so
   	   // seek bar changes apply from the next step.
   	   public void run() { // draws one route step per call; reposts itself instead of looping
                  	
   		  // Past the last point it resets curidx, drops keep-screen-on, sets the button back to
   		  // "Start" and does not repost, which ends the replay.
   		  if ( !(curidx < totLats) ) {
   			  curidx=0;
   			  getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   			  ((Button) findViewById(R.id.btn_routemapper_StartPause)).setText("Start");
   		  } else { 
			  
			  try {
				double lat=Double.parseDouble( lats.get(curidx).toString() );
				double lng=Double.parseDouble( lngts.get(curidx).toString() );				
				int event=Integer.parseInt( events.get(curidx).toString() );				
				String strMsg=messages.get(curidx).toString();				
				LatLng point = new LatLng(lat, lng);
				
				// A point with event > 0 gets a green marker; the message is split at its first
				// "<br/>", so "Stop<br/>10 min<br/>Depot" gives title "Stop" and snippet "10 min
				// \n Depot". A "<br/>" at position 0 does not split.
				if (event>0) {
					int pos;
 					String strTitle,strDetails;
					
 					strDetails="";
 					strTitle=strMsg;
                    
                    pos=strMsg.indexOf("<br/>");
                    if (pos >0) {
                    	strTitle=strMsg.substring(0,pos);
                    	strDetails= strMsg.substring(pos+5).replace("<br/>", " \n ");
                    }
					
					gMap.addMarker(new MarkerOptions().position(point)
							 	  .title(strTitle).snippet(strDetails)
							 	   .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
							 	   )
							 	   .showInfoWindow();
				}
				
				// Draws a segment from the previous point to this one, so the first point has no
				// line and the route grows one segment per step.
				if (curidx>0) {
					double plat=Double.parseDouble( lats.get(curidx-1).toString() );
					double plng=Double.parseDouble( lngts.get(curidx-1).toString() );
					
					LatLng oldpoint = new LatLng(plat,plng);
					gMap.addPolyline(new PolylineOptions()
					.add(oldpoint, point)
					.width(4)
					.color(Color.BLACK)
					.geodesic(true));
					
				}
               
                				  
				 // The camera follows each point without changing zoom.
				 CameraUpdate cameraPosition = CameraUpdateFactory.newLatLng(point);
				 gMap.animateCamera(cameraPosition);
				
                } catch (Exception e) { 
                }
				// The index advances even when the step above threw, so a malformed entry is
				// skipped instead of stalling the replay.
				curidx++; 
				customHandler.postDelayed(this, routeMapperSpeed); 
                
   		  }
   		  
       }
  };
  
  /**
   * Switches between the form (showmap false) and the map panel (showmap true); any pending replay
   * step is always removed first.
   */
  void showhidepanel(boolean showmap) {
	  
	  try { 
		  
		  
		  ScrollView scrollView=(ScrollView) findViewById(R.id.routemapper_ScrollView); 
		  LinearLayout divmap=(LinearLayout) findViewById(R.id.divmap);
	 	  Button button=(Button) findViewById(R.id.back_Route_map_2_button);
	      Button mapBackButton=(Button) findViewById(R.id.back_Route_map_button);
	     
	      
	      customHandler.removeCallbacks(updateTimerThread);
		     

	      
		  if (showmap) { 
			  
			  setProgressBarIndeterminateVisibility(false);
			  // Entering the map clears the previous route, so a new fetch is drawn on an empty
			  // map.
			  gMap.clear();
			  
			  scrollView.setVisibility(View.GONE);
			  button.setVisibility(View.GONE);
			  
			  divmap.setVisibility(View.VISIBLE);
			  mapBackButton.setVisibility(View.VISIBLE);
			
		  } else {
			  scrollView.setVisibility(View.VISIBLE);
			  button.setVisibility(View.VISIBLE);
			  
			  
			  divmap.setVisibility(View.GONE);
			  mapBackButton.setVisibility(View.GONE);
		  }
	
	
		  
		  
	  } catch (Exception ex) {
		  Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show();
		 
	  }
  }

  /**
   * Looks up the map from its fragment only once; getMap can return null, so the clear is guarded.
   */
  void SetMap() {
		if (gMap == null) {
			gMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_routemapper))
					.getMap();			
		}		
		
		if (gMap != null) gMap.clear(); 
	}
  
  /**
   * If the previous replay finished it starts again from the first point on a cleared map;
   * otherwise it resumes at curidx. The first step runs after one delay.
   */
  void StartMap() {
	  if ( !(curidx < totLats) ) {
		  curidx=0;
		  gMap.clear();
	  }

	  customHandler.postDelayed(updateTimerThread, routeMapperSpeed);
  }

  void StopMap() { 
	  // Removes the pending step; curidx is kept so "Resume" continues from the same point.
	  customHandler.removeCallbacks(updateTimerThread);
  }

  @Override
  protected void onDestroy() {
	  super.onDestroy();
	  // Stops replay steps that would otherwise keep running after the activity is gone.
	  StopMap();
  }

  
  
  // Static so that the framework can re-create it; it reaches the screen through getActivity().
  public static class StartDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {
          	 
        	
      @Override
      public Dialog onCreateDialog(Bundle savedInstanceState) {
          // Reads the start date from the host, so it must be shown from a RouteMapperActivity.
          RouteMapperActivity a=(RouteMapperActivity) getActivity();
          DatePickerDialog dialog=new DatePickerDialog(a, this, a.startYear, a.startMonth, a.startDay);
          return dialog;
      }

      @Override
      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
          RouteMapperActivity a=(RouteMapperActivity) getActivity();
          a.startYear = year;
          a.startMonth = monthOfYear;
          a.startDay = dayOfMonth;
          
          // selectionType 1 sets the from date and 2 the to date; any other value changes only the
          // start fields.
          switch (a.selectionType) {
          case 1: Button buttonFrom=(Button) a.findViewById(R.id.buttonFromDateSelector_route);
          		  // monthOfYear is zero-based, as in Calendar, so it is passed to mdy_to_date
          		  // unchanged.
          		  a.fromDate=a.mdy_to_date(dayOfMonth, monthOfYear, year);
          		  String fromDateString=a.date_to_str(a.fromDate,"dd-MMM-yyyy");
          		  buttonFrom.setText(fromDateString);
          		  break;
          case 2:Button buttonTo=(Button) a.findViewById(R.id.buttonToDateSelector_route);
  		  	  	 a.toDate=a.mdy_to_date(dayOfMonth, monthOfYear, year);
  		 		 String toDateString=a.date_to_str(a.toDate,"dd-MMM-yyyy");
  		  		 buttonTo.setText(toDateString);
  		  		 break;
          }
      }  
  }
  
  /**
   * Creates a new formatter on each call using the default locale; with "dd-MMM-yyyy" the month is
   * shown as an abbreviated name.
   */
  public String date_to_str(Date date, String pattern) {
		SimpleDateFormat dateFormat=new SimpleDateFormat(pattern);
		return dateFormat.format(date);		
	}
  
  /**
   * Returns midnight local time on the given day; the month is zero-based, as GregorianCalendar
   * expects.
   */
  public Date mdy_to_date(int day,int month,int year){
		Calendar cal=new GregorianCalendar(year,month,day);
		return cal.getTime();
	}

}
