// Stand-in for the Baidu map SDK, written for this project. It draws nothing; it only keeps what it is given.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private SDKInitializer() {
	}

	/** Nothing to set up. */
	public static void initialize(Context context) {
	}
}
