/*
 * Lets the user pick a from day and a to day for the vehicle held by AxesTrackApplication, fetches
 * that vehicle's events for the range from a web service, and lists them. Both date buttons share
 * one StartDatePicker, which fills fromDate or toDate according to selectionType. The view button
 * calls GetEventDataProcess, whose worker thread builds the query with GetQueryString, reads and
 * parses the JSON reply, and posts the result to handler. handler runs on the main thread, sets a
 * new EventViewerAdaptor on the list and stops the spinner.
 */
package com.talvenix.generaltracking;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.talvenix.generaltracking.Common.AxesTrackApplication;
import com.talvenix.generaltracking.Common.EventInfo;
import com.talvenix.generaltracking.Common.Utility;
import com.talvenix.generaltracking.Common.VehicleInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventViewerActivity extends Activity {	

	/**
	 * Both stay null until picked, and the view button will not fetch while either is null; each
	 * holds midnight local time of the chosen day.
	 */
	public Date fromDate,toDate;
	public Context   context;
	public Thread getEventListThread;
	/**
	 * 1 means the picker fills fromDate and 2 means toDate; a button sets it just before the
	 * picker is shown, and onDateSet reads it later.
	 */
	public int selectionType=0;
	/**
	 * Read once in onCreate; GetQueryString and the parse step take the company, the vehicle id
	 * and the vehicle name from it.
	 */
	private VehicleInfo myvehicleInfo;
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	   
	    // Must come before setContentView, or Android rejects the window feature; the spinner it
	    // enables is then hidden until a fetch starts.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setContentView(R.layout.activity_eventviewer);
	    ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#20a780"));
	    getActionBar().setBackgroundDrawable(colorDrawable);
	   
	  
	    // Used for the Toasts shown by the view button.
	    context=getBaseContext();
	    myvehicleInfo=AxesTrackApplication.getVehicleInfo();
	    setProgressBarIndeterminateVisibility(false);

	    // Once hidden, these boxes cannot be changed by the user, but GetQueryString still reads
	    // their checked state.
	    hideControls();
	    
	    Button button=(Button)findViewById(R.id.back_EventViewer_button); 
	    button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			   finish();
			}
	    });
	   
	    
	    final Button date1button = (Button) findViewById(R.id.buttonFromDateSelector);
	    date1button.setOnClickListener(new OnClickListener() {
		@Override
		    public void onClick(final View v) {
		    	// Set before show so that onDateSet, which runs after the user picks, knows which
		    	// field to fill.
		    	selectionType=1;
		  	DialogFragment newFragment = new EventViewerActivity.StartDatePicker();
	     	newFragment.show(getFragmentManager(), "start_date_picker");
		    }
		});
	    
	    final Button date2button = (Button) findViewById(R.id.buttonToDateSelector);
	    date2button.setOnClickListener(new OnClickListener() {
		@Override
		    public void onClick(final View v) {
		    	selectionType=2;
		  	DialogFragment newFragment = new EventViewerActivity.StartDatePicker();
	     	newFragment.show(getFragmentManager(), "end_date_picker");
		    }
		});
	    
	    Button buttonView=(Button)findViewById(R.id.viewEvent); 
	    buttonView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			   // Only the presence of both dates is checked here, not their order, so a to day
			   // before the from day is sent as picked.
			   if (toDate!=null && fromDate!=null)
			   {
			      GetEventDataProcess();
			   }
			   else
			   {
				   if (toDate==null && fromDate==null)
				   {
					   Toast.makeText(context, "Please enter valid From Date and To Date", Toast.LENGTH_SHORT).show();
				   }
				   else
				   {
					// At this point exactly one date is missing, and the two Toasts below cover
					// the two possible cases.
					if (toDate==null)
					{
					Toast.makeText(context, "Please enter valid To Date", Toast.LENGTH_SHORT).show();
					}
					else
					{
						if (fromDate==null)
						Toast.makeText(context, "Please enter valid From Date", Toast.LENGTH_SHORT).show();	
					}
				    }
		       }
			}
	    });	   
	  }
	
    /**
     * Sets seven of the option boxes to GONE, so they take no space in the layout; of the boxes
     * GetQueryString reads, only stoppage and overspeed stay shown.
     */
    private void hideControls()
    {
  	  CheckBox cbLoc=(CheckBox) findViewById(R.id.checkBoxLocation);
  	  cbLoc.setVisibility(View.GONE);
	  CheckBox cbSite=(CheckBox) findViewById(R.id.checkBoxSite);
	  cbSite.setVisibility(View.GONE);
	  CheckBox cbLocality=(CheckBox) findViewById(R.id.checkBoxLocality);
	  cbLocality.setVisibility(View.GONE);
	  CheckBox cbALL=(CheckBox) findViewById(R.id.checkBoxRouteDevAll);
	  cbALL.setVisibility(View.GONE);
	  CheckBox cbASSIGN=(CheckBox) findViewById(R.id.checkBoxRouteDevAssign);
	  cbASSIGN.setVisibility(View.GONE);
	  CheckBox cbRESTRICTED=(CheckBox) findViewById(R.id.checkBoxRestrictedRouteEntry);
	  cbRESTRICTED.setVisibility(View.GONE);
	  CheckBox cbNOT=(CheckBox) findViewById(R.id.checkBoxNotReachable);
	  cbNOT.setVisibility(View.GONE);
    }
    
  

    /**
     * Builds the request query for the current vehicle and date range. The from day starts at
     * 00:00 and the to day ends at 23:59, so both end days are covered in full. The typed
     * overspeed and the vehicle name are URL-encoded. Both dates must be set; the view button makes
     * sure of this.
     */
    public String GetQueryString()
    {
    	 StringBuilder param = new StringBuilder();
    	 
    	 // Parameters are joined with "&" in a fixed order; the dates here use dd/MM/yyyy, unlike
    	 // the dd-MMM-yyyy labels on the buttons.
    	 param.append("cid=").append(myvehicleInfo.getCompanyId()) ;
    	 param.append("&").append("vehicleid=").append(myvehicleInfo.getVehicleWebID()) ;
    	 param.append("&").append("fdate=").append(date_to_str(fromDate,"dd/MM/yyyy")).append("&fmin=00:00") ;
    	 param.append("&").append("tdate=").append(date_to_str(toDate,"dd/MM/yyyy")).append("&tmin=23:59") ;
    	 param.append("&").append("rtime=").append("10").append("&freq=2") ;
       	 if (((CheckBox)findViewById(R.id.checkBoxStoppage)).isChecked())
       	 {
       		param.append("&").append("cbstoppage=true") ;
    		EditText edStoppageMin=(EditText) findViewById(R.id.editTextStoppage);
    		String strTxt=edStoppageMin.getText().toString().trim();
    		
    		// minutes entered by the user, sent as seconds
    		int minToSec=strTxt.equals("")?0:Integer.parseInt(strTxt)*60;

    		// An empty box sends 600; otherwise "5" becomes 300. Text that is not a whole number
    		// throws NumberFormatException, which the fetch thread's catch reports to the user.
    		param.append("&").append("stoppage=").append(strTxt.equals("")?"600":minToSec) ;
       	 }
       	 if (((CheckBox)findViewById(R.id.checkBoxOverSpeed)).isChecked())
       	 {
    		param.append("&").append("cboverspeed=true") ;
    		EditText edOverspeed=(EditText) findViewById(R.id.editTextOverSpeed);
    		String strTxt=edOverspeed.getText().toString().trim();
    		
    		// An empty box sends 60; any other text is sent as typed, URL-encoded.
    		param.append("&").append("overspeed=").append(strTxt.equals("")?"60":Uri.encode(strTxt)) ;
       	 }
       	 if (((CheckBox)findViewById(R.id.checkBoxLocation)).isChecked())
       	 {
    		    param.append("&").append("cbLocation=true") ;
                param.append("&").append("location=4") ;
       	 }
       	 if (((CheckBox)findViewById(R.id.checkBoxSite)).isChecked())
    		param.append("&").append("cbsite=true") ;
       	 if (((CheckBox)findViewById(R.id.checkBoxLocality)).isChecked())
    		param.append("&").append("cblocality=true") ;
       	 if (((CheckBox)findViewById(R.id.checkBoxRouteDevAll)).isChecked())
    		param.append("&").append("cbrouteall=true") ;
       	 if (((CheckBox)findViewById(R.id.checkBoxRouteDevAssign)).isChecked())
    		param.append("&").append("cbroutespc=true") ;
       	 if (((CheckBox)findViewById(R.id.checkBoxRestrictedRouteEntry)).isChecked())
    		param.append("&").append("cbrouterst=true") ;
       	 if (((CheckBox)findViewById(R.id.checkBoxNotReachable)).isChecked())
    		param.append("&").append("cbnotreach=true") ;
       	 // Spaces become "@@" before encoding, and "@" is let through unencoded, so "Truck 7" is
       	 // sent as "Truck@@7".
       	 param.append("&").append("vehicle=").append(Uri.encode(myvehicleInfo.getVehicleName().replaceAll(" ", "@@"), "@")) ;
       	 param.append("&").append("tzone=").append(Utility.getCurrentTimezoneOffset()) ;
		   
       	 return param.toString();
    }

	/**
	 * Fetches events on a new thread and posts the list to handler with arg1 set to 1, or the
	 * failure's message with arg1 0. The progress spinner stays on until handler runs. Every
	 * click starts another thread.
	 */
	public void GetEventDataProcess()
	{
			// Only handler turns this off, on either the success message or the failure message.
			setProgressBarIndeterminateVisibility(true);
			 getEventListThread=new Thread(){
				    @Override
				    public void run() {

					    // A new list is built for each thread and handed to handler as msg.obj;
					    // the thread keeps no reference to it after sending.
					    ArrayList<EventInfo> eventList=new ArrayList<EventInfo>();
				    	StringBuilder response = new StringBuilder();
				    	HttpURLConnection connection=null;
				    	try {
				    		String urlstr="https://tracking.example/api/getevent/?";
				    		// GetQueryString runs here, off the UI thread. Any failure while
				    		// building the request or reading the reply is sent to handler with
				    		// arg1 0, which shows it and keeps the list as it was.
				    		connection=(HttpURLConnection) new URL(urlstr+ GetQueryString()).openConnection();
					        // getInputStream throws on an HTTP error status, which lands in the
					        // catch below; the reply lines are joined with no separator.
					        InputStream in = connection.getInputStream();
					        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					        String line;
					        while ((line = reader.readLine()) != null) {
					              response.append(line);
					        }
					    	
					    	if (reader != null) {
					    		try {
					    		reader.close();
					    		}catch (IOException e){
					        	 e.printStackTrace();
					            }
					        }
					    }catch (Exception e)
					    {
					      e.printStackTrace();
					      // e.getMessage() may be null, and it is passed on to Utility.MessageBox
					      // as it is.
					      Message myMessage=new Message();
					      myMessage.obj=e.getMessage();
					      myMessage.arg1=0;
					      handler.sendMessage(myMessage);
					      // Returning here skips parsing, and the finally block still runs and
					      // disconnects.
					      return;
					    }
					    finally { if (connection != null) connection.disconnect(); }
					    
					   
					    
				    	try
				    	{   
				    		 // If the reply is not a JSON array, this throws before the heading
				    		 // row is added, and an empty list is sent.
				    		 JSONArray   jarray = new JSONArray(response.toString());
				    		 // The heading row with id -1 always comes first, so the list shows
				    		 // one row more than the reply has objects.
				    		 EventInfo eventHeading=new EventInfo(-1, "Event", "","Nearest Location" ,"" ,"" ,"" ,"", "","", "");
				    		 eventList.add(eventHeading);
				    		 
				    		 for (int i=0;i<jarray.length();i++)
				    		 {
				    			
				    			JSONObject obj=jarray.getJSONObject(i);
				    			
				    			// getString throws JSONException when a key is missing, which ends
				    			// the loop; the rows built before that point are kept.
				    			String DateTime=obj.getString("DateTime");
				    			String Event=obj.getString("Event");
				    			String NearestLocation=obj.getString("NearestLocation");
				    			String NearestSite=obj.getString("NearestSite");
				    			String Duration=obj.getString("Duration");
				    			String Remark=obj.getString("Remark");
				    			String LatLong=obj.getString("LatLong");
				    			// LatLong is "lat,long": "12.3,45.6" gives Lat "12.3" and Long
				    			// "45.6". A part that is missing is left empty.
				    			String Lat=LatLong.split(",",-1)[0];
				    			String Long=LatLong.contains(",")?LatLong.split(",",-1)[1]:"";
								

								// Real rows are numbered from 1: the object at index 0 becomes row
								// 1, right after the heading.
								EventInfo event=new EventInfo(i+1, DateTime, Event, NearestLocation, NearestSite,Duration, Remark, Lat, Long, myvehicleInfo.getVehicleName(), myvehicleInfo.getVehicleWebID());
								eventList.add(event);
				    		 }
				    	}catch(JSONException e){
				    		e.printStackTrace();
				        }
				        
				    	// Sent after a parse failure too, with whatever rows were built,
				    	// so the spinner is turned off.
				    	Message myMessage=new Message();
				    	myMessage.obj=eventList;
				    	myMessage.arg1=1;
				    	handler.sendMessage(myMessage);
				    }
				  };
				getEventListThread.start();
	}
	
	/**
	 * Created while the activity object is constructed on the main thread, so handleMessage runs
	 * on that thread and may touch views; arg1 1 carries the event list, and arg1 0 carries a
	 * message text.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (msg.arg1==1)
        	{
        		  try{
            		  // Before the first fetch the list may have no adapter yet, or an adapter of
            		  // another type; the resulting exception is caught, so the new list is still
            		  // shown.
            		  EventViewerAdaptor myAdapter=(EventViewerAdaptor)((ListView) findViewById(R.id.event_viewer_listView)).getAdapter();
		        	  // Empties the previous reply's list, which only the old adapter holds.
		        	  myAdapter.clearData();
		              myAdapter.notifyDataSetChanged();
        		  }
		          catch(Exception ex){ 
		        	   ex.printStackTrace();
		          }
        		
        		
        		  ((ScrollView)findViewById(R.id.event_ScrollView)).setVisibility(View.GONE);
	        	  @SuppressWarnings("unchecked")
	        	  ArrayList<EventInfo>  eventInfoList=(ArrayList<EventInfo>) msg.obj;
	        	  
	        	  
	        	  // Each reply gets a new adapter, which wraps the worker thread's list itself
	        	  // rather than a copy.
	        	  EventViewerAdaptor lvAdapter=new EventViewerAdaptor(getBaseContext(),eventInfoList);
	        	  
	        	  ListView ls=((ListView) findViewById(R.id.event_viewer_listView));
	              ls.setAdapter(lvAdapter);      
	              ls.setVisibility(View.VISIBLE);
    	          setProgressBarIndeterminateVisibility(false);
    	          
    	          
    	     }
        	else if (msg.arg1==0)
        	{
        		// Shows the failure text, and the list keeps its previous rows.
        		Utility.MessageBox((String) msg.obj, getBaseContext());
        		setProgressBarIndeterminateVisibility(false);
        	}
        }
    };
    
	
   /**
    * Evaluated when the activity object is constructed, so the pickers first open on today;
    * onDateSet then overwrites the three fields.
    */
   Calendar c=Calendar.getInstance();
   int startYear=c.get(Calendar.YEAR);
   int startMonth=c.get(Calendar.MONTH);
   int startDay=c.get(Calendar.DAY_OF_MONTH);

    
    /**
     * Makes a new SimpleDateFormat on each call, using the default locale, so MMM gives that
     * locale's short month name.
     */
    public String date_to_str(Date date,String format) {
  	  SimpleDateFormat dateFormat = new SimpleDateFormat(
  			format);
  	  
  	  return dateFormat.format(date);
    }
    
    /**
     * month is zero-based, as DatePicker reports it; the result is midnight of that day in the
     * default time zone.
     */
    public Date mdy_to_date(int day,int month,int year)
    {
      Calendar cal = new GregorianCalendar(year,month,day);
	  return cal.getTime();
    }
    
	/**
	 * Single picker for both date buttons; selectionType, set just before show, decides which
	 * field is filled. Static so that the framework can re-create it; it reaches the screen
	 * through getActivity().
	 */
	public static class StartDatePicker extends DialogFragment implements
	    android.app.DatePickerDialog.OnDateSetListener {

		  /**
		   * Opens on the hosting activity's startYear, startMonth and startDay, which both buttons
		   * share.
		   */
		  @Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
	      EventViewerActivity a=(EventViewerActivity) getActivity();
	      DatePickerDialog datePickerDialog = new DatePickerDialog(
	    		    
	    		    a, this, a.startYear, a.startMonth, a.startDay);
	   
	      return datePickerDialog;
	    }

	    @Override
	    public void onDateSet(DatePicker view, int year, int monthOfYear,
	    int dayOfMonth) {
	    	EventViewerActivity a=(EventViewerActivity) getActivity();
	    	// Stored first, whatever selectionType is, so the next picker opened from either
	    	// button starts on this day.
	    	a.startYear=year;
	    	a.startMonth=monthOfYear;
	    	a.startDay=dayOfMonth;
	    	
	    	
	    	
	    	// A selectionType of 0 matches no case, so only the start fields change.
	    	switch (a.selectionType)
	     	{
	     	case 1:
	     		       final Button date1button = (Button) a.findViewById(R.id.buttonFromDateSelector);
	     		       // The field gets the Date, and the button gets a readable label for the
	     		       // same day.
	     		       a.fromDate=a.mdy_to_date(dayOfMonth,monthOfYear,year);
				       String fromDateString=a.date_to_str(a.fromDate,"dd-MMM-yyyy");
					   date1button.setText(fromDateString);
					   break;
					   
	     	case 2:
	     		       final Button date2button = (Button) a.findViewById(R.id.buttonToDateSelector);
	     		       
	     		      a.toDate=a.mdy_to_date(dayOfMonth,monthOfYear,year);

				      String toDateString=a.date_to_str(a.toDate,"dd-MMM-yyyy");
				      
				      date2button.setText(toDateString);
					   
	     	  }
	     	  
	   }
	 }

}
