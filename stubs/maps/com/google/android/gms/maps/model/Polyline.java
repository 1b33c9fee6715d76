// Stand-in for the Google Maps library, used only to let the app run under Robolectric here.
// It draws nothing: it keeps what the app hands it so that a run can read what the map would show.
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline {

	private final PolylineOptions options;

	/** Made by GoogleMap.addPolyline. */
	public Polyline(PolylineOptions options) {
		this.options = options;
	}

	public List<LatLng> getPoints() {
		return options.getPoints();
	}

	public float getWidth() {
		return options.getWidth();
	}

	public int getColor() {
		return options.getColor();
	}

	public boolean isGeodesic() {
		return options.isGeodesic();
	}
}
