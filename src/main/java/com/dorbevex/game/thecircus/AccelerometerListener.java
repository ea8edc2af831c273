/*
 * Passes the second accelerometer value, values[1], to GameSurfaceView.onTilt on every sensor
 * event; accuracy changes are ignored.
 */
package com.dorbevex.game.thecircus;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class AccelerometerListener implements SensorEventListener {

	private GameSurfaceView view;

	AccelerometerListener(final GameSurfaceView view) {
		this.view = view;
	}

	public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
	}

	public final void onSensorChanged(final SensorEvent event) {
		//tilt along the device's y axis
		float vec = event.values[1];
		// The raw reading is handed on as is, with no filtering or scaling.
		view.onTilt(vec);
	}
}
