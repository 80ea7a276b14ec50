// Stand-in for the Baidu map SDK, written for this project. It draws nothing; it only keeps what it is given.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the markers, info window, map status, location data and listeners it is given.
 * Tests read them with the getters and fire the listeners with clickMarker / clickInfoWindow.
 */
public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private InfoWindow infoWindow;
	private MapStatusUpdate mapStatus;
	private MyLocationData myLocationData;
	private MyLocationConfiguration myLocationConfiguration;
	private boolean myLocationEnabled;
	private OnMarkerClickListener markerClickListener;

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/** Spelt as the app calls it. */
	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** Adds a marker; only MarkerOptions are supported. */
	public Marker addOverlay(OverlayOptions options) {
		if (!(options instanceof MarkerOptions)) {
			throw new IllegalArgumentException("only MarkerOptions are supported");
		}
		Marker marker = new Marker((MarkerOptions) options);
		markers.add(marker);
		return marker;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	// ---- for tests ----

	/** The markers added so far, in order. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	/** The info window now shown, or null. */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/** The last update given to animateMapStatus, or null. */
	public MapStatusUpdate getMapStatus() {
		return mapStatus;
	}

	public MyLocationData getMyLocationData() {
		return myLocationData;
	}

	public MyLocationConfiguration getMyLocationConfiguration() {
		return myLocationConfiguration;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** Fires the marker click listener as a tap would; false if no listener is set. */
	public boolean clickMarker(Marker marker) {
		OnMarkerClickListener l = markerClickListener;
		return l != null && l.onMarkerClick(marker);
	}

	/** Fires the shown info window's click listener; false if no window or listener. */
	public boolean clickInfoWindow() {
		InfoWindow w = infoWindow;
		if (w == null || w.listener == null) {
			return false;
		}
		w.listener.onInfoWindowClick();
		return true;
	}
}
