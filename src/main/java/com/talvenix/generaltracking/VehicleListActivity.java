/*
 * Shows the signed-in user's vehicles as a list downloaded from a web service, with
 * pull-to-refresh, a text filter, a sort-by-name toggle, an options menu and a per-vehicle popup
 * of actions. GetHomeDataProcess and GetKMSDataProcess each download and parse a JSON array on a
 * worker thread, then post the result to the handler field, whose arg1 selects the branch: 1 for
 * the vehicle list, 2 for the kms summary, 0 for an error text. On the main thread, the vehicle
 * branch rebuilds the adapter, the sort and search listeners, and the popup. State shared between
 * these steps lives in fields: the context, the swipe container, the sort flag and the current
 * search watcher. onCreate sets up the swipe gesture and push messaging, then starts the first
 * load.
 */
package com.talvenix.generaltracking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talvenix.generaltracking.Common.ActionItem;
import com.talvenix.generaltracking.Common.AxesTrackApplication;
import com.talvenix.generaltracking.Common.Constants;
import com.talvenix.generaltracking.Common.DatabaseHandler;
import com.talvenix.generaltracking.Common.KmsSummary;
import com.talvenix.generaltracking.Common.QuickAction;
import com.talvenix.generaltracking.Common.Utility;
import com.talvenix.generaltracking.Common.VehicleInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the logout confirmation dialog's button callbacks through
 * DialogMessageBox.NoticeDialogListener.
 */
public class VehicleListActivity extends Activity implements DialogMessageBox.NoticeDialogListener {
	
	/**
	 * Base context captured in onCreate and used by the worker threads and the handler; because it
	 * is not an Activity, every startActivity through it adds FLAG_ACTIVITY_NEW_TASK.
	 */
	public Context context;
	
	/**
	 * Action ids for the popup items; the click listener in the handler matches on these values,
	 * so they must stay distinct.
	 */
	private static final int ID_GOOGLE_MAP 			        =	1;
	private static final int ID_InfoButton 			        =	2;
	private static final int ID_REPORTS  				    =	3;
	private static final int ID_AlertList    			    =	4;
	private static final int ID_RouteMapper    			    =	5;
	private static final int ID_Locking    			        =	6;
	
	/**
	 * Id of the menu item added in code; onOptionsItemSelected tells it apart from the
	 * resource-defined items only by this value.
	 */
	private static final int MENUITEM_KMS_Summary			= 0;
	
	static int g_LastNotificationCount						= 0;
	
	private SwipeRefreshLayout swipeContainer;
	
	/**
	 * True while the list view shows the name-sorted list; flipped by the sort button and reset to
	 * false each time a new list arrives.
	 */
	public boolean isSortingToggled							= false;
	/**
	 * Hold the search box text as seen by the watcher's callbacks; filtering itself is driven only
	 * by afterTextChanged.
	 */
	public String onTextChanged 							= "";
	public String beforeTextChanged							= "";
	/**
	 * Kept so that setSearchFunction can detach the previous watcher before attaching one bound to
	 * the new adapter, instead of stacking a watcher per reload.
	 */
	private TextWatcher searchWatcher;
	public Thread getVehicleListThread;
	public Thread getKmsSummaryThread;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getBaseContext();
		// The window feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Hands this activity instance to the application object.
		AxesTrackApplication.setVehicleListWindow(VehicleListActivity.this);
		setContentView(R.layout.vehiclelist_expand);
		
