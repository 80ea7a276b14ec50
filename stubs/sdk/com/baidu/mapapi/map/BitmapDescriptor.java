// Stand-in for the Baidu map SDK, written for this project. It draws nothing; it only keeps what it is given.
package com.baidu.mapapi.map;

import android.view.View;

/** Remembers where the picture came from: a drawable resource id or a view. */
public class BitmapDescriptor {

	private final int resourceId;
	private final View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	/** The drawable id given to fromResource, or 0. */
	public int getResourceId() {
		return resourceId;
	}

	/** The view given to fromView, or null. */
	public View getView() {
		return view;
	}
}
