/*
 * Stateless singleton for reading and writing settings in the preferences file named by
 * SplashActivity.FILE_NAME. Each call fetches the file through AppContext.getInstance(), so it
 * works only after AppContext.onCreate has run; missing keys read as null or false, and writes
 * commit synchronously.
 */
package org.telvirio.earthquakewarn.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.telvirio.earthquakewarn.config.AppContext;
import org.telvirio.earthquakewarn.ui.activity.SplashActivity;

/**
 * 应用的SharedPreferences文件（与闪屏页同一文件）
 */
public class SharePreUtils {
	private static final SharePreUtils instance = new SharePreUtils();

	public static SharePreUtils getInstance() {
		return instance;
	}

	private SharedPreferences getPreferences() {
		return AppContext.getInstance().getSharedPreferences(SplashActivity.FILE_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return getPreferences().getString(key, null);
	}

	public boolean getBoolean(String key) {
		return getPreferences().getBoolean(key, false);
	}

	public void put(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public void put(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}
}
