/*
 * Stand-in for the logging helper com.logging.util.LogUtil (not served here): writes to the
 * Android log.
 */
package com.logging.util;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "LogUtil";

	public static void debug(String message) {
		Log.d(TAG, message);
	}
}
