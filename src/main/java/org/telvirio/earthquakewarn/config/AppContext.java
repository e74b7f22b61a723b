/*
 * Application subclass that, when the process starts, stores itself in a static field, sets up the
 * shared HTTP client and the image loader, and starts PushService. It also keeps string settings
 * in a private preferences file and hands out a random client id that is generated once and then
 * reused from that file. getInstance() returns null until onCreate has run, and PushService reads
 * getAppId() through it, so the field must be set before the service starts.
 */
package org.telvirio.earthquakewarn.config;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.UUID;

import org.telvirio.earthquakewarn.api.ApiHttpClient;
import org.telvirio.earthquakewarn.service.PushService;
import org.telvirio.earthquakewarn.util.StringUtil;

/**
 * 全局应用程序类：保存应用配置，初始化网络请求与图片加载，启动推送服务
 */
public class AppContext extends Application {

	private static final String CONFIG_FILE = "app_config";
	private static final String CONF_APP_UNIQUEID = "APP_UNIQUEID";

	private static AppContext instance;

	public static AppContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before init() and the service start, since PushService calls
		// AppContext.getInstance() when it connects.
		instance = this;
		init();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		Intent intent = new Intent(this, PushService.class);
		// From Android O on, an app that may be in the background must use startForegroundService
		// to start a service.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(intent);
		} else {
			startService(intent);
		}
	}

	/**
	 * 初始化网络请求客户端
	 */
	public void init() {
		ApiHttpClient.setHttpClient(new AsyncHttpClient());
		ApiHttpClient.setUserAgent(ApiHttpClient.getUserAgent(this));
		String cookie = ApiHttpClient.getCookie(this);
		// A blank or whitespace-only cookie is not set on the client.
		if (!StringUtil.isEmpty(cookie)) {
			ApiHttpClient.setCookie(cookie);
		}
	}

	private SharedPreferences getConfig() {
		return getSharedPreferences(CONFIG_FILE, MODE_PRIVATE);
	}

	public String getProperty(String key) {
		return getConfig().getString(key, null);
	}

	public void setProperty(String key, String value) {
		// commit() writes synchronously on the calling thread; its boolean result is ignored here
		// and in removeProperty.
		getConfig().edit().putString(key, value).commit();
	}

	public void removeProperty(String key) {
		getConfig().edit().remove(key).commit();
	}

	public PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// On failure an empty PackageInfo is returned, so callers get an object instead of
			// null.
			return new PackageInfo();
		}
	}

	public String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 客户端唯一标识：首次生成后保存
	 */
	public String getAppId() {
		String appId = getProperty(CONF_APP_UNIQUEID);
		// A blank or whitespace-only stored id counts as missing, so a new UUID replaces it; later
		// calls return the saved value.
		if (StringUtil.isEmpty(appId)) {
			appId = UUID.randomUUID().toString();
			setProperty(CONF_APP_UNIQUEID, appId);
		}
		return appId;
	}
}
