/*
 * Keeps app-wide state in static fields so any screen can reach it: the current MainActivity,
 * AxesActivity, Messages and VehicleListActivity instances, a visibility flag, one
 * MessagingService, and the last vehicle, event and kilometre summary data handed over. Login and
 * account values are not cached. Each of their getters reads the shared preferences from
 * Utility.GetSharedPreferences on every call and parses the stored string. Numeric getters expect
 * the key to hold digits. Object fields stay null until their setters run.
 */
package com.talvenix.generaltracking.Common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.talvenix.generaltracking.AxesActivity;
import com.talvenix.generaltracking.MainActivity;
import com.talvenix.generaltracking.Messages;
import com.talvenix.generaltracking.MessagingService;
import com.talvenix.generaltracking.VehicleListActivity;

import java.util.ArrayList;

public class AxesTrackApplication extends Application {

	/**
	 * Reflects only the most recent call: true after activityResumed, false after activityPaused,
	 * and false before either has run.
	 */
	private static boolean activityVisible;
	private static MainActivity mainWindowInstance;
	private static AxesActivity axesActivityInstance;
	private static Messages axesMessagesInstance;
	private static boolean isLoggedIn;
	private static int currentUserId;
	private static MessagingService _service;
	public static boolean isActivityVisible() {
	        return activityVisible;
	    }

	    public static void activityResumed() {
	        activityVisible = true;
	    }

	    public static void activityPaused() {
	        activityVisible = false;
	    }
	    
	public static MainActivity getMainWindow() {
		return mainWindowInstance;
	}
	
	public static void setMainWindow(MainActivity window) {
		mainWindowInstance = window;
	}
	
	public static int getCurrentUserId(Context context) {
			// Re-reads the "UserId" preference on each call and overwrites the field, so a value
			// stored by setCurrentUserId does not survive. A missing key yields "" and
			// Integer.parseInt then throws NumberFormatException.
			currentUserId = Integer.parseInt(Utility.GetSharedPreferences(context).getString("UserId","").toString());
		return currentUserId;
	}
	
	public static void setCurrentUserId(int userId) {
		currentUserId = userId;
	}

	public static MessagingService get_service() {
		return _service;
	}

	public static void set_service(MessagingService _service) {
		// Only the first non-null service is kept; later calls leave the stored one unchanged.
		if(AxesTrackApplication._service == null)
			AxesTrackApplication._service = _service;
	}
	
	public static AxesActivity getAxesActivity() {
		return axesActivityInstance;
	}
	
	public static void setAxesActivity(AxesActivity window) {
		axesActivityInstance = window;
	}
	
	public static Messages getMessagesActivity() {
		return axesMessagesInstance;
	}
	
	public static void setMessagesActivity(Messages window) {
		axesMessagesInstance = window;
	}
	
	public static boolean isLoggedIn(Context c) {
		try
		{
			// parseBoolean yields true only for "true" in any letter case, so a missing key ("")
			// reads as logged out. If getString throws, for instance when the key holds a
			// non-string value, the catch treats the user as logged in.
			isLoggedIn = Boolean.parseBoolean(Utility.GetSharedPreferences(c).getString("isLoggedIn","").toString());
		}
		catch(Exception e)
		{
			isLoggedIn = true;
		}
		return isLoggedIn;
	}
	
	public static String getRegistrationId(Context context) {
		String registrationId = Utility.GetSharedPreferences(context).getString("registrationId", "");
		return registrationId;
	}
	
	public static void setRegistrationId(String registrationId, Context c) {
		SharedPreferences settings = Utility.GetSharedPreferences(c);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("registrationId", registrationId);
		// commit writes to storage synchronously before returning.
		editor.commit();
	}

	public static int getWebUserId(Context context) {
		// As with getCurrentUserId, an absent key gives "" and parseInt throws; the same holds for
		// webCompanyId below.
		int webUserId = Integer.parseInt(Utility.GetSharedPreferences(context).getString("webUserId","").toString());
		return webUserId;
	}	
	
	public static int getWebCompanyId(Context context) {
		int webCompanyId = Integer.parseInt(Utility.GetSharedPreferences(context).getString("webCompanyId","").toString());
		return webCompanyId;
	}		
	
	public static String getUserType(Context context) {
		String userType = Utility.GetSharedPreferences(context).getString("userType","").toString();
		return userType;
	}	
	
	private static VehicleInfo myvehicleInfo;
	public static void setVehicleInfo(VehicleInfo myvehicleInfo) {
		AxesTrackApplication.myvehicleInfo = myvehicleInfo;
	}
	
	public static VehicleInfo getVehicleInfo() {
		return myvehicleInfo;
	}
	
	private static ArrayList<KmsSummary> kmsSummaryList;
	public static void setKmsSummaryList(ArrayList<KmsSummary> kmsSummaryList) {
		AxesTrackApplication.kmsSummaryList = kmsSummaryList;
	}
	
	public static ArrayList<KmsSummary> getKmsSummaryList() {
		return kmsSummaryList;
	}
	
	private static EventInfo myEventInfo;
	public static void setEventInfo(EventInfo myEventInfo) {
		AxesTrackApplication.myEventInfo = myEventInfo;
	}
	
	public static EventInfo getEventInfo() {
		return myEventInfo;
	}
	
	private static VehicleListActivity vehicleActivity;
	public static void setVehicleListWindow(VehicleListActivity vehicleListActivity) {
		vehicleActivity = vehicleListActivity;
	}
	
	public static VehicleListActivity getVehicleListWindow() {
		return vehicleActivity;
	}
	
	public static String getUserName(Context context) {
		String userName = Utility.GetSharedPreferences(context).getString("UserName","").toString();
		return userName;
	}
	
	public static String getPassword(Context context) {
		String password = Utility.GetSharedPreferences(context).getString("Password","").toString();
		return password;
	}		
	
	public static String GetDeviceId(Context context){
		// Starts as "" so that value is returned when the service lookup or getDeviceId throws,
		// such as a SecurityException without phone-state permission. getDeviceId itself may still
		// return null.
		String imeistring = "";
		try{
		TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		imeistring = telephonyManager.getDeviceId();
		}
		catch(Exception ex){			
		}
		
		return imeistring;
	}
	
	private static ArrayList<VehicleInfo> myVehicleList;
	public static void SetVehicleList(ArrayList<VehicleInfo> vehicleList){
		myVehicleList = vehicleList; 
	}
	
	public static ArrayList<VehicleInfo> GetVehicleList(){
		// Created lazily so callers never get null. The same list instance is handed out until
		// SetVehicleList replaces it, so a change made by one caller is seen by all of them.
		if(myVehicleList== null)
			myVehicleList = new ArrayList<VehicleInfo>();
		return myVehicleList; 
	}
}
