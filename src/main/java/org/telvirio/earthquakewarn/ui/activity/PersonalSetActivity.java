/*
 * Settings screen whose values live as AppContext properties: the notice switch, automatic
 * location, two followed areas with coordinates, and the minimum intensity; an empty or "on"
 * switch property counts as on. The current-location text shows MapController's district while
 * automatic location is on and the stored "user_district" otherwise, refreshed in initView,
 * onResume, on the location broadcast and on a one-shot AMap fix. Turning automatic location on
 * stores "on" and broadcasts the user-location action; turning it off opens MyLocationActivity.
 * Followed areas are picked in an AreaView dialog and saved after an asynchronous district search
 * returns their center. An alert.wav preview player is prepared on start and released in
 * onDestroy.
 */
package org.telvirio.earthquakewarn.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.umeng.analytics.MobclickAgent;
import com.zf.iosdialog.widget.AreaView;
import com.zf.iosdialog.widget.MyAlertDialog;

import java.io.IOException;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.config.AppContext;
import org.telvirio.earthquakewarn.controller.CommonController;
import org.telvirio.earthquakewarn.controller.MapController;
import org.telvirio.earthquakewarn.ui.popupwindow.FeedbackPopupWindow;
import org.telvirio.earthquakewarn.ui.popupwindow.InfoPopupWindow;
import org.telvirio.earthquakewarn.util.StringUtil;
import org.telvirio.earthquakewarn.util.ToastUtil;
import org.telvirio.earthquakewarn.util.Utils;

/**
 * 个人设置
 */
