// Stand-in for Google Play services Maps v2 (com.google.android.gms.maps.model.BitmapDescriptor):
// the library is not served on Maven Central. Nothing is drawn: the descriptor only keeps the
// hue of the default marker it stands for.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}

	/** Stand-in only: the hue of a default marker. */
	public float getHue() {
		return hue;
	}
}
