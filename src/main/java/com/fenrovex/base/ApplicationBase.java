package com.fenrovex.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.WindowManager;

/**
 * This instance lives for the duration of the process and is ideally
 * the place to initialize the application.
 */
public class ApplicationBase extends Application {

	/**
	 * Settings key of the debug console, set on the settings screen.
	 */
	public static final String SETTING_CONSOLE = "console";

	private static ApplicationBase instance_;
	private static Activity currentActivity_;
	private static boolean inBackground_ = true;
	private static Handler handler_;
	
	@Override
	public void onCreate() {
		// Android requires the superclass onCreate to be called before any setup here.
		super.onCreate();

		instance_ = this;
		handler_ = new Handler(Looper.getMainLooper());
	}

	public static Context getAppContext() {
		return instance_;
	}

	public static Resources getAppResources() {
		return instance_.getResources();
	}

	public static Activity getCurrentActivity() {
		return currentActivity_;
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity_ = activity;
	}

	public static boolean isInBackground() {
		return inBackground_;
	}

	public static void setInBackground(boolean inBackground) {
		inBackground_ = inBackground;
	}

	/**
	 * Runs at once on the main thread, otherwise posts to it.
	 */
	public static void runOnUiThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			handler_.post(runnable);
		}
	}

	public static void post(Runnable runnable) {
		handler_.post(runnable);
	}

	public static void postDelayed(Runnable runnable, long delayMs) {
		handler_.postDelayed(runnable, delayMs);
	}

	public static void removeCallbacks(Runnable runnable) {
		handler_.removeCallbacks(runnable);
	}

	/**
	 * One of Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
	 */
	public static int getOrientation() {
		return getAppResources().getConfiguration().orientation;
	}

	/**
	 * The display rotation, one of the Surface.ROTATION_ values.
	 */
	public static int getRotation() {
		WindowManager wm = (WindowManager) instance_.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getRotation();
	}

	/**
	 * True when the device is portrait in its natural (0 degree) rotation.
	 */
	public static boolean isDefaultPortrait() {
		int rotation = getRotation();
		boolean portrait = getOrientation() == Configuration.ORIENTATION_PORTRAIT;
		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
			return portrait;
		}
		return !portrait;
	}

	/**
	 * Large screens and up.
	 */
	public static boolean isTablet() {
		return screenSize() >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Extra large screens.
	 */
	public static boolean isLargeScreen() {
		return screenSize() >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	private static int screenSize() {
		return getAppResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	/**
	 * Flipping needs an accelerometer to tell which way the device is turned.
	 */
	public static boolean supportsFlip() {
		SensorManager sm = (SensorManager) instance_.getSystemService(Context.SENSOR_SERVICE);
		return sm != null && sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
	}

	public static boolean isFlippableTablet() {
		return isTablet() && supportsFlip();
	}

	public static boolean hasNativeActionBar() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isConsoleEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(instance_).getBoolean(SETTING_CONSOLE, false);
	}
}
