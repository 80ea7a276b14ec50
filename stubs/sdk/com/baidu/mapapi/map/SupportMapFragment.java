// Stand-in for the Baidu map SDK, written for this project. It draws nothing; it only keeps what it is given.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A support fragment whose view is one MapView. */
public class SupportMapFragment extends Fragment {

	private MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MapView(getActivity());
		return mapView;
	}

	/** The MapView, or null before the fragment's view is made. */
	public MapView getMapView() {
		return mapView;
	}
}
