// Stand-in for the Google Maps library, used only to let the app run under Robolectric here.
// It draws nothing: it keeps what the app hands it so that a run can read what the map would show.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

	private final LatLng target;
	private final Float zoom;

	/** zoom is null when the update keeps the map's current zoom. */
	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public LatLng getTarget() {
		return target;
	}

	public Float getZoom() {
		return zoom;
	}
}
