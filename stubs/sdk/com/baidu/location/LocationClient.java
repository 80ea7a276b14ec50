// Stand-in for the Baidu location SDK, written for this project. It draws nothing and reports a position from a setting.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * start() (when not started) and requestLocation() (when started) each post one fix to the main
 * looper, which reaches the listeners registered at that time if the client is still started.
 * The position is read from the system property "oao8.location" as "latitude,longitude".
 */
public class LocationClient {

	static final String PROPERTY = "oao8.location";
	static final double DEFAULT_LATITUDE = 39.915;
	static final double DEFAULT_LONGITUDE = 116.404;
	static final float RADIUS = 30f;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		postFix();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for one more fix; 0 if one was posted, 1 if the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		postFix();
		return 0;
	}

	private void postFix() {
		handler.post(new Runnable() {
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = currentLocation();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	static BDLocation currentLocation() {
		double lat = DEFAULT_LATITUDE;
		double lng = DEFAULT_LONGITUDE;
		String value = System.getProperty(PROPERTY);
		if (value != null) {
			String[] parts = value.split(",");
			if (parts.length == 2) {
				try {
					double a = Double.parseDouble(parts[0].trim());
					double b = Double.parseDouble(parts[1].trim());
					lat = a;
					lng = b;
				} catch (NumberFormatException e) {
					// keep the default
				}
			}
		}
		return new BDLocation(lat, lng, RADIUS);
	}
}
