/*
 * Short helpers that show a toast from a string resource or text, at short or long duration.
 */
package org.telvirio.earthquakewarn.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * Toasts need a thread with a Looper; UpdateService posts to the main thread before calling
	 * these.
	 */
	public static void showToastShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
