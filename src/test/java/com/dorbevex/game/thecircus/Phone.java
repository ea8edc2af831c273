package com.dorbevex.game.thecircus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The phone's part for GameActivity under Robolectric: an accelerometer, media info for the raw
 * sounds, a surface that draws into a bitmap, and touch, tilt, keys, time and the activity's
 * pause and resume. It calls only what a phone would call; the game runs on its own threads.
 */
final class Phone {

	static final int WIDTH = 800;
	static final int HEIGHT = 480;

	/** Gives each SurfaceView a holder that draws into a bitmap. */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		final Screen screen = new Screen();

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return screen;
		}
	}

	/** Draws into one bitmap and copies each posted frame to another, the one that is shown. */
	static final class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
		private final Bitmap drawn = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		final Bitmap shown = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

		@Override
		public Canvas lockCanvas() {
			return new Canvas(drawn);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (shown) {
				new Canvas(shown).drawBitmap(drawn, 0, 0, null);
			}
		}
	}

	final ActivityController<GameActivity> controller;
	final GameActivity activity;
	final GameSurfaceView view;
	final Screen screen;
	private final SensorManager sensors;
	private final Sensor accelerometer;
	private final int width;
	private final int height;

	Phone() {
		this(WIDTH, HEIGHT);
	}

	/** A phone whose surface has this size; frames are kept at 800 x 480. */
	Phone(int width, int height) {
		this.width = width;
		this.height = height;
		controller = Robolectric.buildActivity(GameActivity.class);
		activity = controller.get();
		sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// No track reaches its end, as the game listens for none: at each wrap of a looping track
		// ShadowMediaPlayer schedules the next end twice, so its events would double every loop.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
		controller.setup();
		view = activity.gameView;
		screen = ((Surface) Shadow.extract(view)).screen;
		surfaceChanged();
	}

	private void surfaceChanged() {
		for (SurfaceHolder.Callback callback : screen.getCallbacks()) {
			callback.surfaceChanged(screen, PixelFormat.RGBA_8888, width, height);
		}
	}

	/** A touch down and up at that pixel, through the activity's window. */
	void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** An accelerometer reading with this y value: negative tilts back, positive forward. */
	void tilt(float y) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0, y, 9.8f})
				.setTimestamp(System.nanoTime()).build());
	}

	void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** The activity leaves: paused, then its surface is destroyed. */
	void pause() {
		controller.pause();
		for (SurfaceHolder.Callback callback : screen.getCallbacks()) {
			callback.surfaceDestroyed(screen);
		}
	}

	/** The activity comes back with a new surface. */
	void resume() {
		controller.resume();
		surfaceChanged();
		idle();
	}

	/** Lets that much real time pass while the main looper runs. */
	void waitMs(long ms) {
		waitFor(() -> false, ms);
	}

	/** Runs the main looper until the condition holds; false if it did not within the time. */
	boolean waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		return true;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	boolean adShown() {
		return activity.adView.getVisibility() == android.view.View.VISIBLE;
	}

	/** A copy of the frame last shown. */
	Bitmap frame() {
		synchronized (screen.shown) {
			return screen.shown.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	void shot(File file) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			frame().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
