// Stand-in for the Google Maps library, used only to let the app run under Robolectric here.
// It draws nothing: it keeps what the app hands it so that a run can read what the map would show.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	/** What isGooglePlayServicesAvailable answers: 0 (success) unless a test sets another code. */
	public static int status = 0;

	/** status; when it is not 0, SupportMapFragment.getMap() gives null, as the library does. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return status;
	}
}
