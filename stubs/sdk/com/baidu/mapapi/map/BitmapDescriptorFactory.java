// Stand-in for the Baidu map SDK, written for this project. It draws nothing; it only keeps what it is given.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null);
	}

	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor(0, view);
	}
}
