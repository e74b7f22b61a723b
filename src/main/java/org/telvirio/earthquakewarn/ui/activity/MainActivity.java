/*
 * Hosts the app's three-tab main screen and runs the startup work: a receiver that restarts
 * MapController location on the user-location broadcast, analytics setup, a location and storage
 * permission check and request, and a version check. The receiver stays registered from onCreate
 * to onDestroy. showEarthquake switches to the second tab and calls showButtlin on its fragment,
 * retrying once after 50 ms if that fragment is not yet attached. The back key goes through a
 * two-press exit with a 2-second window.
 */
package org.telvirio.earthquakewarn.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.controller.CommonController;
import org.telvirio.earthquakewarn.controller.MapController;
import org.telvirio.earthquakewarn.ui.fragment.EarthquakeFragment;
import org.telvirio.earthquakewarn.ui.fragment.EarthquakeMapFragment;
import org.telvirio.earthquakewarn.ui.fragment.HomeFragment;
import org.telvirio.earthquakewarn.util.LogUtils;
import org.telvirio.earthquakewarn.util.ToastUtil;

public class MainActivity extends FragmentActivity{

	private final static String TAG = MainActivity.class.getSimpleName();
	private Context mContext;
	// 友盟统计channelId
	private static String umengChannelId = "FJEA";

	//定义FragmentTabHost对象  
	private FragmentTabHost mTabHost;  
	//定义FragmentTransaction对象  
	private FragmentTransaction ft;
	//定义FragmentManager对象  
	private FragmentManager fm; 
	
