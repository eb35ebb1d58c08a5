/*
 * Creating an instance starts accelerometer updates at game rate; each reading is turned into
 * multiples of gravity and, if it counts as a shake, reported to the listener.
 */
package com.landeza.sdk.toolbar;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇检测：加速度超过2.5倍重力算一次摇动，1秒内只算一次
 */
public class SensorManagerHelper implements SensorEventListener {

	private static final float SHAKE_G = 2.5f;
	private static final long INTERVAL = 1000;

	private OnShakeListener onShakeListener;
	private long lastShakeTime;

	public SensorManagerHelper(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		// E.g. values (20, 15, 10) give √725 ≈ 26.9 m/s², about 2.75 g, which is a shake; a device
		// at rest reads about 1 g.
		double g = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) / SensorManager.GRAVITY_EARTH;
		long now = SystemClock.elapsedRealtime();
		// lastShakeTime 0 means no shake yet, so the first strong reading passes; elapsedRealtime
		// is unaffected by clock changes.
		if (g <= SHAKE_G || (lastShakeTime != 0 && now - lastShakeTime < INTERVAL)) {
			return;
		}
		lastShakeTime = now;
		if (onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
