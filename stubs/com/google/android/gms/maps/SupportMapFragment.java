// Stand-in for Google Play services Maps v2 (com.google.android.gms.maps.SupportMapFragment): the
// library is not served on Maven Central. The map is a plain View; its GoogleMap keeps the state
// (markers, map type, camera, listeners) so the app's code runs and its listeners fire.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	/** The map of this fragment, one for its whole life. */
	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}
}