	/**
	 * 启动地震预警首页
	 * @param context
	 */
	public static void launch(Context context){
		context.startActivity(new Intent(context,MainActivity.class));
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		//地震预警主页
		initView();

		// This is the same action string PersonalSetActivity broadcasts when automatic location is
		// switched on, so toggling it there restarts location here.
		IntentFilter  intentFilter = new IntentFilter();
		intentFilter.addAction("fjea.android.earthquakewarn.user_location");
		this.registerReceiver(mReceiver, intentFilter);
		//友盟
		mobclickInit();

		//先判断是否已有权限,如果有就不用请求权限.
	    LogUtils.d(TAG);
		// hasPermission returns true below Android 6.0, so a request is only made on 6.0 and
		// later; the request code 100 is the one onRequestPermissionsResult handles.
		if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)){
			//已有权限
			LogUtils.d("已有权限");
		}else{
			//请求权限,理由
			requestPerssion(100,"开启权限",Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
		}

		//版本升级
		CommonController.appLastVersion(this,false);
	}





	/**
	 * Built as a field, so it already exists when onCreate registers it and onDestroy unregisters
	 * the same instance.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 定位设置改变后重新定位; MapController stores the fix only while automatic location is on.
			MapController.getInstance().start();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(mReceiver);
	}

	/**
	 * Activity duration tracking is turned off, so pages are tracked by hand with
	 * onPageStart/onPageEnd, as PersonalSetActivity does; the channel comes from getChannelName.
	 */
	private void mobclickInit() {
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.startWithConfigure(
				new MobclickAgent.UMAnalyticsConfig(mContext, "YOUR_UMENG_APPKEY",
						getChannelName(this),MobclickAgent.EScenarioType.E_UM_NORMAL));
	}

	/**
	 * 获取友盟渠道名称
	 *
	 * @param ctx
	 * @return
	 */
	public static String getChannelName(Activity ctx) {
		// A null activity returns null directly and skips the fallback to umengChannelId.
		if (ctx == null) {
			return null;
		}
		String channelName = null;
		try {
			PackageManager packageManager = ctx.getPackageManager();
			if (packageManager != null) {
				ApplicationInfo applicationInfo = packageManager
						.getApplicationInfo(ctx.getPackageName(),
								PackageManager.GET_META_DATA);
				if (applicationInfo != null) {
					if (applicationInfo.metaData != null) {
						channelName = applicationInfo.metaData
								.get("UMENG_CHANNEL") + "";
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// On this exception channelName stays null and falls back to the default below.
			e.printStackTrace();
		}
		Log.d(TAG, "getChannelName: " + channelName);
		// Example: no UMENG_CHANNEL meta-data gives "null", so umengChannelId is returned; an
		// empty value also falls back.
		if (TextUtils.isEmpty(channelName) || "null".equals(channelName)) {
			channelName = umengChannelId;
		}
		return channelName;
	}


	/**
	 * setup() has to run before addTab. The tab tags "tab1" to "tab3" double as fragment tags,
	 * which is how showEarthquake finds the second tab's fragment.
	 */
	private void initView() {
		//得到fragment的管理器
		fm = getSupportFragmentManager();
		//得到fragment的事务
		ft = getSupportFragmentManager().beginTransaction();
		mTabHost = (FragmentTabHost) findViewById(R.id.tab_host);
		mTabHost.setup(this, fm, R.id.container);
		TabHost.TabSpec tabSpecIndex = mTabHost.newTabSpec("tab1");
		tabSpecIndex.setIndicator(this.getIndicatorView(R.drawable.selector_icon_main_menu_1));
		//第三个参数是Bundle
		mTabHost.addTab(tabSpecIndex, HomeFragment.class, null);

		//tab2
		TabHost.TabSpec tabSpecEarthquake =mTabHost.newTabSpec("tab2");
		tabSpecEarthquake.setIndicator(this.getIndicatorView(R.drawable.selector_icon_main_menu_2));
		mTabHost.addTab(tabSpecEarthquake, EarthquakeFragment.class, null);

		//tab3
		TabHost.TabSpec tabSpecMap =mTabHost.newTabSpec("tab3");
		tabSpecMap.setIndicator(this.getIndicatorView(R.drawable.selector_icon_main_menu_3));
		mTabHost.addTab(tabSpecMap, EarthquakeMapFragment.class, null);

	}

	/**
	 * 改变tab图标.
	 * @param resid
	 * @return
     */
	private View getIndicatorView(int resid){
		   // Inflated with no parent; the tab host attaches the returned view as the tab
		   // indicator.
		   View view = LayoutInflater.from(this).inflate(R.layout.view_tab_item, null);
		   ImageView tab_item_icon = (ImageView) view.findViewById(R.id.tab_item_icon);
		   tab_item_icon.setImageResource(resid);
		   return view;
	}

	/**
	 * 首页推送地震报警信息.
	 */
	public void showEarthquake(){

		// Index 1 is the "tab2" tab. The tab host attaches its fragment through a transaction that
		// may not have run yet, so the lookup can be null; then it is tried once more after 50 ms,
		// and if still null nothing is shown.
		mTabHost.setCurrentTab(1);
		final EarthquakeFragment fragment = (EarthquakeFragment) fm.findFragmentByTag("tab2");
		if (fragment == null) {
			if (fragment == null) {
			new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
					EarthquakeFragment nestfragment = (EarthquakeFragment) fm.findFragmentByTag("tab2");
					if (nestfragment!=null){
						nestfragment.showButtlin();
					}
                }
            }, 50);
			}
		}else{
			fragment.showButtlin();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by exit() and reported as unhandled (false); every other key goes to
		// the default handling.
		boolean type = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			type = false;
		}else{
			type = super.onKeyDown(keyCode, event);
		}
		return type;
	}

	/**
	 * Time of the last back press that showed the toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;
	public void exit() {
		// Example: a press at time t shows the toast; another at t+1500 ms finishes and ends the
		// process; one at t+2500 ms shows the toast again and resets exitTime.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session resume and pause are paired with this activity's own lifecycle.
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}


	/**
	 * 是6.0就要动态申请权限.
	 *
	 * @param permission 权限
	 * @return 是否有权限
	 */
	public boolean hasPermission(String... permission) {
		// Returns false at the first permission not granted; an empty argument list returns true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String per : permission) {
				//获得传过来权限是否已经赋予了,如果没有赋予那么
				if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
			return true;
		} else {
			//如果是android6.0的以下,不用申请.
			return true;
		}
	}

	/**
	 * 是6.0就要动态申请权限.
	 * @param req_code  请求码
	 * @param rationale 请求理由

	 * @param permission 权限
	 */
	public void requestPerssion(final int req_code, String rationale, final String... permission) {
		// One rationale dialog, for the first permission that needs it, or else one request, each
		// for the full permission array.
		for (final String per : permission) { //遍历权限
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, per)) {
				//如果已经请求过,那么解释为什么要请求.
				//rationale为请求理由
				new AlertDialog.Builder(this)
						.setMessage(TextUtils.isEmpty(rationale) ? "" : rationale)//如果请求理由为null,就设置为空
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								//回调里面重新请求.
								ActivityCompat.requestPermissions(MainActivity.this, permission, req_code);
							}
						}).show();
				return;
			}
		}
		//请求权限操作.
		ActivityCompat.requestPermissions(this, permission, req_code);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//在回调里面判断权限是否获取
		switch (requestCode) {
			// Only code 100 from onCreate is handled. The toast appears once per denied entry, so
			// two denials show it twice, and an empty result array shows nothing.
			case 100:
				for(int result:grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED){
						ToastUtil.showToastLong(MainActivity.this, "请开启定位权限,和读写外部权限!");
					}
				}
				break;
		}
	}
}
