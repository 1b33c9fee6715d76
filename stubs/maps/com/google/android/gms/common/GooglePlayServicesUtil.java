// Stand-in for the Google Maps library, used only to let the app run under Robolectric here.
// It draws nothing: it keeps what the app hands it so that a run can read what the map would show.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	/** Always 0 (success): the stand-in map is always there. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return 0;
	}
}
