// Stand-in for the Google Maps library, used only to let the app run under Robolectric here.
// It draws nothing: it keeps what the app hands it so that a run can read what the map would show.
package com.google.android.gms.maps.model;

public class LatLngBounds {

	/** The app only calls include; it never builds the bounds, so nothing is kept. */
	public static class Builder {

		public Builder include(LatLng point) {
			return this;
		}
	}
}
