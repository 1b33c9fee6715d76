/*
 * Static constants shared across the app: compile-time flags, role key strings, a display name, a
 * GCM sender id string and the app icon resource.
 */
package com.talvenix.generaltracking.Common;

import android.os.SystemClock;

import com.talvenix.generaltracking.R;

public class Constants {	
	public static final boolean EnableGeneralTrackingApp = true;
	public static final boolean EnableDownloadButton = false;
	public static final String ApplicationAlertName = "Basic Tracking";
	public static final String ViewonMap = "UserRole_ViewonMap";
	public static final String RouteMapper = "UserRole_RouteMapper";
	public static final String Reports = "UserRole_Reports";
	public static final String InfoButton = "UserRole_InfoButton";
	public static final String KmsSummary = "UserRole_KmsSummary";
	public static final String AlertList = "UserRole_AlertList";
	public static final String Locking = "UserRole_Locking";
	public static final String Sender_Id = "YOUR_GCM_SENDER_ID";
	public static final int ApplicationIcon = R.drawable.appicon;
	
	/**
	 * Evaluated once when the class loads, so it is that moment's elapsedRealtime plus 30000 ms,
	 * not 30 seconds after each later use.
	 */
	public static final long ALARM_TRIGGER_AT_TIME = SystemClock.elapsedRealtime() + 30 * 1000;
}
