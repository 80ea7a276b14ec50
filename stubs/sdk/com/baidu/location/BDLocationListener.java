// Stand-in for the Baidu location SDK, written for this project. It draws nothing and reports a position from a setting.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
