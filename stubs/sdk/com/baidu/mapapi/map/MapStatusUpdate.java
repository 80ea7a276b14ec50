// Stand-in for the Baidu map SDK, written for this project. It draws nothing; it only keeps what it is given.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A request to move the map; here only to a new centre. */
public class MapStatusUpdate {

	private final LatLng target;

	MapStatusUpdate(LatLng target) {
		this.target = target;
	}

	/** The new centre of the map. */
	public LatLng getTarget() {
		return target;
	}
}
