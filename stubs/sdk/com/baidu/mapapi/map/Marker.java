// Stand-in for the Baidu map SDK, written for this project. It draws nothing; it only keeps what it is given.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A marker added to a BaiduMap; holds what its MarkerOptions gave. */
public class Marker {

	private LatLng position;
	private final BitmapDescriptor icon;
	private final int zIndex;
	private final boolean draggable;

	Marker(MarkerOptions options) {
		this.position = options.position;
		this.icon = options.icon;
		this.zIndex = options.zIndex;
		this.draggable = options.draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public int getZIndex() {
		return zIndex;
	}

	public boolean isDraggable() {
		return draggable;
	}
}
