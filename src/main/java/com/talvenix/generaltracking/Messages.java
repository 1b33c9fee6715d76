/*
 * Shows the stored push messages in a list and appends new ones that arrive as broadcasts from
 * MessagingService. onCreate sends the user to MainActivity when the saved login flag is false.
 * Otherwise it registers for push messages or starts the service, then loads the settings and the
 * stored messages. onResume registers the receiver and reloads both, and onPause unregisters it.
 * custMsgList keeps the messages in stored order while every adapter gets a reversed copy. Menu
 * actions that need confirmation open a DialogMessageBox, whose positive click runs either a
 * refresh (type 1) or a logout (type 2).
 */
package com.talvenix.generaltracking;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvenix.generaltracking.Common.AxesTrackApplication;
import com.talvenix.generaltracking.Common.Constants;
import com.talvenix.generaltracking.Common.CustomMessage;
import com.talvenix.generaltracking.Common.DatabaseHandler;
import com.talvenix.generaltracking.Common.Utility;
import com.talvenix.generaltracking.Common.VehicleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class Messages extends Activity implements DialogMessageBox.NoticeDialogListener {

	public Context context;
	private String userNamevalue = null,passwordValue=null;
	/**
	 * Upper bound on messages kept in the database and in custMsgList; LoadSettingsAtStartup
	 * resets it to 100 before reading the setting.
	 */
	private int maxMsgValue = 0;
	/**
	 * Holds clones in the order the database returns them; AddItems trims and appends here, then
	 * rebuilds the displayed list from it.
	 */
	ArrayList<CustomMessage> custMsgList = new ArrayList<CustomMessage>();
	/**
	 * Set for the length of loadOldMessages so the broadcast receiver holds back new messages
	 * while custMsgList is being rebuilt.
	 */
	private boolean isBulkLoadRunning = false;
	
	// Handler to handle the messages send by child thread to this thread to update the UI
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only messages with arg1 of 0 are acted on, showing obj as text.
			if (msg.arg1 == 0) {
				Utility.MessageBox((String) msg.obj, null);
			}
		}
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context=getBaseContext();
		boolean isLoggedIn = true;
		SharedPreferences sharedPreferences = this.getBaseContext().getSharedPreferences("AxesTrackSettings", MODE_PRIVATE);
		try{
			// Boolean.parseBoolean gives false for the empty default, so a missing key counts as
			// logged out and leads to the redirect below.
			isLoggedIn = Boolean.parseBoolean(sharedPreferences.getString("isLoggedIn", "").toString());
		}catch(Exception ex){
		}
		
		if (!isLoggedIn)
		{			
			MainActivity.isCpUser = false;
			Intent myIntent = new Intent(this.getBaseContext(), MainActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(myIntent);
			finish();
		}
		else
		{		
			
			AxesTrackApplication.setMessagesActivity(this);
			RegistrationWork(this.getBaseContext());
			boolean isContinue=true;
			try {
				// When the extra is absent, getStringExtra gives null and equals throws; the catch
				// then keeps the activity running.
				if (getIntent().getStringExtra("closeIt").equals("close")){
					isContinue=false;
				}
			} catch (Exception e) {
				isContinue=true;
			}			
			if (isContinue){		
				
				setContentView(R.layout.activity_messages);	
				// Stored messages are loaded here only when every setting parsed.
				boolean isLoadAllowed = LoadSettingsAtStartup();
				if (isLoadAllowed)
					loadOldMessages();
			}
			else{
				finish();
			}
		}
	}
	public void RegistrationWork(Context context) {
		// An empty or literal "null" registration id starts a fresh C2DM registration with the
		// sender id; otherwise the messaging service is started directly.
		if (AxesTrackApplication.getRegistrationId(context).equals("") || (AxesTrackApplication.getRegistrationId(context).equals("null"))) {
			Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
			registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
			registrationIntent.putExtra("sender",Constants.Sender_Id);
			registrationIntent.setPackage("com.google.android.gms");
			context.startService(registrationIntent);
		}
		else {
			context.startService(new Intent(context, com.talvenix.generaltracking.MessagingService.class));
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.messages, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		setTheAlertIcon(menu);
		return true;
	}
	public void setTheAlertIcon(Menu menu) {
		MenuItem AlertItem = menu.findItem(R.id.action_SwitchAlerts);
		if (AlertItem != null) {
			AlertItem.setIcon(R.drawable.switch52);
		}
		
	}
	
	@Override
	public void onPause () {		
		super.onPause();
		// Paired with the registration in onResume, so the receiver is registered only while the
		// activity is in the foreground.
		unregisterReceiver(broadcastReceiver);
		AxesTrackApplication.activityPaused();
	}

	@Override
	public void onResume () {		
		super.onResume();
		IntentFilter messageFilter = new IntentFilter(MessagingService.BROADCAST_ACTION);
		// From API 33 the receiver is registered as not exported, so it receives broadcasts only
		// from within this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, messageFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, messageFilter);
		}
		AxesTrackApplication.setMessagesActivity(this);
		AxesTrackApplication.activityResumed();
		LoadSettingsAtStartup();
		// Unlike onCreate, this reloads the list whether or not the settings parsed.
		loadOldMessages();
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra("myMessage");
			// An incoming message gets the current time and empty coordinates, so tapping it shows
			// "No Location".
			CustomMessage custMessage = new CustomMessage(msg,new Date(),"","");
			// Wait until the bulk load of stored messages has finished
			while(isBulkLoadRunning){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			AddItems(custMessage);
		}
	};
	
	public boolean LoadSettingsAtStartup() {		
		boolean loadAllowed =  false;
		SharedPreferences settings = Utility.GetSharedPreferences(this.getBaseContext());
		// Fallback cap: if NumberOfMessage is empty or not a number, parseInt throws, 100 stays,
		// the remaining settings are skipped and false is returned.
		maxMsgValue = 100;
		try		
		{			
			maxMsgValue = Integer.parseInt(settings.getString("NumberOfMessage", "").toString());
			userNamevalue = settings.getString("UserName", "").toString(); 
			passwordValue = settings.getString("Password", "").toString();
			// The stored UserId must also parse as an integer for loading to be allowed.
			AxesTrackApplication.setCurrentUserId(Integer.parseInt(settings.getString("UserId", "").toString()));
			loadAllowed = true;
		}
		catch (Exception ex)
		{		
		}
		return loadAllowed;
	}

	private void loadOldMessages(){	
		isBulkLoadRunning = true;
		DatabaseHandler db = new DatabaseHandler(this);
		int totalMessagesInDB = db.getMessagesCount();
		// Trims the table to the cap, e.g. 130 stored with a cap of 100 gives deleteMessages(30);
		// with fewer stored, the count passed is negative.
		int messageToDelete = totalMessagesInDB-maxMsgValue;
		db.deleteMessages(messageToDelete);
		ArrayList<CustomMessage> messages = db.getMessage();
		custMsgList.clear();
		for (CustomMessage p : messages) {
			custMsgList.add(p.clone(p));
		}
		// The displayed list is the reverse of custMsgList, matching AddItems, which appends at
		// the end and reverses.
		Collections.reverse(messages);
		CustomAdapter lvAdapter = new CustomAdapter(this,messages);
		ListView ls2 = (ListView)findViewById(R.id.listView);
		ls2.setAdapter(lvAdapter);	
		final Context myContext = context;	
		
		ls2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CustomMessage tempMessage=(CustomMessage) (parent.getItemAtPosition(position));
				if (tempMessage.getLatitude().equals("") || tempMessage.getLongitude().equals("")){
					Utility.MessageBox("No Location" , myContext);
				}
				else{
						String msg = tempMessage.getMessage();					
						// Splits the text at its first '-', e.g. "Truck 12-Overspeed" gives title
						// "Truck 12" and snippet "Overspeed"; the text is expected to contain a
						// '-'.
						String titleOfNotify = msg.substring(0,msg.indexOf('-'));
						String snippetOfNotify = msg.substring(msg.indexOf('-')+1); 
						VehicleInfo myvehicleInfo =  new VehicleInfo(0,titleOfNotify,"",tempMessage.getLatitude(), tempMessage.getLongitude(),"","",snippetOfNotify, 0,0,0,"","");
						// GMapActivity reads the location through this shared VehicleInfo rather
						// than from intent extras.
						AxesTrackApplication.setVehicleInfo(myvehicleInfo);
						Intent myIntent = new Intent(myContext, GMapActivity.class);
						myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						myContext.startActivity(myIntent);
				}
			}
		});	
		isBulkLoadRunning = false;
	}
	
	@Override
	public void onDialogPositiveClick(DialogMessageBox dialog) {
        // The type numbers match the dialogs built in onOptionsItemSelected: 1 for deleting all
        // messages, 2 for logout.
        switch(dialog.getMessageBoxType()){
        	case 1:        		
        		RefreshDB();
        		break;  
        	case 2:        		
        		Logout();        		
        		break;  
        	default:
        		break;
        }		
	}
	@Override
	public void onDialogNegativeClick(DialogMessageBox dialog) {
		
	}
	public void RefreshDB(){
		
		DatabaseHandler db = new DatabaseHandler(this);
		// Empties the table, custMsgList and the current adapter together; if the list has no
		// CustomAdapter yet, the exception is caught and printed.
		db.dropMessageTableAndRecreate();
		custMsgList = new ArrayList<CustomMessage>();
		try {
			ListView ls2 = (ListView)findViewById(R.id.listView);
			CustomAdapter myAdapter = (CustomAdapter)ls2.getAdapter();
			myAdapter.clearData();
			myAdapter.notifyDataSetChanged();	
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public void Logout(){
		Utility.Logout_Task(context);
		finish();
	}
	
	public void AddItems(CustomMessage message){
		// Keeps the list at the cap by dropping the first entry before appending, e.g. 100 of 100
		// stays at 100.
		if(custMsgList.size()==maxMsgValue){
			custMsgList.remove(0);
		}
		ListView ls2 = (ListView) findViewById(R.id.listView);
		custMsgList.add(message);
		// A fresh adapter is built from reversed clones each time, so the newest message shows at
		// the top.
		ArrayList<CustomMessage> tempList=new ArrayList<CustomMessage>();
		for (CustomMessage p : custMsgList) {
			tempList.add(p.clone(p));
		}
		Collections.reverse(tempList);
		CustomAdapter lvAdapter = new CustomAdapter(this,tempList);
		ls2.setAdapter(lvAdapter);		
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.action_settings:{		
				Intent intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);				
				break;
			}
			case R.id.action_logout: {
				
					// On API levels up to Honeycomb the action runs at once; later levels ask for
					// confirmation first.
					if (android.os.Build.VERSION.SDK_INT<=android.os.Build.VERSION_CODES.HONEYCOMB) {
						Logout();
						break;	
					}
					else{
						DialogMessageBox dmb1 = new DialogMessageBox("Sure to LOGOUT?",2);
						dmb1.show(getFragmentManager(), "DialogMessageBox");
						break;
					}					
				}
			case R.id.action_SwitchAlerts: {							
					// Closes this screen.
					finish();	
					break;
				}	
			case R.id.action_refresh: {				
					if (android.os.Build.VERSION.SDK_INT<=android.os.Build.VERSION_CODES.HONEYCOMB) {
						RefreshDB();   		
						break;
					}
					else{
			    		DialogMessageBox dmb = new DialogMessageBox("Delete all messages!!",1);
			    		dmb.show(getFragmentManager(), "DialogMessageBox");	
			    		break;
					}					
				}
			default:
				break;
		}

		return true;
	}
}
