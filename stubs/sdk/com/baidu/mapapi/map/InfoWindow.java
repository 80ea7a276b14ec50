// Stand-in for the Baidu map SDK, written for this project. It draws nothing; it only keeps what it is given.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	private final BitmapDescriptor bitmapDescriptor;
	private final LatLng position;
	private final int yOffset;
	final OnInfoWindowClickListener listener;

	public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset,
			OnInfoWindowClickListener listener) {
		this.bitmapDescriptor = bitmapDescriptor;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = listener;
	}

	/** The picture shown; for fromView its getView() is the inflated layout. */
	public BitmapDescriptor getBitmapDescriptor() {
		return bitmapDescriptor;
	}

	public LatLng getPosition() {
		return position;
	}

	public int getYOffset() {
		return yOffset;
	}
}
