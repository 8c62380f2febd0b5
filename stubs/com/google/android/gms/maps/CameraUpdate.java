// Stand-in for Google Play services Maps v2 (com.google.android.gms.maps.CameraUpdate): the
// library is not served on Maven Central. A camera move to a target and zoom, applied by
// GoogleMap.moveCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
