// Stand-in for Google Play services Maps v2 (com.google.android.gms.maps.GoogleMap): the library
// is not served on Maven Central. Nothing is drawn; markers, map type, camera and listeners are
// kept. getMarkers(), getMarkerOptions(Marker), getInfoWindow() and performInfoWindowClick(Marker)
// are the stand-in's own: a test reads the markers, their icons and the window, and taps it.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();
	private View infoWindow;
	private int mapType = MAP_TYPE_NORMAL;
	private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private Marker shownMarker;
	private boolean rendering;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, "m" + markers.size(), options.getPosition());
		markers.add(marker);
		markerOptions.add(options);
		return marker;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = CameraPosition.fromLatLngZoom(update.target, update.zoom);
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	/**
	 * Called by Marker.showInfoWindow: one window at a time, built by the adapter (getInfoWindow,
	 * then getInfoContents when that gives null). A refresh asked for while the window is being
	 * built is that same build.
	 */
	public void showInfoWindow(Marker marker) {
		if (shownMarker != null && shownMarker != marker) {
			shownMarker.hideInfoWindow();
		}
		shownMarker = marker;
		if (rendering || infoWindowAdapter == null) {
			return;
		}
		rendering = true;
		try {
			infoWindow = infoWindowAdapter.getInfoWindow(marker);
			if (infoWindow == null) {
				infoWindow = infoWindowAdapter.getInfoContents(marker);
			}
		} finally {
			rendering = false;
		}
	}

	/** Stand-in only: the markers in the order they were added. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	/** Stand-in only: the options a marker was added with (its icon). */
	public MarkerOptions getMarkerOptions(Marker marker) {
		return markerOptions.get(markers.indexOf(marker));
	}

	/** Stand-in only: the info window the adapter built last. */
	public View getInfoWindow() {
		return infoWindow;
	}

	/** Stand-in only: a tap on the marker, which opens its info window, then on the window. */
	public void performInfoWindowClick(Marker marker) {
		if (!marker.isInfoWindowShown()) {
			marker.showInfoWindow();
		}
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}
}
