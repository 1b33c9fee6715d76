/*
 * Shows details for the vehicle held by the application, choosing one of two remote fetches by
 * whether its tracking number is empty. An empty number fetches one info record into the string
 * fields and fills fixed labels and sensor rows; any other value clears the detail table and fills
 * it with one text row per tracking value. Each fetch runs on its own worker thread and reports to
 * the handler with arg1 set to 1 (info fields ready), 2 (tracking list in obj) or -1 (error text
 * in obj). The handler then updates views and hides the progress indicator. The options menu opens
 * settings or logs out, asking first through a dialog above API level 11.
 */
package com.talvenix.generaltracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talvenix.generaltracking.Common.AxesTrackApplication;
import com.talvenix.generaltracking.Common.Utility;
import com.talvenix.generaltracking.Common.VehicleInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleDetailActivity extends Activity implements DialogMessageBox.NoticeDialogListener 
{
	/**
	 * Read from the application in onCreate. Its tracking number picks the fetch path, and its
	 * name, IMEI and company id build the info URL.
	 */
	public VehicleInfo myvehicleInfo;
	/**
	 * Base context used for message boxes and for the logout task.
	 */
	public Context context;
	/**
	 * Only assigned and started in this class; nothing here joins or stops them.
	 */
	public Thread getInfoThread, getTrackingThread;
	
	//Info Data
	String lblDriverText = null,lblMobileText=null,lblDateText=null, txtSpeedText=null, custsen11Text=null, txtcustsen11Text=null, txtcustsen11ForeColor=null
	, custsen12Text=null, txtcustsen12Text=null, txtcustsen12ForeColor=null, custsen13Text=null, txtcustsen13Text=null, txtcustsen13ForeColor=null
	, custsen14Text=null, txtcustsen14Text=null, txtcustsen14ForeColor=null, custsen15Text=null, txtcustsen15Text=null, txtcustsen15ForeColor=null
	, custsen16Text=null, txtcustsen16Text=null, txtcustsen16ForeColor=null, custsen21Text=null, txtcustsen21Text=null, txtcustsen21ForeColor=null
	, custsen22Text=null, txtcustsen22Text=null, txtcustsen22ForeColor=null,custsen31Text=null,txtcustsen31Text=null, txtcustsen31ForeColor=null
	, Latitude=null, Longitude=null;
	
    /**
     * Built while the activity is constructed, so it binds to that thread's looper and runs
     * handleMessage where views may be touched. The worker threads never touch views themselves.
     */
    private Handler handler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
        	// Each worker assigns every info field before it posts arg1 1. SetAllFields therefore
        	// reads a complete set.
        	if(msg.arg1==1){
        		SetAllFields();
        		setProgressBarIndeterminateVisibility (false);
        	}
        	else if(msg.arg1==2){
        		// With arg1 2 the list is flat: each tracking entry contributes 13 strings, and
        		// each string becomes its own row. Two entries give 26 rows in the order
        		// GetTrackingData added them.
        		TableLayout tableVehicleDetail = (TableLayout)findViewById(R.id.tableVehicleDetail);
        		// This cast holds because only GetTrackingData posts arg1 2, and it puts an
        		// ArrayList of strings in obj.
        		ArrayList<String> dataList = (ArrayList<String>)msg.obj;
        		for(String v:dataList){
        			tableVehicleDetail.addView(addRow(v));
        		}
        		setProgressBarIndeterminateVisibility (false);
        	}
        	else if(msg.arg1==-1){
        		// obj here is the text of the exception caught in a worker.
        		Utility.MessageBox((String)msg.obj, context);
        		setProgressBarIndeterminateVisibility (false);
        	}
        }
    };
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.vehicle_detail);
        
        context = this.getBaseContext();
        
        // The vehicle must already be stored in the application. A null vehicle or a null tracking
        // number would throw at the equals call below.
        myvehicleInfo = AxesTrackApplication.getVehicleInfo();
        
        // The exact empty string selects the info fetch. Any other number, even whitespace,
        // selects the tracking fetch.
        if(myvehicleInfo.getTrackNum().equals("")){
        	
        	GetInfoDataProcess();
        }else{
        	TableLayout tableLayoutDetail = (TableLayout) findViewById(R.id.tableVehicleDetail);
        	// The static rows from the layout are removed, so the table holds only the rows the
        	// tracking fetch adds.
        	tableLayoutDetail.removeAllViews();
        	GetTrackingData();
        }
            
        Button button = (Button) findViewById(R.id.back_VD_button);
		button.setOnClickListener(
	    			new View.OnClickListener() {
	    				public void onClick(View v) 
	                    {
	    					finish();
	                    }
	                }
	    );
    }
    
    /**
     * Maps seven exact, case-sensitive color names to opaque colors. For example, "Red" becomes
     * parseColor("#FF0000"), which is 0xFFFF0000 because a six-digit form gets full alpha. Any
     * other name, such as "red", leaves 0, which as an Android color is fully transparent. A row
     * given that value shows no background of its own.
     */
    public int getColorValue(String colorString){
    	int color=0;
    	
    	if(colorString.equals("Tomato")){ //FF6347
    		color=Color.parseColor("#FF6347");
    	}
    	else if(colorString.equals("PaleGreen")){ //98FB98
    		color=Color.parseColor("#98FB98");
    	}
    	else if(colorString.equals("LightSlateGray")){//778899
    		color=Color.parseColor("#778899");
    	}
    	else if(colorString.equals("Aqua")){ //00FFFF
    		color=Color.parseColor("#00FFFF");
    	}
    	else if(colorString.equals("ForestGreen")){  //228B22
    		color=Color.parseColor("#228B22");
    	}
    	else if(colorString.equals("Yellow")){ //FFFF00
    		color=Color.parseColor("#FFFF00");
    	}
    	else if(colorString.equals("Red")){ //FF0000
    		color=Color.parseColor("#FF0000");
    	}
    	
    	return color;
    }
    
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Both menu items handled below come from the alert_message menu resource.
	        getMenuInflater().inflate(R.menu.alert_message, menu);
	        return true;
	    }
	 
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Every item returns true below, so the menu treats each selection as handled, even
	        // ids not listed here.
	        switch (item.getItemId()) {
	            case R.id.action_settings:
	                Intent intent = new Intent(this, SettingsActivity.class);
	                startActivity(intent);
	                break;
	            case R.id.action_logout:
	            	// Up to API level 11 the logout happens at once with no prompt. Newer levels
	            	// show a DialogMessageBox of type 2, and its positive click reaches Logout
	            	// through onDialogPositiveClick.
	            	if(android.os.Build.VERSION.SDK_INT<=android.os.Build.VERSION_CODES.HONEYCOMB)
					{
						Logout();
					}
					else
					{
						DialogMessageBox dmb1 = new DialogMessageBox("Sure to LOGOUT?", 2);
		                dmb1.show(getFragmentManager(), "DialogMessageBox");
					}
	                break;
	            default:
	                break;
	        }
			return true;
	    }
	
	@Override
	public void onDialogPositiveClick(DialogMessageBox dialog) {
		// Type 2 is the logout confirmation created in onOptionsItemSelected. Other types are
		// ignored.
		switch(dialog.getMessageBoxType()){
		case 2:
			Logout();
			break;
		}
	}
	@Override
	public void onDialogNegativeClick(DialogMessageBox dialog) {
	}
	
	public void Logout(){
		// The logout task runs before the activity is closed.
		Utility.Logout_Task(context);
		finish();
	}
    
    /**
     * Starts the info fetch, with the progress indicator shown until the handler receives arg1 1
     * or -1.
     */
    public void GetInfoDataProcess(){
        setProgressBarIndeterminateVisibility (true);
        
        getInfoThread = new Thread() {
        	@Override
    		public void run() {
        		
        		StringBuilder response = new StringBuilder();
        		HttpURLConnection con = null;
                
                // The vehicle name is sent with spaces as "@@". Uri.encode is told to leave "@"
                // unescaped, so "Truck 7" becomes the path segment "Truck@@7". The IMEI, company
                // id and current timezone offset follow as further path segments.
                try {
                	// Spaces in the vehicle name are sent as "@@"
                	URL url = new URL("http://fleetdata.example/axestrack/getinfo/" + Uri.encode(myvehicleInfo.getVehicleName().replaceAll(" ", "@@"), "@") + "/" + myvehicleInfo.getImei() + "/" + myvehicleInfo.getCompanyId() + "/" + Utility.getCurrentTimezoneOffset());
                	
                	con = (HttpURLConnection)url.openConnection();
                    // HttpURLConnection throws an IOException here for error statuses, so those
                    // also take the error path below.
                    InputStream in = con.getInputStream();
                    
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    
                    // readLine drops line breaks, so a multi-line reply is joined into one string.
                    // That does not change the meaning of JSON between tokens.
                    for (String line; (line = reader.readLine()) != null;) {
                        response.append(line);
                    }
                    
                    if(reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch(Exception e){
                	e.printStackTrace();
                	Message myMessage = new Message();
                	myMessage.obj = e.getMessage();
                	myMessage.arg1=-1;
                	handler.sendMessage(myMessage);
                	return;
                }
                finally { if (con != null) con.disconnect(); }
                
                try{
					// getString throws JSONException if any key is missing. Parsing then stops at
					// that key; fields assigned before it keep their new values, and the success
					// message is not posted.
					JSONObject jObj = new JSONObject(response.toString());
				
					lblDriverText = jObj.getString("lblDriverText");
					lblMobileText = jObj.getString("lblMobileText");
					lblDateText = jObj.getString("lblDateText");
					txtSpeedText = jObj.getString("txtSpeedText");
					
					custsen11Text = jObj.getString("custsen11Text");
					txtcustsen11Text = jObj.getString("txtcustsen11Text");
					txtcustsen11ForeColor = jObj.getString("txtcustsen11ForeColor");
					
					custsen12Text = jObj.getString("custsen12Text");
					txtcustsen12Text = jObj.getString("txtcustsen12Text");
					txtcustsen12ForeColor = jObj.getString("txtcustsen12ForeColor");
					
					custsen13Text = jObj.getString("custsen13Text");
					txtcustsen13Text = jObj.getString("txtcustsen13Text");
					txtcustsen13ForeColor = jObj.getString("txtcustsen13ForeColor");
					
					custsen14Text = jObj.getString("custsen14Text");
					txtcustsen14Text = jObj.getString("txtcustsen14Text");
					txtcustsen14ForeColor = jObj.getString("txtcustsen14ForeColor");
					
					custsen15Text = jObj.getString("custsen15Text");
					txtcustsen15Text = jObj.getString("txtcustsen15Text");
					txtcustsen15ForeColor = jObj.getString("txtcustsen15ForeColor");
					
					custsen16Text = jObj.getString("custsen16Text");
					txtcustsen16Text = jObj.getString("txtcustsen16Text");
					txtcustsen16ForeColor = jObj.getString("txtcustsen16ForeColor");
					
					// The 21, 22 and 31 labels are read before their values and colors. All three
					// sets are still in place before the message below is posted.
					custsen21Text = jObj.getString("custsen21Text");
					custsen22Text = jObj.getString("custsen22Text");
					
					custsen31Text = jObj.getString("custsen31Text");
					txtcustsen21Text = jObj.getString("txtcustsen21Text");
					txtcustsen21ForeColor = jObj.getString("txtcustsen21ForeColor");
					txtcustsen22Text = jObj.getString("txtcustsen22Text");
					txtcustsen22ForeColor = jObj.getString("txtcustsen22ForeColor");
					txtcustsen31Text = jObj.getString("txtcustsen31Text");
					txtcustsen31ForeColor = jObj.getString("txtcustsen31ForeColor");
					
					Latitude = jObj.getString("Latitude");
					Longitude = jObj.getString("Longitude");
					
					// Posted only after every field above has been assigned.
					Message myMessage = new Message();
					myMessage.arg1=1;
			        handler.sendMessage(myMessage);			        	
					
                }catch(JSONException e){
                	e.printStackTrace();
                	Message myMessage = new Message();
                	myMessage.obj = e.getMessage();
					myMessage.arg1=-1;
			        handler.sendMessage(myMessage);
                }
            }
        };
        
        getInfoThread.start();        
    }
    
    /**
     * Starts the tracking fetch, with the progress indicator shown until the handler receives arg1
     * 2 or -1.
     */
    private void GetTrackingData(){
    	 setProgressBarIndeterminateVisibility (true);
    	 
		 getTrackingThread = new Thread() {
	        	@Override
	    		public void run() {
	        		
	        		StringBuilder response = new StringBuilder();
	        		HttpURLConnection con = null;
	                
	                try {
	                	// The tracking number is the last path segment as stored, with no
	                	// encoding.
	                	URL url = new URL("http://www.fleetdata.example/api/tracking/" + myvehicleInfo.getTrackNum());
	                	
	                	con = (HttpURLConnection)url.openConnection();
	                    InputStream in = con.getInputStream();
	                    
	                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	                    
	                    for (String line; (line = reader.readLine()) != null;) {
	                        response.append(line);
	                    }
	                    
	                    if(reader != null) {
	                        try {
	                            reader.close();
	                        } catch (IOException e) {
	                            e.printStackTrace();
	                        }
	                    }
	                } catch(Exception e){
	                	e.printStackTrace();
	                	Message myMessage = new Message();
	                	myMessage.obj = e.getMessage();
	                	myMessage.arg1=-1;
	                	handler.sendMessage(myMessage);
	                	return;
	                }
	                finally { if (con != null) con.disconnect(); }
	                
	                try{
	                	JSONObject jsonObj = new JSONObject(response.toString());
	                	// The reply must hold a "trackstatus" array. If it is missing or not an
	                	// array, getJSONArray throws, and the error path reports it.
	                	JSONArray jarray = jsonObj.getJSONArray("trackstatus");
	                	
	                	ArrayList<String> dataList = new ArrayList<String>();	                	
	                	
	                	// Each entry appends its 13 values in this fixed order. The table shows
	                	// them without labels, so their position alone tells them apart.
	                	for(int i=0; i<jarray.length(); i++){
	                		JSONObject obj = jarray.getJSONObject(i);
	                		dataList.add(obj.getString("origin"));
	                    	dataList.add(obj.getString("origintime"));
	                    	dataList.add(obj.getString("distcovered"));
	                    	dataList.add(obj.getString("destination"));
	                    	dataList.add(obj.getString("consignee"));
	                    	dataList.add(obj.getString("distleft"));
	                    	dataList.add(obj.getString("status"));
	                    	dataList.add(obj.getString("etoa"));
	                    	dataList.add(obj.getString("delay"));
	                    	dataList.add(obj.getString("forwarder"));
	                    	dataList.add(obj.getString("vehicle"));
	                    	dataList.add(obj.getString("lastSeen"));
	                    	// Only the text before the first comma is kept. For example, "North
	                    	// Gate, Depot 4" becomes "North Gate", and a value without a comma is
	                    	// kept whole.
	                    	dataList.add(obj.getString("lastloc").split(",")[0]);
	                	}
	                	
	                	// An empty array yields an empty list. The handler then adds no rows but
	                	// still hides the progress indicator.
	                	Message myMessage = new Message();
						myMessage.obj = dataList;
						myMessage.arg1 = 2;
				        handler.sendMessage(myMessage);
	                	
	                }catch(JSONException e){
	                	e.printStackTrace();
	                	Message myMessage = new Message();
	                	myMessage.obj = e.getMessage();
						myMessage.arg1=-1;
				        handler.sendMessage(myMessage);
	                }
	        	}
	        };
	        
	        getTrackingThread.start();
    }
    
    /**
     * Builds one table row from a string: a text cell at size 20 (scaled pixels for setTextSize
     * with a float) and, as a second cell, a black view 5 pixels tall.
     */
    private TableRow addRow(String s) {
        TableRow tr = new TableRow(this);
        tr.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

        TableRow.LayoutParams tlparams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        
        TextView textView = new TextView(this);
        textView.setTextSize(20);
        textView.setLayoutParams(tlparams);
        textView.setText(s);
        tr.addView(textView);
        // separator line
        View v = new View(this);
        // The height 5 is in raw pixels, because layout params take pixel sizes.
        v.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 5));
        v.setBackgroundColor(Color.BLACK);
        tr.addView(v);
        return tr;
    }
    
    /**
     * Runs on the handler's thread after arg1 1, copying the fetched fields into the views
     * declared in vehicle_detail. The vehicle name comes from the stored vehicle rather than the
     * reply.
     */
    private void SetAllFields(){
    	
    	TextView textVehicleName = (TextView)findViewById(R.id.textVehicleName);
    	textVehicleName.setText(myvehicleInfo.getVehicleName());
    	
    	TextView textDate = (TextView)findViewById(R.id.textDate);
    	textDate.setText(lblDateText);
    	
    	TextView textCoordinates = (TextView)findViewById(R.id.textCoordinates);
    	// Joins the two coordinates with a comma, with no space. For example, "12.5" and "77.1"
    	// give "12.5,77.1".
    	textCoordinates.setText(new StringBuilder(String.valueOf(Latitude)).append(",").append(Longitude).toString());
    	
    	TextView textDriver = (TextView)findViewById(R.id.textDriver);
    	textDriver.setText(lblDriverText);
    	
    	TextView textMobile = (TextView)findViewById(R.id.textMobile);
    	textMobile.setText(lblMobileText);
    	
    	TextView textSpeed = (TextView)findViewById(R.id.textSpeed);
    	textSpeed.setText(txtSpeedText);
    	
		// Each custom sensor block sets a caption, a value and a row background from that sensor's
		// color name. The nine blocks (21, 22, 31, 16, then 11 to 15) do not depend on each
		// other's order.
		TextView textCustsen21 = (TextView)findViewById(R.id.textCustsen21);
		textCustsen21.setText(custsen21Text);
		
		TextView textCustsen21Value = (TextView)findViewById(R.id.textCustsen21Value);
		textCustsen21Value.setText(txtcustsen21Text);
		
		TableRow tableRowCustsen21 = (TableRow)findViewById(R.id.tableRowCustsen21);
		// The value named ForeColor is applied as the row's background, not as text color. Unknown
		// names clear it through getColorValue's zero.
		tableRowCustsen21.setBackgroundColor(getColorValue(txtcustsen21ForeColor));
		
		TextView textcustsen22 = (TextView)findViewById(R.id.textcustsen22);
		textcustsen22.setText(custsen22Text);
		
		TextView textcustsen22Value = (TextView)findViewById(R.id.textcustsen22Value);
		textcustsen22Value.setText(txtcustsen22Text);
		
		TableRow tableRowcustsen22 = (TableRow)findViewById(R.id.tableRowcustsen22);
		tableRowcustsen22.setBackgroundColor(getColorValue(txtcustsen22ForeColor));		
		
		TextView textcustsen31 = (TextView)findViewById(R.id.textcustsen31);
		textcustsen31.setText(custsen31Text);
		
		TextView textcustsen31Value = (TextView)findViewById(R.id.textcustsen31Value);
		textcustsen31Value.setText(txtcustsen31Text);
		
		TableRow tableRowcustsen31 = (TableRow)findViewById(R.id.tableRowcustsen31);
		tableRowcustsen31.setBackgroundColor(getColorValue(txtcustsen31ForeColor));		
		
		TextView textcustsen16 = (TextView)findViewById(R.id.textcustsen16);
		textcustsen16.setText(custsen16Text);
		
		TextView textcustsen16Value = (TextView)findViewById(R.id.textcustsen16Value);
		textcustsen16Value.setText(txtcustsen16Text);
		
		TableRow tableRowcustsen16 = (TableRow)findViewById(R.id.tableRowcustsen16);
		tableRowcustsen16.setBackgroundColor(getColorValue(txtcustsen16ForeColor));		
		
		TextView textcustsen11 = (TextView)findViewById(R.id.textcustsen11);
		textcustsen11.setText(custsen11Text);
		
		TextView textcustsen11Value = (TextView)findViewById(R.id.textcustsen11Value);
		textcustsen11Value.setText(txtcustsen11Text);
		
		TableRow tableRowcustsen11 = (TableRow)findViewById(R.id.tableRowcustsen11);
		tableRowcustsen11.setBackgroundColor(getColorValue(txtcustsen11ForeColor));		
		
		TextView textcustsen12 = (TextView)findViewById(R.id.textcustsen12);
		textcustsen12.setText(custsen12Text);
		
		TextView textcustsen12Value = (TextView)findViewById(R.id.textcustsen12Value);
		textcustsen12Value.setText(txtcustsen12Text);
		
		TableRow tableRowcustsen12 = (TableRow)findViewById(R.id.tableRowcustsen12);
		tableRowcustsen12.setBackgroundColor(getColorValue(txtcustsen12ForeColor));		
		
		TextView textcustsen13 = (TextView)findViewById(R.id.textcustsen13);
		textcustsen13.setText(custsen13Text);
		
		TextView textcustsen13Value = (TextView)findViewById(R.id.textcustsen13Value);
		textcustsen13Value.setText(txtcustsen13Text);
		
		TableRow tableRowcustsen13 = (TableRow)findViewById(R.id.tableRowcustsen13);
		tableRowcustsen13.setBackgroundColor(getColorValue(txtcustsen13ForeColor));		
		
		TextView textcustsen14 = (TextView)findViewById(R.id.textcustsen14);
		textcustsen14.setText(custsen14Text);
		
		TextView textcustsen14Value = (TextView)findViewById(R.id.textcustsen14Value);
		textcustsen14Value.setText(txtcustsen14Text);
		
		TableRow tableRowcustsen14 = (TableRow)findViewById(R.id.tableRowcustsen14);
		tableRowcustsen14.setBackgroundColor(getColorValue(txtcustsen14ForeColor));		
		
		TextView textcustsen15 = (TextView)findViewById(R.id.textcustsen15);
		textcustsen15.setText(custsen15Text);
		
		TextView textcustsen15Value = (TextView)findViewById(R.id.textcustsen15Value);
		textcustsen15Value.setText(txtcustsen15Text);
		
		TableRow tableRowcustsen15 = (TableRow)findViewById(R.id.tableRowcustsen15);
		tableRowcustsen15.setBackgroundColor(getColorValue(txtcustsen15ForeColor));				

    }
}
