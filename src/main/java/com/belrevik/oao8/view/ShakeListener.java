/*
 * Detects shakes from the accelerometer. The constructor registers at game rate; each event is
 * compared with the last sampled reading, and a change that is fast enough calls the registered
 * OnShakeListener. stop unregisters and start registers again. On a device without an
 * accelerometer nothing is registered, so no callback ever fires.
 */
package com.belrevik.oao8.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 监听加速度传感器，摇动时通知；创建即开始监听
 */
public class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	// 两次取样间的速度阈值与最短间隔
	private static final int SPEED_THRESHOLD = 3000;
	/**
	 * Units are milliseconds for the interval and a scaled distance per millisecond for the speed.
	 */
	private static final int UPDATE_INTERVAL = 70;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	/**
	 * This starts at 0, so the first event's interval spans all of epoch time and its speed is
	 * near zero; that event only records the baseline.
	 */
	private long lastUpdateTime;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		long interval = now - lastUpdateTime;
		// Events closer than 70 ms to the last sample are dropped without moving the baseline, so
		// the next interval is measured from the older sample.
		if (interval < UPDATE_INTERVAL) {
			return;
		}
		lastUpdateTime = now;
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		// The distance between readings is divided by the milliseconds and multiplied by 10000. A
		// change of 1.5 on each axis (distance about 2.6) over 80 ms gives about 325, far below
		// 3000; reaching 3000 in 80 ms needs a distance of 24.
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
		if (speed >= SPEED_THRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
