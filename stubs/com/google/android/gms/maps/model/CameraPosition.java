// Stand-in for Google Play services Maps v2 (com.google.android.gms.maps.model.CameraPosition):
// the library is not served on Maven Central. Where the camera looks, as GoogleMap keeps it.
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	private CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
		return new CameraPosition(target, zoom);
	}
}