public class PersonalSetActivity extends BaseActivity implements
		View.OnClickListener,AMapLocationListener {

	private RelativeLayout about_media;
	private RelativeLayout yinsi;
	private RelativeLayout privary;
	private RelativeLayout about_us;
	private RelativeLayout feedback;
	private RelativeLayout check_version;
	private TextView tv_version;
	private TextView tv_play;
	// 显示关注的地区
	private TextView tv_location_1;
	private TextView tv_location_2;
	// 显示当前定位的地址
	private TextView tv_my_location;

	private RelativeLayout rl_location_1;
	private RelativeLayout rl_location_2;

	/**
	 * Entries of R.array.intensity; spinner positions index into this array and the chosen entry
	 * is stored as "min.intensity".
	 */
	private String[] intensity;
	private Spinner sp_min_intensity;

	private ToggleButton tgbtn_notice;
	private ToggleButton tgbtn_location;
	/**
	 * Holds the popup shown last; each tap on about us or feedback replaces it with a new one.
	 */
	private PopupWindow popwin;

	/**
	 * Created lazily on the first switch-on and then kept, so later switch-ons in the same screen
	 * do not start another fix.
	 */
	public AMapLocationClient mLocationClient = null;
	public AMapLocationListener mLocationListener=null;
	AMapLocationClientOption mLocationOption = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView runs before the receiver is registered, so tv_my_location already exists when a
		// broadcast arrives.
		super.onCreate(savedInstanceState);
//		初始化视图
		initView();


		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("fjea.android.earthquakewarn.user_location");
		// Registered here and unregistered in onDestroy(). It keeps tv_my_location current when the
		// location broadcast arrives, including the one this screen sends itself.
		this.registerReceiver(mReceiver, intentFilter);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// 定位
            if ("fjea.android.earthquakewarn.user_location".equals(action)) {

                // The property is read at receive time, so a value written just before the
                // broadcast is the one used.
                String mLocation = AppContext.getInstance().getProperty("sys.location");
                if (StringUtil.isEmpty(mLocation) || mLocation.equals("on")) {
                    tv_my_location.setText(MapController.getInstance().getDistric());
                }else{
                    tv_my_location.setText(AppContext.getInstance().getProperty("user_district"));
                }


			}
		}
	};

	/**
	 * 初始化视图控件
	 */
	private void initView() {
		setContentView(R.layout.activity_personal_set);
		initNavBar(R.string.set);
		// Loaded before the spinner code below, which looks up indices in it.
		intensity=this.getResources().getStringArray(R.array.intensity);
		check_version = (RelativeLayout) findViewById(R.id.check_version);
		check_version.setOnClickListener(this);
		about_media = (RelativeLayout) findViewById(R.id.about_media);
		about_media.setOnClickListener(this);
		yinsi = (RelativeLayout) findViewById(R.id.yinsi);
		yinsi.setOnClickListener(this);
		privary = (RelativeLayout) findViewById(R.id.privary);
		privary.setOnClickListener(this);

		about_us = (RelativeLayout) findViewById(R.id.about_us);
		about_us.setOnClickListener(this);
		feedback = (RelativeLayout) findViewById(R.id.feedback);
		feedback.setOnClickListener(this);
		tv_version = (TextView)this.findViewById(R.id.tv_version);
		tv_play = (TextView)this.findViewById(R.id.tv_my_paly);
		tv_version.setText("V"+AppContext.getInstance().getVersionName(this));


		tgbtn_notice = (ToggleButton)findViewById(R.id.tgbtn_notice);
		String notice=AppContext.getInstance().getProperty("sys.notice");
		// The state is set before the listener is attached, so opening the screen does not call
		// bulletinOn or bulletinOff.
		if(StringUtil.isEmpty(notice)||notice.equals("on")){
			tgbtn_notice.setChecked(true);
		}else{
			tgbtn_notice.setChecked(false);
		}
		tgbtn_notice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
                    Utils.bulletinOn(getApplicationContext());
				}else{
                    Utils.bulletinOff(getApplicationContext());
				}
			}
		});

		tgbtn_location = (ToggleButton)findViewById(R.id.tgbtn_location);
		String location=AppContext.getInstance().getProperty("sys.location");
		// Likewise set before its listener is attached, so restoring the saved state neither
		// broadcasts nor opens MyLocationActivity.
		if(StringUtil.isEmpty(location)||location.equals("on")){
			tgbtn_location.setChecked(true);
		}else{
			tgbtn_location.setChecked(false);
		}
		tgbtn_location.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){


					// Only the first switch-on builds the client and starts a fix. The options ask
					// for one high-accuracy fix with address data, which onLocationChanged needs
					// for the district, and refuse mock locations.
					if (mLocationClient == null) {
						mLocationClient = new AMapLocationClient(getApplicationContext());
						mLocationClient.setLocationListener(PersonalSetActivity.this);
						mLocationOption = new AMapLocationClientOption();
						mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
						mLocationOption.setNeedAddress(true);
						mLocationOption.setOnceLocation(true);
						mLocationOption.setWifiActiveScan(true);
						mLocationOption.setMockEnable(false);
						mLocationClient.setLocationOption(mLocationOption);
						// 发起单次定位
						mLocationClient.startLocation();
					}
					// The property is written before the broadcast so the receivers here and in
					// MainActivity read "on".
					AppContext.getInstance().setProperty("sys.location", "on");
					Intent intent = new Intent("fjea.android.earthquakewarn.user_location");
					PersonalSetActivity.this.sendBroadcast(intent);
					ToastUtil.showToastLong(PersonalSetActivity.this, "自动定位启用");
				}else{
					// No property is written on this branch; the next screen is left to set the
					// manual location.
					Intent intent=new Intent(PersonalSetActivity.this,MyLocationActivity.class);
					PersonalSetActivity.this.startActivity(intent);
				}
			}
		});

		tv_my_location = (TextView)findViewById(R.id.tv_my_location);
		tv_location_1 = (TextView)findViewById(R.id.tv_location_1);
		tv_location_2 = (TextView)findViewById(R.id.tv_location_2);
		String location1=AppContext.getInstance().getProperty("focus.location1");
		String location2=AppContext.getInstance().getProperty("focus.location2");
		// An empty stored name shows the placeholder text, the same value written by the dialog's
		// unfollow button.
		tv_location_1.setText(StringUtil.isEmpty(location1)?"未关注":location1);
		tv_location_2.setText(StringUtil.isEmpty(location2)?"未关注":location2);

        String mLocation = AppContext.getInstance().getProperty("sys.location");
        // Same rule as the receiver: empty or "on" means automatic location.
        if (StringUtil.isEmpty(mLocation)||mLocation.equals("on")){
            tv_my_location.setText(MapController.getInstance().getDistric());
        }else{
            tv_my_location.setText(AppContext.getInstance().getProperty("user_district"));
        }



		rl_location_1 = (RelativeLayout)findViewById(R.id.rl_location_1);
		rl_location_2 = (RelativeLayout)findViewById(R.id.rl_location_2);
		rl_location_1.setOnClickListener(this);
		rl_location_2.setOnClickListener(this);


		sp_min_intensity = (Spinner)findViewById(R.id.sp_min_intensity);
		String min_intensity=AppContext.getInstance().getProperty("min.intensity");
		// An unset value selects the entry "6"; a stored value missing from the array selects
		// position 0.
		if(!StringUtil.isEmpty(min_intensity)){
			sp_min_intensity.setSelection(getIndex(intensity,min_intensity));
		}else{
			sp_min_intensity.setSelection(getIndex(intensity,"6"));//默认6
		}
		sp_min_intensity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				AppContext.getInstance().setProperty("min.intensity", intensity[position]);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		playMedia();

	}

	/**
	 * The last match wins, and no match gives 0. Example: {"5","6","7"} with "6" gives 1; with "9"
	 * it gives 0.
	 */
	private int getIndex(String[] texts,String text){
		int index=0;
		for(int i=0;i<texts.length;i++){
			if(text.equals(texts[i])){
				index=i;
			}
		}
		return index;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(mReceiver);
		// The player is released here and the field cleared, after the receiver is unregistered.
		if (alertSoundPlayer != null) {
			alertSoundPlayer.release();
			alertSoundPlayer = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_location_1://设置焦点区域1
			setFocusLocation(tv_location_1,"focus.location1","focus.location1.lat","focus.location1.lon");
			break;
		case R.id.rl_location_2://设置焦点区域2
			setFocusLocation(tv_location_2,"focus.location2","focus.location2.lat","focus.location2.lon");
			break;
		case R.id.about_media:
			// isPlay true means the next tap starts playback. Each tap flips it and sets the label
			// to the action the following tap will take.
			if(isPlay){
				tv_play.setText("暂停");
				alertSoundPlayer.start();
				isPlay = false;
			} else {
				tv_play.setText("播放");
				alertSoundPlayer.pause();
				isPlay = true;
			}
			break;
		case R.id.about_us:
			// Each tap builds a new popup and centers it over the personal_set root view.
			popwin=new InfoPopupWindow(this,"/aboutUs.json");
	    	popwin.showAtLocation((View) findViewById(R.id.personal_set),  
	                Gravity.CENTER, 0, 0);
			break;
		case R.id.feedback:
			popwin=new FeedbackPopupWindow(this);
	    	popwin.showAtLocation((View) findViewById(R.id.personal_set),  
	                Gravity.CENTER, 0, 0);
			break;
		case R.id.yinsi:
			ClauseActivity.launch(this);
			break;
		case R.id.privary:
			PrivacyActivity.launch(this);
			break;

			// Passes true where MainActivity's startup check passes false.
			case R.id.check_version:
				//版本升级
				CommonController.appLastVersion(this,true);
				break;
		default:
			break;
		}
	}

    /**
     * 加载地理位置 县级地区
     * @param textView
     */
    private void setFocusLocation(final TextView textView, final String nameKey, final String latKey, final String lonKey){
        // AreaView is reached through getInstance both here and in the save handler, which reads
        // the chosen county name back from it.
        final View view = AreaView.getInstance(this).dialogm();
        final MyAlertDialog dialog=new MyAlertDialog(this).builder().setTitle("选择地区")
                .setView(view)
                .setNegativeButton("取消关注", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unfollowing clears the name and both coordinates to empty strings, which
                        // initView then shows as unfollowed.
                        textView.setText("未关注");
                        AppContext.getInstance().setProperty(nameKey, "");
                        AppContext.getInstance().setProperty(latKey, "");
                        AppContext.getInstance().setProperty(lonKey, "");

                    }
                });

        dialog.setPositiveButton("保存", new MyAlertDialog.OnPositiveClickListener() {
            @Override
            public void onClick(final Dialog d) {
                final String areaInfo = AreaView.getInstance(PersonalSetActivity.this).getCountyName();
                // With no county chosen the dialog stays open and only a toast is shown.
                if (StringUtil.isEmpty(areaInfo)) {
                    ToastUtil.showToastShort(PersonalSetActivity.this, "请选择地区");
                } else {
                    // 查询行政区域
                    DistrictSearch search = new DistrictSearch(PersonalSetActivity.this);
                    DistrictSearchQuery query = new DistrictSearchQuery();
                    query.setKeywords(areaInfo);//传入关键字
                    query.setShowBoundary(false);//是否返回边界值
                    search.setQuery(query);
                    search.setOnDistrictSearchListener(new DistrictSearch.OnDistrictSearchListener() {
                        @Override
                        public void onDistrictSearched(DistrictResult districtResult) {
                            // The name is stored only once the district search answers. If the
                            // dialog is closed first, nothing is saved.
                            // 未查到该行政区时不保存，对话框保持打开
                            if (districtResult.getDistrict().isEmpty()) return;
                            AppContext.getInstance().setProperty(nameKey, areaInfo);
                            // When several districts match the keyword, the first result's center
                            // is used.
                            DistrictItem districtItem = districtResult.getDistrict().get(0);
                            // 该城市对应得经纬度
                            String loc = districtItem.getCenter().toString();
                            // The first comma field is stored as latitude and the second as
                            // longitude; for a center text "26.1,119.3" latKey gets "26.1" and
                            // lonKey "119.3".
                            String lat = loc.split(",")[0];
                            String lon = loc.split(",")[1];
                            AppContext.getInstance().setProperty(latKey, lat);
                            AppContext.getInstance().setProperty(lonKey, lon);
                            
                            textView.setText(areaInfo);
                            // 隐藏对话框
                            d.dismiss();
                            ToastUtil.showToastShort(PersonalSetActivity.this, "设置成功");
                        }
                    });
                    // 异步查询行政区
                    search.searchDistrictAnsy();
                }
            }
        });
        dialog.show();
    }
	MediaPlayer alertSoundPlayer = null;
	boolean isPlay = true;
	/**
	 * Called once from initView. prepare() is synchronous, so the about_media tap can start
	 * playback at once; on IOException only the stack trace is printed.
	 */
	public void playMedia(){
		if (alertSoundPlayer == null) {
			try {
				alertSoundPlayer = new MediaPlayer();
				alertSoundPlayer.setLooping(false);
				AssetFileDescriptor afd;

				afd = PersonalSetActivity.this.getAssets()
						.openFd("alert.wav");

				alertSoundPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				// setDataSource has taken what it needs from the descriptor, so it is closed
				// before prepare().
				afd.close();
				alertSoundPlayer.prepare();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} else {
			try {
				alertSoundPlayer.setLooping(false);
				AssetFileDescriptor afd;

				afd = PersonalSetActivity.this.getAssets()
						.openFd("alert.wav");

				alertSoundPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				afd.close();
				alertSoundPlayer.prepare();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		String mLocation = AppContext.getInstance().getProperty("sys.location");
		// Refreshes the text on every return to this screen, for example after MyLocationActivity,
		// using the same on/empty rule written the other way round.
		if (!StringUtil.isEmpty(mLocation) && !mLocation.equals("on")){
			tv_my_location.setText(AppContext.getInstance().getProperty("user_district"));
		} else {
			tv_my_location.setText(MapController.getInstance().getDistric());
		}

		// Manual page tracking, matching MainActivity's switch-off of automatic activity duration
		// tracking.
		MobclickAgent.onPageStart("PersonalSetActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause(){
		super.onPause();

		MobclickAgent.onPageEnd("PersonalSetActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish(){
		super.finish();
	}
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			if (aMapLocation.getErrorCode() == 0) {
				// 定位成功,显示所在区县
				tv_my_location.setText(aMapLocation.getDistrict());

			}
		}
	}
}
