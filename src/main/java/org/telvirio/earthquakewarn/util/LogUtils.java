/*
 * Writes debug messages to Logcat under one fixed app-wide tag.
 */
package org.telvirio.earthquakewarn.util;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "earthquakewarn";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
