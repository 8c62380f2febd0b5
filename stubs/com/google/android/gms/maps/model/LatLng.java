// Stand-in for Google Play services Maps v2 (com.google.android.gms.maps.model.LatLng): the
// library is not served on Maven Central. Latitude is clamped to [-90, 90] and longitude wrapped
// to [-180, 180), as the real class does.
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
		this.longitude = (-180.0 <= longitude && longitude < 180.0) ? longitude : ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
