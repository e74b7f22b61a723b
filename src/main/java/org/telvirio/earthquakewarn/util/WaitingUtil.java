/*
 * Keeps at most one WaitingDialog in a static field, built lazily with the context of the first
 * show call; later contexts are ignored until dismiss clears the field.
 */
package org.telvirio.earthquakewarn.util;

import android.content.Context;

public class WaitingUtil {
	// 等待的对话框
	private static WaitingDialog mWaitingDialog = null;

	/**
	 * 显示等待对话框
	 *
	 * @param context
	 */
	public static void show(Context context) {
		if (mWaitingDialog == null) {
			mWaitingDialog = new WaitingDialog(context);
		}
		mWaitingDialog.show();
	}

	/**
	 * 显示等待对话框 带文字
	 *
	 * @param context
	 */
	public static void show(Context context, String msg) {
		if (mWaitingDialog == null) {
			mWaitingDialog = new WaitingDialog(context);
		}
		mWaitingDialog.showWithText(msg);
	}

	/**
	 * 隐藏等待对话框
	 */
	public static void dismiss() {
		// A dialog that exists but is not showing is kept, so the next show reuses it along with
		// its first context.
		if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
			mWaitingDialog = null;
		}
	}

	/**
	 * 返回等待对话框的状态
	 */
	public static Boolean isShowing() {
		return mWaitingDialog == null ? false : mWaitingDialog.isShowing();
	}
}
