package com.myapp.youxin.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 摇一摇检测(加速度传感器).检测到一次摇动后自动停止,由调用者再次start
 */
public class ShakeDetector implements SensorEventListener {
	// 超过两倍重力加速度算一次摇动
	private static final float SHAKE_THRESHOLD = 2.0F;
	private SensorManager sensorManager;
	private List<OnShakeListener> listeners = new ArrayList<OnShakeListener>();

	public interface OnShakeListener {
		public void onShake();
	}

	public ShakeDetector(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void registerOnShakeListener(OnShakeListener listener) {
		listeners.add(listener);
	}

	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer nothing is registered and no shake is ever reported.
		if (sensor != null)
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Total acceleration in units of g. A device lying still reads about 1, so a threshold of
		// 2.0 needs about 19.6 m/s².
		double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (g > SHAKE_THRESHOLD) {
			// Unregisters before notifying, so more readings over the threshold do not fire again
			// until start is called.
			stop();
			for (OnShakeListener listener : listeners)
				listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
