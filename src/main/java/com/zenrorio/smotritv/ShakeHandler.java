/*
 * Listens to the accelerometer between resume and pause and calls the listener when the total
 * acceleration passes a threshold, at most once per pause interval.
 */
package com.zenrorio.smotritv;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

// Tells its listener when the phone is shaken, from the accelerometer.
public class ShakeHandler implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	private static final float SHAKE_THRESHOLD = 2.7f; // in g
	private static final long SHAKE_PAUSE_MS = 1000;

	private final SensorManager _sensorManager;
	private OnShakeListener _listener;
	private long _lastShake;

	public ShakeHandler(Context context) {
		_sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		_listener = listener;
	}

	// false when the device has no accelerometer
	public boolean resume() {
		Sensor accelerometer = _sensorManager == null ? null : _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		return accelerometer != null && _sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
	}

	public void pause() {
		if (_sensorManager != null) {
			_sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Each axis is in units of gravity; the magnitude is about 1 at rest, so only a jolt above
		// 2.7 g counts.
		float gx = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gy = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gz = event.values[2] / SensorManager.GRAVITY_EARTH;
		double g = Math.sqrt(gx * gx + gy * gy + gz * gz);
		long now = System.currentTimeMillis();
		// _lastShake starts at 0, so the first shake fires; another within 1000 ms of the last one
		// is ignored, even when no listener is set.
		if (g > SHAKE_THRESHOLD && now - _lastShake > SHAKE_PAUSE_MS) {
			_lastShake = now;
			if (_listener != null) {
				_listener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
