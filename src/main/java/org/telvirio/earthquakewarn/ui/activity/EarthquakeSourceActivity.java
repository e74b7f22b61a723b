/*
 * Shows a full-screen earthquake early-warning alert. It wakes the screen, drops the keyguard and
 * reads the launching intent. From that intent it builds a DataProcessor, fills the text views and
 * marks the epicentre on an AMap map with a bubble info window. It then adds markers for up to two
 * saved focus points. When the countdown flag is set, a main-thread Handler lowers recLen once a
 * second, and a looping alert sound plays for intensity 3 or higher until the count runs out. The
 * camera fits the epicentre and the user's position once both are known, and a DATA_CLEAR
 * broadcast closes the screen.
 */
package org.telvirio.earthquakewarn.ui.activity;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.config.AppContext;
import org.telvirio.earthquakewarn.model.Earlywarning;
import org.telvirio.earthquakewarn.ui.view.BubbleEarthquakeView;
import org.telvirio.earthquakewarn.util.StringUtil;
import org.telvirio.earthquakewarn.util.Utils;
import org.telvirio.earthquakewarn.util.intensity_cal.DataProcessor;

/**
 * Acts as its own map-type radio listener and its own my-location listener, so switching map type
 * and refitting the camera are both handled here.
 */
public class EarthquakeSourceActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, AMap.OnMyLocationChangeListener {
    private static final String TAG = "EarthquakeSourceActivit";
    /**
     * Serializable Earlywarning extra; when present it takes precedence over INTENT_EXTRA_DATA.
     */
    public static final String INTENT_WARN_DATA = "org.telvirio.earthquakewarn.EarthquakeSourceActivity.INTENT_WARN_DATA";
    /**
     * Serializable DataProcessor extra, read only when no Earlywarning was sent.
     */
    public static final String INTENT_EXTRA_DATA = "org.telvirio.earthquakewarn.EarthquakeSourceActivity.INTENT_EXTRA_DATA";
    public static final String INTENT_EXTRA_SOURCE = "org.telvirio.earthquakewarn.EarthquakeSourceActivity.INTENT_EXTRA_SOURCE";
    /**
     * Boolean extra; when true, warn removes the stored "rehearseTime" property.
     */
    public static final String INTENT_EXTRA_IS_REHEARSE = "org.telvirio.earthquakewarn.EarthquakeSourceActivity.INTENT_EXTRA_IS_REHEARSE";
    /**
     * Boolean extra; only when true does warn start the countdown and possibly the alert sound.
     */
    public static final String INTENT_EXTRA_IS_COUNTDOWN = "org.telvirio.earthquakewarn.EarthquakeSourceActivity.INTENT_EXTRA_IS_COUNTDOWN";
    public static final String INTENT_EXTRA_MEASURES = "org.telvirio.earthquakewarn.EarthquakeSourceActivity.INTENT_EXTRA_MEASURES";
    private final static int COUNT_DOWN_FINISH = 2;
    /**
     * What code of the self-rescheduling one-second tick handled by handler; onDestroy removes any
     * pending one.
     */
    private final static int REFRESH_INTERFACE = 1;
    /**
     * Action matched by RefreshClearBroadcast and registered in initBroadcast.
     */
    public static final String ACTION_DATA_CLEAR = "data_clear";
    private TextView tv_place_name, tv_coordinates, tv_place_time, tv_magnitudes, tv_intensity, tv_epicentral_distance, tv_countdown, tv_source, tv_warn;
    private RadioGroup rg_map_mode;
    private Timer mTimer = null;
    private DataProcessor dataProcessor;
    private MediaPlayer alertSoundPlayer;
    private ImageView iv_alarm;
    private MapView mGDMapview;
    private AMap mGDAmap;//透出map接口
    private UiSettings mUiSettings;//定义一个UiSettings对象
    private IntentFilter filter;
    BroadcastReceiver dataBroadcast;
    PowerManager.WakeLock mWakeLock;
    private KeyguardManager.KeyguardLock kl;
    private Earlywarning earlywarning;
    /**
     * Both markerLatlng and myLatlon must be non-null before moveCameraToMarker moves the camera.
     */
    private LatLng markerLatlng;//创建经纬度对象记录标记点的位置
    private LatLng myLatlon;//创建我的位置
    private MyTimerTask mTimerTask;
    int finishCountDown = 15;
    /**
     * Seconds left in the countdown. Besides driving the display, a non-zero value makes warn
     * ignore any new intent until the count reaches 0.
     */
    private int recLen = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(savedInstanceState);
        initBroadcast();
        Log.d(TAG, "onCreate: ");
    }

    private void initView(Bundle savedInstanceState) {
        // Runs before setContentView, so the screen is woken and the keyguard disabled as soon as
        // the alert activity is created.
        lightUp();
        setContentView(R.layout.activity_earthquake_source);
        initNavBar(R.string.earthquake_warning);
        mGDMapview = (MapView) findViewById(R.id.gdmapView);
        // The MapView needs its lifecycle forwarded: onCreate here, then onResume, onPause,
        // onSaveInstanceState and onDestroy below.
        mGDMapview.onCreate(savedInstanceState);
        if (mGDAmap == null) {
            mGDAmap = mGDMapview.getMap();//得到AMap对象
        }
        // Needs mGDAmap, so it must follow getMap.
        showMyLocation();//显示自己位置
        tv_place_name = (TextView) findViewById(R.id.tv_place_name);
        tv_coordinates = (TextView) findViewById(R.id.tv_coordinates);
        tv_place_time = (TextView) findViewById(R.id.tv_place_time);
        tv_magnitudes = (TextView) findViewById(R.id.tv_magnitudes);
        tv_intensity = (TextView) findViewById(R.id.tv_intensity);
        tv_epicentral_distance = (TextView) findViewById(R.id.tv_epicentral_distance);
        tv_countdown = (TextView) findViewById(R.id.tv_countdown);
        tv_source = (TextView) findViewById(R.id.tv_source);
        tv_warn = (TextView) findViewById(R.id.tv_warn);
        rg_map_mode = (RadioGroup) findViewById(R.id.rg_map_mode);
        rg_map_mode.setOnCheckedChangeListener(this);
        iv_alarm = (ImageView) findViewById(R.id.iv_alarm);
        AMap aMap = mGDMapview.getMap();
        mUiSettings = aMap.getUiSettings();//实例化UiSettings类对象
        mUiSettings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_BUTTOM); //设置地图缩放按钮的位置
        // showMyLocation enabled the compass earlier; this call comes later, so false is the last
        // value set.
        mUiSettings.setCompassEnabled(false);//设置地图默认的指南针不显示，false为不显示，true为显示
        mTimer = new Timer();
        // Handles the launching intent; later intents reach warn through onNewIntent.
        warn(getIntent());

    }

    /**
     * Does nothing while a countdown is running (recLen > 0), so a second warning cannot restart
     * the count or the sound mid-way.
     */
    private void warn(Intent intent) {
        /*震中信息*/
        if (recLen == 0) {
            earlywarning = (Earlywarning) intent.getSerializableExtra(INTENT_WARN_DATA);
            if (earlywarning != null) {
                //如果是数据，直接计算
                dataProcessor = Utils.calcEqData(earlywarning, true);
            } else {
                //否则，从别的通道传值进来
                dataProcessor = (DataProcessor) intent.getSerializableExtra(INTENT_EXTRA_DATA);
            }
            // If neither extra gave a DataProcessor, the views, marker and sound are skipped. The
            // rehearse and focus steps below still run, and setFocus returns early.
            if (dataProcessor != null) {
                LatLng latLng = new LatLng(dataProcessor.getEqLat_d(), dataProcessor.getEqLon_d());
                showMarker(latLng);

                tv_place_name.setText(getString(R.string.epicenter) + dataProcessor.getEpiLocationCName() + dataProcessor.getInfoTypeName());
                // Formats with at least one integer digit and exactly two decimals, e.g. 103.4567
                // gives "103.46" and 0.5 gives "0.50".
                DecimalFormat df = new DecimalFormat("######0.00");
                // Absolute values go into the number slots, so no minus sign is printed;
                // StringUtil.toProperLonLatFormat receives the signed coordinates to build the
                // format string.
                tv_coordinates.setText(getString(R.string.coordinates) + String.format(StringUtil.toProperLonLatFormat(dataProcessor.getEqLon_d(), dataProcessor.getEqLat_d()),
                        df.format(Math.abs(dataProcessor.getEqLon_d())), df.format(Math.abs(dataProcessor.getEqLat_d()))));
                tv_place_time.setText(getString(R.string.place_time) + dataProcessor.getEpiTime());
                tv_intensity.setText(dataProcessor.getIntensityStr());
                tv_magnitudes.setText(getString(R.string.magnitudes) + dataProcessor.getEpiMagnitude() + "级");
                tv_epicentral_distance.setText(getString(R.string.epicentral_distance_2) + dataProcessor.getDistance() + "公里");
                tv_countdown.setText(dataProcessor.getCountdown() + "");
                //来源
                String warn;
                // A null or empty source falls back to the fixed network name below.
                if (dataProcessor.getSource() != null && !dataProcessor.getSource().equals("")) {
                    warn = dataProcessor.getSource();
                } else {
                    warn = "中国地震预警网[试运行]";
                }
                tv_source.setText(getString(R.string.earlywarning_soure, warn));
                //烈度描述
                Map<String, Object> map = Utils.getEqFeel(this, dataProcessor.getIntensity());
                tv_warn.setText((String) map.get("warn"));
                tv_intensity.setBackgroundResource((Integer) map.get("magnitudeBg"));
                //逃生指数的显示
                if ((Integer) map.get("alarmImage") == 0) {
                    iv_alarm.setVisibility(View.INVISIBLE);
                } else {
                    iv_alarm.setVisibility(View.VISIBLE);
                    iv_alarm.setImageResource((Integer) map.get("alarmImage"));
                }

                //停止之前的预警音
                if (alertSoundPlayer != null) {
                    alertSoundPlayer.stop();
                    alertSoundPlayer.reset();
                    alertSoundPlayer.release();
                    alertSoundPlayer = null;
                }
                //需要倒计时时开始倒计时
                Log.e("详情", intent.getBooleanExtra(INTENT_EXTRA_IS_COUNTDOWN, false) + "");
                if (intent.getBooleanExtra(INTENT_EXTRA_IS_COUNTDOWN, false)) {
                    Log.e("详情", "xxxxxxxxxxxxx");
                    // Example: a countdown of 10 shows 10. Ticks at 1 s through 10 s bring it to
                    // 0, and the tick at 11 s finds recLen 0, stops the sound and schedules
                    // nothing more. A countdown of 0 gives just that single stopping tick.
                    recLen = dataProcessor.getCountdown();
                    handler.sendEmptyMessageDelayed(REFRESH_INTERFACE, 1000);
                    //烈度三度及以上时循环播放预警音
                    if (Integer.parseInt(dataProcessor.getIntensityStr()) >= 3) {
                        try {
                            alertSoundPlayer = new MediaPlayer();
                            alertSoundPlayer.setLooping(true);
                            // openFd gives a descriptor into the packaged assets, so the start
                            // offset and length are passed to select just alert.wav.
                            AssetFileDescriptor fileDescriptor = getAssets().openFd("alert.wav");
                            alertSoundPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                                    fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                            fileDescriptor.close();
                            alertSoundPlayer.prepare();
                            alertSoundPlayer.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            Boolean isRehearse = intent.getBooleanExtra(EarthquakeSourceActivity.INTENT_EXTRA_IS_REHEARSE, false);
            if (isRehearse) {
                AppContext.getInstance().removeProperty("rehearseTime");
            }

            /*关注点*/
            String location1 = AppContext.getInstance().getProperty("focus.location1");
            if (!StringUtil.isEmpty(location1)) {
                String location1Lat = AppContext.getInstance().getProperty("focus.location1.lat");
                String location1Lon = AppContext.getInstance().getProperty("focus.location1.lon");
                setFocus(location1, Double.parseDouble(location1Lat), Double.parseDouble(location1Lon));
            }
            String location2 = AppContext.getInstance().getProperty("focus.location2");
            if (!StringUtil.isEmpty(location2)) {
                String location2Lat = AppContext.getInstance().getProperty("focus.location2.lat");
                String location2Lon = AppContext.getInstance().getProperty("focus.location2.lon");
                setFocus(location2, Double.parseDouble(location2Lat), Double.parseDouble(location2Lon));
            }

        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Goes through the same recLen gate, so an intent arriving mid-countdown is ignored.
        warn(intent);
    }

    /*设置关注点*/
    private void setFocus(String locationName, Double locationLat, Double locationLon) {
        // The inflated layout becomes the marker icon: BitmapDescriptorFactory.fromView renders it
        // with the point's name and its countdown.
        View view = LayoutInflater.from(this).inflate(R.layout.popwin_focus_eq_info, null);
        // Recomputes dataProcessor for this point; without warning data there is nothing to mark.
        // Everything read from dataProcessor afterwards, including the epicentre bubble built
        // later, reflects the last point calculated.
        if (dataProcessor == null) return;
        dataProcessor.calc(locationLat, locationLon);
        TextView tv_place_name = (TextView) view.findViewById(R.id.tv_place_name);
        TextView tv_countdown = (TextView) view.findViewById(R.id.tv_countdown);
        tv_place_name.setText(locationName);
        tv_countdown.setText(dataProcessor.getCountdown() + "");
        LatLng latLng = new LatLng(locationLat, locationLon);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(locationName);
        markerOptions.icon(BitmapDescriptorFactory.fromView(view));
        mGDAmap.addMarker(markerOptions);
    }

    /**
     * 亮屏
     */
    private void lightUp() {
        // Uses the KeyguardLock API to drop the keyguard. The dim wake lock with
        // ACQUIRE_CAUSES_WAKEUP turns the screen on, and it is stored in mWakeLock so onPause
        // releases it.
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        kl = km.newKeyguardLock("unLock");
        kl.disableKeyguard();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        mWakeLock.acquire();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGDMapview.onDestroy();//高德地图方法
        // Clears pending ticks so no message touches views after the activity is gone.
        handler.removeMessages(REFRESH_INTERFACE);
        handler.removeMessages(COUNT_DOWN_FINISH);
        if (alertSoundPlayer != null) {
            alertSoundPlayer.stop();
            alertSoundPlayer.reset();
            alertSoundPlayer.release();
        }
        // Pairs with the registration in initBroadcast.
        unregisterReceiver(dataBroadcast);
        mTimer.cancel();
        // lightUp dropped the keyguard for the alert only.
        kl.reenableKeyguard();
    }

    /**
     * 清除中心的广播接收者的动作
     */
    public void clearFinish() {
        // Only finishes the activity; the receiver calls finish directly instead.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGDMapview.onResume();//重新绘制加载地图
        // On the first resume the lock from lightUp is still held, so nothing is created. After
        // onPause has released and nulled it, a bright wake lock is acquired instead.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
            mWakeLock.acquire();
        }
        MobclickAgent.onPageStart("EarthquakeSourceActivity");   //统计页面
        MobclickAgent.onResume(this);          //统计时长

    }

    @Override
    protected void onPause() {
        super.onPause();
        mGDMapview.onPause();
        if (mWakeLock != null) {
            mWakeLock.release();
            // Nulling lets onResume know a new lock is needed.
            mWakeLock = null;
        }
        MobclickAgent.onPageEnd("EarthquakeSourceActivity");   //统计页面
        MobclickAgent.onPause(this);                           //统计时长
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mGDMapview.onSaveInstanceState(outState);//在activity执行onSaveInstanceState时执行mGDMapview.onSaveInstanceState (outState)，保存数据
    }

    //显示我的位置
    private void showMyLocation() {
        //设置显示自己位置
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW); //只定位一次
        mGDAmap.setMyLocationStyle(myLocationStyle);
        mGDAmap.getUiSettings().setMyLocationButtonEnabled(true);
        mGDAmap.getUiSettings().setCompassEnabled(true);
        // Each position update stores myLatlon and refits the camera in onMyLocationChange.
        mGDAmap.setOnMyLocationChangeListener(this);
        mGDAmap.setMyLocationEnabled(true);
        myLocationStyle.showMyLocation(true);
    }

    /**
     * 根据坐标点动态添加Marker
     *
     * @param latLng
     */
    private void showMarker(LatLng latLng) {
        // Kept for moveCameraToMarker, which needs both this and the user's position.
        markerLatlng = latLng;

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(),R.drawable.icon_gcoding)));
        Marker marker = mGDAmap.addMarker(markerOptions);
        // The adapter is set on the whole map. Each info window is a fresh BubbleEarthquakeView
        // built from whatever dataProcessor holds at that moment.
        mGDAmap.setInfoWindowAdapter(new AMap.ImageInfoWindowAdapter() {

            @Override
            public long getInfoWindowUpdateTime() {
                return 0;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                BubbleEarthquakeView bubble = new BubbleEarthquakeView(EarthquakeSourceActivity.this, dataProcessor);
                return bubble;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

        });
        // Opens the bubble at once instead of waiting for a tap.
        marker.showInfoWindow();
        // Has no effect until a location fix has set myLatlon; onMyLocationChange repeats the call
        // then.
        moveCameraToMarker();
    }

    //地图模式切换
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other checked id leaves the map type unchanged.
        switch (checkedId) {
            case R.id.rbtn_normal:  //普通模式
                mGDAmap.setMapType(AMap.MAP_TYPE_NORMAL);
                break;
            case R.id.rbtn_satellite: //卫星模式
                mGDAmap.setMapType(AMap.MAP_TYPE_SATELLITE);
                break;
        }
    }

    //我的位置定位监听
    @Override
    public void onMyLocationChange(Location location) {
        if (location != null) {
            myLatlon = new LatLng(location.getLatitude(), location.getLongitude());
            //设置中心位置为标记以及我的位置
            moveCameraToMarker();
        }
    }

    /**
     * 创建广播的对象
     */
    private void initBroadcast() {
        dataBroadcast = new RefreshClearBroadcast();
        filter = new IntentFilter();
        //设置过滤动作数据
        filter.addAction(ACTION_DATA_CLEAR);
        //注册，只收本应用（持有签名级权限者）发出的广播
        registerReceiver(dataBroadcast, filter, getPackageName() + ".permission.DATA_CLEAR", null);
    }

    /**
     * Inner, not static, so it can finish the enclosing activity.
     */
    public class RefreshClearBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any ACTION_DATA_CLEAR broadcast from a holder of the DATA_CLEAR permission closes the
            // alert screen.
            if (ACTION_DATA_CLEAR.equals(intent.getAction())) {
                EarthquakeSourceActivity.this.finish();
            }
        }
    }


    /***
     * 将map按照一定的级别，移动到中心位置，且marker点全部显示完全
     */
    private void moveCameraToMarker() {
        if (markerLatlng != null && myLatlon != null) {
            // The bounds cover the epicentre and the user's position. With 300 px padding the
            // camera zooms so both points stay inside the view with that margin.
            LatLngBounds bounds = new LatLngBounds.Builder()
                    .include(markerLatlng)
                    .include(myLatlon)
                    .build();
            mGDAmap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300));
        }
    }

    /**
     * TimerTask.run executes on the Timer's background thread, so the countdown change is posted
     * with runOnUiThread. It stops and resets the player at zero but does not release it.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (recLen > 0) {
                        recLen--;
                        tv_countdown.setText(recLen + "");
                    } else {
                        if (alertSoundPlayer != null) {
                            alertSoundPlayer.stop();
                            alertSoundPlayer.reset();
                        }
                    }
                }
            });
        }
    }

    /**
     * Created during construction on the main thread, so messages are handled there and may update
     * views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_INTERFACE:
                    if (recLen > 0) {
                        recLen--;
                        tv_countdown.setText(recLen + "");
                        // The tick reschedules itself only while the count is positive, which ends
                        // the loop once it reaches 0.
                        handler.sendEmptyMessageDelayed(REFRESH_INTERFACE, 1000);
                    } else {
                        if (alertSoundPlayer != null) {
                            // Stopped and reset but not released; the player object stays in
                            // alertSoundPlayer for onDestroy or the next warning to release.
                            alertSoundPlayer.stop();
                            alertSoundPlayer.reset();
                        }
                    }
                    break;
            }
        }
    };

}
