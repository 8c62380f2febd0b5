// Stand-in for Google Play services Maps v2 (com.google.android.gms.maps.model.Marker): the
// library is not served on Maven Central. Made by GoogleMap.addMarker; showInfoWindow has the
// map build the window through its InfoWindowAdapter.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private final String id;
	private final LatLng position;
	private boolean infoWindowShown;

	public Marker(GoogleMap map, String id, LatLng position) {
		this.map = map;
		this.id = id;
		this.position = position;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}
}