		// Must run after setContentView because it looks the swipe container up by id.
		setTheRefreshToPullEnabled();
		RegistrationWork(context);
		GetHomeDataProcess();
	}
	
	/**
	 * Posts the reload to the current thread's looper with zero delay, so it runs after onRefresh
	 * returns rather than inside the callback.
	 */
	private void refreshTheListContent(){
		 new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	               
	            	GetHomeDataProcess();
	            }
	         }, 0);
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}

    /*
	 * We must register the App's receiver to be able to communicate with the
	 * GCMMain
	 */
    public void RegistrationWork(Context context) {	
	    // The context parameter shadows the field of the same name.
	    String regId = AxesTrackApplication.getRegistrationId(context);	
	    // A stored id that is empty or the literal text "null" counts as not registered; it then
	    // sends a registration intent to the Play services package, and otherwise starts
	    // MessagingService directly.
	    if (regId.equals("") || regId.equals("null")) { // If you are not registered yet...  		
		    Intent regIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
	    	// The broadcast PendingIntent under "app" identifies this application to the
	    	// registration service, and "sender" carries the configured sender id.
	    	regIntent.putExtra("app", PendingIntent.getBroadcast(VehicleListActivity.this, 0, new Intent(), 0));		
	    	regIntent.putExtra("sender", Constants.Sender_Id);
	    	regIntent.setPackage("com.google.android.gms");
	    	context.startService(regIntent);		
	    }
	    else {			
		    context.startService(new Intent(context, MessagingService.class));
		}
	}
  
    /*
	 * must be called in order to retrieve the home data 
    */
	public void GetHomeDataProcess() {
		// Shows the title-bar spinner, then loads on a new thread; any network or JSON failure
		// posts arg1 0 with the exception message and returns, so no partial list ever reaches the
		// list branch.
		setProgressBarIndeterminateVisibility(true);
		getVehicleListThread = new Thread() {
			public void run() {
				ArrayList<VehicleInfo> vehicleList = new ArrayList<VehicleInfo>();
				    StringBuilder response = new StringBuilder();
				    HttpURLConnection urlConnection = null;
				    try {
					    // Uri.encode keeps each credential a single path segment, so a name such
					    // as "a/b" is sent as "a%2Fb"; the user type is appended unencoded.
					    URL url = new URL("http://fleet.example/axestrack/homepagedata/" + Uri.encode(AxesTrackApplication.getUserName(context)) +"/" + 
							  Uri.encode(AxesTrackApplication.getPassword(context))+ "/" + AxesTrackApplication.getUserType(context)); 
						urlConnection = (HttpURLConnection) url.openConnection();
						InputStream inn = urlConnection.getInputStream();
			            BufferedReader in = new BufferedReader(new InputStreamReader(inn));
			            String strLine = null;
			            // readLine drops line breaks while the lines are joined, which the JSON
			            // parser tolerates because they only separate tokens.
			            while ((strLine = in.readLine()) != null){
			            	response.append(strLine);
			            }
                        if (in != null) {
				        try {
				    	    in.close();
				        } catch (IOException e) {
					        e.printStackTrace();
				        }
			        }
		
						
					} catch (Exception e) {
						e.printStackTrace();
						// obtainMessage(what, arg1, arg2, obj): arg1 is 0, which the handler
						// treats as an error, and obj carries the text it shows.
						handler.sendMessage(handler.obtainMessage(0, 0, 0, e.getMessage()));
						return;
					} finally {
						// Runs on success and on failure, so the connection is released before the
						// parsing step either way.
						if (urlConnection != null) urlConnection.disconnect();
					}
					try {
						JSONArray jarray = new JSONArray(response.toString());
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject obj = jarray.getJSONObject(i);
							String vehicle = obj.getString("Vehicle");
							String VehicleId = obj.getString("VehicleId");
							String latitude = obj.getString("Lati");
							String longitude = obj.getString("Long");
							String date = obj.getString("Date");
							String Imei = obj.getString("Imei");
							String Location = obj.getString("Location");
							// Moving, NoDate and CompanyId are read as strings and converted with
							// Integer.parseInt.
							int Moving = Integer.parseInt(obj.getString("Moving"));
							int NoDate = Integer.parseInt(obj.getString("NoDate"));
							int CompanyId = Integer.parseInt(obj.getString("CompanyId"));
							String TrackNum = obj.getString("TrackNum");
							String ExtraInfo = obj.getString("ExtraInfo");
							// Ids are 1-based positions in the server's order: the first element
							// gets 1, the second 2.
							VehicleInfo veh1 = new VehicleInfo(i+1, vehicle, date, latitude, longitude, Imei, VehicleId, Location, Moving, NoDate, CompanyId,TrackNum,ExtraInfo);
							vehicleList.add(veh1);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(0, 0, 0, e.getMessage()));
						return;
					}
					// The list is stored in the application object before it is posted, so other
					// screens can read it.
					AxesTrackApplication.SetVehicleList(vehicleList);
					Message myMessage = new Message();
					myMessage.obj = vehicleList;
					// arg1 1 selects the handler branch that rebuilds the list screen.
					myMessage.arg1 = 1;
					handler.sendMessage(myMessage);
				
			}
		};
		getVehicleListThread.start();
    }

   /**
    * Wires pull-to-refresh only on API 14 or later; if the layout has no container, a toast says
    * so. On older versions nothing is shown and swipeContainer stays null, which is why every
    * later use checks it.
    */
   public void setTheRefreshToPullEnabled(){
	    
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
	        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.AxestrackSwipeContainer);
	        if (swipeContainer != null){
	        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

           @Override
           public void onRefresh() {
	           refreshTheListContent();
           }
        });
	        }
	        // Scheme colors for animation
	        if (swipeContainer != null){
	            swipeContainer.setColorSchemeResources(
	            android.R.color.holo_blue_bright, 
	            android.R.color.holo_green_light, 
	            android.R.color.holo_red_light, 
	            android.R.color.holo_purple);
		    	}
	   
	        if (swipeContainer == null){
	    	      String ToastMsg = "Swipe To Refresh is not supported on your Android Version!";
	    	      AxesTrackCustomToast(ToastMsg);
	      }
	      }
   }
    
    /**
     * OrgList is a copy in server order, while vehicleList is the list the adapter was built over
     * and gets sorted in place. Turning sorting on sorts by name ignoring case; for example
     * "bus2", "Alpha", "car" becomes "Alpha", "bus2", "car". Turning it off shows OrgList again.
     * Each branch builds a fresh adapter and rebinds search to it.
     */
    public void setSortFunctionalityEnabled(final ArrayList<VehicleInfo> OrgList, final ArrayList<VehicleInfo> vehicleList,
    		final VehicleListAdaptor listAdapter) {
        ImageButton sortButton = (ImageButton) VehicleListActivity.this.findViewById(R.id.SortButton);
        sortButton.setOnClickListener(new View.OnClickListener() {
   			@Override
   	         public void onClick(View v) { 
   			
   	    	// Sorting is refused while a swipe refresh is running, since the handler is about to
   	    	// replace the list.
   	    	if (swipeContainer != null && swipeContainer.isRefreshing()){       			 	
           	 Toast.makeText(context, "Processing is going on, please wait!",Toast.LENGTH_SHORT).show();
   	          return;
   	    	}

           	// The flag flips before the branch, so the first press after a load sorts and the
           	// second restores server order.
           	isSortingToggled = !isSortingToggled;
   			if (isSortingToggled == true){   				
   				Collections.sort(vehicleList, new Comparator<VehicleInfo>(){
   				@Override
  				public int compare(VehicleInfo object1, VehicleInfo object2){
   					String vehName1 = object1.getVehicleName();
   					String vehName2 = object2.getVehicleName();
   					return vehName1.compareToIgnoreCase(vehName2);
   					}
   				});
   				
   				ListView expListView = (ListView) findViewById(R.id.vehiclelistView);
   		        VehicleListAdaptor listAdapter = new VehicleListAdaptor(context, vehicleList); 
   		        expListView.setAdapter(listAdapter);
   		        setSearchFunction(listAdapter);
   		        setProgressBarIndeterminateVisibility(false);
   	            Utility.MessageBox("Sorting Enabled!!!",context);
   			}
   			else{
   				ListView expListView = (ListView) findViewById(R.id.vehiclelistView);
   		        VehicleListAdaptor listAdapter = new VehicleListAdaptor(context, OrgList); 
   		        expListView.setAdapter(listAdapter);
   		        setSearchFunction(listAdapter);
   		        setProgressBarIndeterminateVisibility(false);
   		        Utility.MessageBox("Sorting Disabled!!!",context);
   				}
   	    	}});
   	}
    
    /**
     * Filters the given adapter with the whole box text after every edit; an empty text is passed
     * to the filter too.
     */
    public void setSearchFunction(final VehicleListAdaptor lvAdapter) {
	final EditText et = (EditText) findViewById(R.id.searchTextBox);
	// Removes the watcher from the previous call so that only the newest adapter is filtered.
	et.removeTextChangedListener(searchWatcher);
	et.addTextChangedListener(searchWatcher = new TextWatcher(){
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	    onTextChanged = et.getText().toString();

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		beforeTextChanged = et.getText().toString();

	}

	@Override
	public void afterTextChanged(Editable s) {
	String afterTextChanged = et.getText().toString();
	lvAdapter.getFilter().filter(afterTextChanged);

	}
	});

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.vehiclelist_menu, menu);
		// The Kms Summary item appears only when the user holds the matching role.
		if (Utility.GetRoles(context,Constants.KmsSummary))
			menu.add(Menu.NONE, MENUITEM_KMS_Summary,Menu.NONE, "Kms Summary");
		return true;
	}
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the framework prepares the menu, so the alert icon follows the current
		// message count in the database.
		setTheAlertIcon(menu);
   	    return true;
    }
       
    /**
     * Opens the database only long enough to count messages. Only a count of zero changes the
     * icon; any other count leaves whatever icon the menu already has.
     */
    public void setTheAlertIcon(Menu menu){
		MenuItem AlertItem = menu.findItem(R.id.action_SwitchAlerts);
		DatabaseHandler db = new DatabaseHandler(VehicleListActivity.this);
        int totalMessagesInDB = db.getMessagesCount();
        db.close();

        if (AlertItem != null && totalMessagesInDB==0)     
	        AlertItem.setIcon(R.drawable.switch51);
    }
    
    
    /**
     * Shows the text in the custom toast layout, centered and for the long duration; any exception
     * is only logged, so a failed toast never stops the caller.
     */
    public void AxesTrackCustomToast(String toastMessage) {
		try {
			Context context = getApplicationContext();
			int duration = Toast.LENGTH_LONG;
			LayoutInflater inflater = getLayoutInflater();
			View customToastroot = inflater.inflate(R.layout.axestrack_toast, null);
			TextView text = (TextView) customToastroot.findViewById(R.id.toasttext);
			text.setText(toastMessage);
			Toast customtoast = new Toast(context);
			customtoast.setView(customToastroot);
			customtoast.setGravity(Gravity.CENTER, 0, 0);
			customtoast.setDuration(duration);
			customtoast.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    @Override
	@SuppressLint("ShowToast")
	public boolean onOptionsItemSelected(MenuItem item) {
		// Always returns true after the switch, including for ids no case handles.
		switch (item.getItemId()) {
		
		case R.id.action_settings: {
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.action_logout: {
				// On API 11 or lower, logout happens at once with no dialog; on newer versions a
				// type 2 DialogMessageBox asks first, and onDialogPositiveClick maps type 2 to
				// Logout.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB){
					Logout();
					break;
				}
				DialogMessageBox dmb1 = new DialogMessageBox("Sure to LOGOUT?", 2);
				dmb1.show(getFragmentManager(), "DialogMessageBox");
		        break;	
		      }
		
		// Id of the item added in onCreateOptionsMenu; it starts the summary download.
		case MENUITEM_KMS_Summary: {
			GetKMSDataProcess();
		}
		    break;
		
		case R.id.action_SwitchAlerts: {
			Intent myIntent = new Intent(this, Messages.class);
			startActivity(myIntent); 
		}
			break;
		case R.id.action_refresh_data: {
			{
				GetHomeDataProcess();
			}
		}
			break;
		// Shows the installed versionName in the custom toast; the lookup error can only occur if
		// the package itself is not found.
		case R.id.action_version: {
			PackageInfo pInfo;
			try {
				pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				String developerText = "You are using Developer Version: "+ pInfo.versionName + " of Track Application ";
				AxesTrackCustomToast(developerText);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
			break;
		}
		return true;
	}
    
    /*
	 * must be called in order to retrieve the KMS data from server 
    */
	public void GetKMSDataProcess() {
		// Downloads the per-vehicle kilometre summary for the user's company and the device's
		// current timezone offset, then posts it with arg1 2. A network failure posts arg1 0 and
		// returns, as the vehicle load does.
		setProgressBarIndeterminateVisibility(true);
		getKmsSummaryThread = new Thread() {
			public void run() {
				ArrayList<KmsSummary> kmsSummaryList = new ArrayList<KmsSummary>();
				    StringBuilder response = new StringBuilder();
				    HttpURLConnection urlConnection = null;
					    try {
						    URL url = new URL("http://fleet.example/mobiledata/getkmsdata/" + AxesTrackApplication.getWebCompanyId(context) +"/" + 
									     Utility.getCurrentTimezoneOffset()); 
						    urlConnection = (HttpURLConnection) url.openConnection();
						    InputStream inn = urlConnection.getInputStream();
						    BufferedReader in = new BufferedReader(new InputStreamReader(inn));
						    String strLine = null;
						    while ((strLine = in.readLine()) != null) {
						       response.append(strLine);
						       }
                               if (in != null) {
						       try {
							   in.close();
						       } catch (IOException e) {
							   e.printStackTrace();
						       }
					       }
	
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(0, 0, 0, e.getMessage()));
							return;
						} finally {
							if (urlConnection != null) urlConnection.disconnect();
						}
						try {
							JSONArray jarray = new JSONArray(response.toString());
							// Row -1 is the column heading and always comes first; a two-element
							// reply gives three rows with ids -1, 1 and 2.
							KmsSummary kmsHeading = new KmsSummary(-1, "Vehicle", "Driver", "Mobile", "Odometer", "Today", "Yesterday", "Month");
							kmsSummaryList.add(kmsHeading);
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject obj = jarray.getJSONObject(i);
								String Vehicle = obj.getString("Vehicle");
								String Driver = obj.getString("Driver");
								String Mobile = obj.getString("Mobile");
								String Odometer = obj.getString("Odometer");
								String Today = obj.getString("Today");
								String Yesterday = obj.getString("Yesterday");
								String Month = obj.getString("Month");
								KmsSummary kmsS = new KmsSummary(i+1, Vehicle, Driver, Mobile, Odometer, Today, Yesterday, Month);
								kmsSummaryList.add(kmsS);
							}

						} catch (JSONException e) {
							// A parse error is only logged; the list posted below then holds the
							// heading plus any rows parsed before the failure.
							e.printStackTrace();
						}
						
						Message myMessage = new Message();
						myMessage.obj = kmsSummaryList;
						// arg1 2 makes the handler store the list and open KmsSummaryActivity.
						myMessage.arg1 = 2;
						handler.sendMessage(myMessage);
					
				}
			};
			getKmsSummaryThread.start();
    }
    
	@Override
	public void onDialogNegativeClick(DialogMessageBox dialog) {
	}

	@Override
	public void onDialogPositiveClick(DialogMessageBox dialog) {
		// Type 2 is the logout confirmation created in onOptionsItemSelected; other types do
		// nothing here.
		switch (dialog.getMessageBoxType()){
		case 2:{
			Logout();
			break;
		}
	 }
	}
    
    /**
     * Runs the logout task through Utility, then closes this screen.
     */
    public void Logout(){
        Utility.Logout_Task(context);
	    finish();
    }
    
    /**
     * The catch only covers starting the thread; download and parse errors come back through the
     * handler as arg1 0.
     */
    public void refreshWindow(View v) {
        
        try{
		  GetHomeDataProcess();
         } catch (Exception e) {
   	       Utility.MessageBox(e.getMessage(),getBaseContext());
         }
    }
	/*
	 * This handler is called on every message from a finished loader thread
	 */
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		// The handler is created with the activity on the main thread, so the worker threads'
		// messages run here on the UI thread.
		public void handleMessage(Message msg) {
			// The old adapter is cleared inside a try because on the first load the list view has
			// no adapter yet, and the resulting exception is only logged.
			if (msg.arg1 == 1) {
				ArrayList<VehicleInfo> vehicleList;
		        try{
		        	ListView expListView = (ListView) findViewById(R.id.vehiclelistView);
			        final VehicleListAdaptor listAdapter = (VehicleListAdaptor) expListView.getAdapter();
			        listAdapter.clear();
			        listAdapter.notifyDataSetChanged();
		        }catch(Exception ex) {
				        ex.printStackTrace();
			    }
				// The copy is taken before any sort, so that turning sorting off can restore
				// server order after vehicleList has been sorted in place.
				final ArrayList<VehicleInfo> OrgVehicleList = new ArrayList<VehicleInfo>((ArrayList<VehicleInfo>) msg.obj);
				vehicleList = (ArrayList<VehicleInfo>) msg.obj;
				ListView expListView = (ListView) findViewById(R.id.vehiclelistView);
				final VehicleListAdaptor listAdapter = new VehicleListAdaptor(context, vehicleList);
				expListView.setAdapter(listAdapter);
				
				
				// The sort button, search watcher and spinners are reset to match the fresh
				// adapter.
				isSortingToggled = false; // the new list comes in server order
				setSortFunctionalityEnabled(OrgVehicleList, vehicleList, listAdapter); //This is for Sort
				setSearchFunction(listAdapter);
				setProgressBarIndeterminateVisibility(false);
				if (swipeContainer != null && swipeContainer.isRefreshing()) {
					swipeContainer.setRefreshing(false);
				}
				
				// A new popup is built on every successful load; it gets items only for the roles
				// the user holds, in the order Map, Info, Reports, Alert List, Route Mapper, Lock.
				final QuickAction mQuickAction 	= new QuickAction(context);
			    ActionItem google 	= null;
			    ActionItem reports 	= null;
			    ActionItem alert    = null;
			    ActionItem RouteMapper    = null;
			    ActionItem info    = null;
			    ActionItem lock    = null;
		    
			    if (Utility.GetRoles(context,Constants.ViewonMap)){
			        google 	= new ActionItem(ID_GOOGLE_MAP, "Map",
					        getResources().getDrawable(R.drawable.google_maps));
			        mQuickAction.addActionItem(google);
			    }

			    if (Utility.GetRoles(context,Constants.InfoButton)){
			        info = new ActionItem(ID_InfoButton, "Info",
					        getResources().getDrawable(R.drawable.vehicleinfo));
			        mQuickAction.addActionItem(info);
			    }
			
			    if (Utility.GetRoles(context,Constants.Reports)){
			         reports = new ActionItem(ID_REPORTS, "Reports",
					         getResources().getDrawable(R.drawable.eventvwr));
			         mQuickAction.addActionItem(reports);
			    }

			    if (Utility.GetRoles(context,Constants.AlertList)){
			        alert = new ActionItem(ID_AlertList, "Alert List",
					        getResources().getDrawable(R.drawable.message));
			        mQuickAction.addActionItem(alert);
		    	}
			    
			    if (Utility.GetRoles(context,Constants.RouteMapper)){
			         RouteMapper = new ActionItem(ID_RouteMapper, "Route Mapper",
					         getResources().getDrawable(R.drawable.routemapper));
			         mQuickAction.addActionItem(RouteMapper);
			    }

			    if (Utility.GetRoles(context,Constants.Locking)){
			         lock = new ActionItem(ID_Locking, "Lock",
					         getResources().getDrawable(R.drawable.vehiclelock));
			         mQuickAction.addActionItem(lock);
			    }
				/*
				 * initiate the on item click listener for the quick action
				 * menu
				 */
				mQuickAction
						.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
							// Each action stores the vehicle in the application object first, then
							// starts the matching screen, which reads it from there.
							@Override
							public void onItemClick(QuickAction quickAction,
									int pos, int actionId) {
											
								// The vehicle was attached by the list's item click just before
								// the popup was shown.
								VehicleInfo vehicleInfo = quickAction.getVehicleInfo();

								if (actionId == ID_GOOGLE_MAP)
							    { //Move to Google Map Activity
									AxesTrackApplication.setVehicleInfo(vehicleInfo);
									Intent myIntent = new Intent(context, GMapActivity.class);
									myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(myIntent);
							    }
							    else if (actionId == ID_InfoButton){
	     							AxesTrackApplication.setVehicleInfo(vehicleInfo);
	     							Intent myIntent = new Intent(context,VehicleDetailActivity.class);
	     							myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								    context.startActivity(myIntent);
							    }
							    else if (actionId == ID_REPORTS){
							        //Choose reports
								    AxesTrackApplication.setVehicleInfo(vehicleInfo);
								    Intent myIntent = new Intent(context,EventViewerActivity.class);
								    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								    context.startActivity(myIntent);
							    }
							    else if (actionId == ID_AlertList){
									AxesTrackApplication.setVehicleInfo(vehicleInfo);
									Intent myIntent = new Intent(context,AlertMessageActivity.class);
									myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(myIntent);
								}
							    else if (actionId == ID_RouteMapper){
									AxesTrackApplication.setVehicleInfo(vehicleInfo);
									Intent myIntent = new Intent(context,RouteMapperActivity.class);
									myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(myIntent);
								
								}
							    else if (actionId == ID_Locking){
									AxesTrackApplication.setVehicleInfo(vehicleInfo);
									Intent myIntent = new Intent(context,Activity_lock.class);
									myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(myIntent);
								}
							}
						});
				
				// Clearing the vehicle when the popup closes keeps a later open from reusing the
				// previous vehicle.
				mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mQuickAction.setVehicleInfo(null);
					}
				});

				/* called on click of a vehicle list item - the quick action menu is displayed
				 * after the item was clicked */
				expListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// Stores the tapped row's vehicle on the popup and anchors the popup to that
					// row's view.
					public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
						VehicleInfo vehicleInfo = (VehicleInfo) parent.getItemAtPosition(position);
					    mQuickAction.setVehicleInfo(vehicleInfo);	
					    mQuickAction.show(view);
					    
					}
				});
			
		    } else if (msg.arg1 == 0) {
		        // Error branch: stops both progress indicators so the screen stops waiting, then
		        // shows the message.
		        setProgressBarIndeterminateVisibility(false);
		        if (swipeContainer != null) swipeContainer.setRefreshing(false);
		        Utility.MessageBox((String) msg.obj, context);
		    } else if (msg.arg1 == 2) {
		        // Kms summary branch: stores the list in the application object for the next
		        // screen, then opens it.
		        setProgressBarIndeterminateVisibility(false);
		        ArrayList<KmsSummary> kmsSummaryList= (ArrayList<KmsSummary>) msg.obj;
				AxesTrackApplication.setKmsSummaryList(kmsSummaryList);
				Intent myIntent = new Intent(context, KmsSummaryActivity.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(myIntent);
		    }
		}
		
	 };
}
