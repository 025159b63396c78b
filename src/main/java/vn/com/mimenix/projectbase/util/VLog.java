/*
 * Error logging under the tag "VLog", gated by one process-wide switch.
 */
package vn.com.mimenix.projectbase.util;

import android.util.Log;

public class VLog {
	public static final String TAG = VLog.class.getSimpleName();
	/**
	 * Static, so disableLog affects every caller until enableLog is called; defaults to on.
	 */
	private static boolean isEnalbeLog = true;

	public static void disableLog() {
		isEnalbeLog = false;
	}

	public static void enableLog() {
		isEnalbeLog = true;
	}

	public static void e(String message) {
		if (isEnalbeLog) {
			Log.e(TAG, message);
		}
	}
}
