/*
 * Shows one earthquake bulletin passed in the launching Intent: a map with a marker at the
 * epicentre, the user's own position, and text for place, coordinates, time, magnitude and depth.
 * Each location report from MapController feeds DataProcessor, which gives the intensity felt and
 * the epicentral distance at the user's position. The camera is fitted to the epicentre and the
 * user's position once both are known; whichever arrives last triggers the move. The MapView is
 * driven through this activity's lifecycle callbacks. Location display waits for the fine-location
 * permission, which is requested with code 100 so that BaseActivity's result handler calls back
 * into the overrides here.
 */
package org.telvirio.earthquakewarn.ui.activity;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.controller.MapController;
import org.telvirio.earthquakewarn.model.Bulletin;
import org.telvirio.earthquakewarn.model.Earlywarning;
import org.telvirio.earthquakewarn.util.StringUtil;
import org.telvirio.earthquakewarn.util.intensity_cal.DataProcessor;

/**
 * 震源地界面
 */

public class BulletinSourceActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, AMap.OnMyLocationChangeListener {

    /**
     * Extra key under which the caller puts a Serializable Bulletin.
     */
    public static final String INTENT_EXTRA_BULLETIN = "org.telvirio.earthquakewarn.EarthquakeSourceActivity.INTENT_EXTRA_BULLETIN";
    /**
     * 地震公报
     */
    private Bulletin bulletin;

    /**
     * 高德地图
     */
    private MapView mGDMapview;
    /**
     * Taken from mGDMapview after the view's onCreate has run.
     */
    private AMap mGDAmap;

    private TextView tv_place_name;
    private TextView tv_coordinates;
    private TextView tv_place_time;
    private TextView tv_magnitude;
    private TextView tv_intensity;
    private TextView tv_depth;
    private TextView tv_distance;
    private TextView tv_quake_feel;

    private RadioGroup rg_map_mode;


    /**
     * User's latest position from onMyLocationChange; null until the first fix.
     */
    private LatLng myLatlon;
    /**
     * Epicentre, set by showMarker and read by moveCameraToMarker.
     */
    private LatLng markerLatlng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(savedInstanceState);
    }

    /**
     * 初始化
     */
    private void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bulletin_source);
        // Must follow setContentView, as BaseActivity's bar setup needs the window content in
        // place.
        initNavBar(R.string.earthquake_bulletin);

        mGDMapview = (MapView)findViewById(R.id.gdmapView);
        //第一步，调用onCreate生命周期
        mGDMapview.onCreate(savedInstanceState);
        // The map object is fetched only once and reused by every later call.
        if(mGDAmap==null){
            mGDAmap =  mGDMapview.getMap();
        }

        // With the permission already granted, location display starts now. Otherwise request code
        // 100 leads to doSomethingNeetPermission or showNeetPermissionDialog below.
        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            showMyLocation();
        } else {
            requestPerssion(100, getString(R.string.please_open_location_permission), Manifest.permission.ACCESS_FINE_LOCATION);
        }

        tv_place_name = (TextView) findViewById(R.id.tv_place_name);
        tv_coordinates = (TextView) findViewById(R.id.tv_coordinates);
        tv_place_time = (TextView) findViewById(R.id.tv_place_time);
        tv_magnitude = (TextView) findViewById(R.id.tv_magnitude);
        tv_intensity = (TextView) findViewById(R.id.tv_intensity);
        tv_depth = (TextView) findViewById(R.id.tv_depth);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_quake_feel = (TextView) findViewById(R.id.tv_quake_feel);

        rg_map_mode = (RadioGroup) findViewById(R.id.rg_map_mode);
        rg_map_mode.setOnCheckedChangeListener(this);

        bulletin = (Bulletin)getIntent().getSerializableExtra(INTENT_EXTRA_BULLETIN);
        // Without the extra, no marker is drawn and the text fields keep their layout values.
        if (bulletin != null) {
            LatLng latLng = new LatLng(bulletin.getLatitude(), bulletin.getLongitude());
            showMarker(latLng);

            tv_place_name.setText(getString(R.string.place_name) + bulletin.getPlaceName());
            // Always two decimals with at least one integer digit, e.g. 103.456 gives "103.46" and
            // 0.5 gives "0.50".
            DecimalFormat df = new DecimalFormat("######0.00");
            // The format string is chosen by StringUtil.toProperLonLatFormat from the signed
            // longitude and latitude. It is filled with the absolute values from df, longitude
            // first.
            tv_coordinates.setText(getString(R.string.coordinates) + String.format(
                    StringUtil.toProperLonLatFormat(bulletin.getLongitude(), bulletin.getLatitude()),
                    df.format(Math.abs(bulletin.getLongitude())), df.format(Math.abs(bulletin.getLatitude()))));

            tv_place_time.setText(getString(R.string.place_time) + bulletin.getShockTime());
            tv_magnitude.setText(getString(R.string.magnitudes) + bulletin.getMagnitude() + "级");
            tv_depth.setText(getString(R.string.depth) + bulletin.getDepth() + "公里");
        }

        // On each report, an Earlywarning is rebuilt from the bulletin's epicentre, magnitude,
        // place and time, and the intensity and distance labels are rewritten.
        MapController.getInstance().start(new MapController.OnReceiveLocationInfoListener() {

            @Override
            public void onReceiveLocationInfo(AMapLocation aMapLocation, double myLongitude, double myLatitude) {
                Earlywarning earlywarning = new Earlywarning();
                earlywarning.setLatitude(bulletin.getLatitude());
                earlywarning.setLongitude(bulletin.getLongitude());
                earlywarning.setMagnitude(bulletin.getMagnitude());
                earlywarning.setPlaceName(bulletin.getPlaceName());
                earlywarning.setShockTime(bulletin.getShockTime());

                DataProcessor dataProcessor = new DataProcessor(earlywarning);
                // calc takes latitude first, the reverse of the callback's parameter order.
                dataProcessor.calc(myLatitude, myLongitude);
                tv_intensity.setText(getString(R.string.intensity) + dataProcessor.getIntensityStr());
                tv_distance.setText(getString(R.string.epicentral_distance_2) + dataProcessor.getDistance() + "公里");
            }
        });
    }

    /**
     * 显示我当前位置
     */
    private void showMyLocation() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        mGDAmap.setMyLocationStyle(myLocationStyle);
        mGDAmap.getUiSettings().setMyLocationButtonEnabled(true);
        // Registers this activity so each position fix reaches onMyLocationChange;
        // setMyLocationEnabled then switches location display on.
        mGDAmap.setOnMyLocationChangeListener(this);
        mGDAmap.setMyLocationEnabled(true);
        myLocationStyle.showMyLocation(true);
    }

    /**
     * 显示地图标记
     */
    private void showMarker(final LatLng latLng) {
        // Stored so the camera can be fitted once the user's position arrives.
        markerLatlng = latLng;

        /**
         * 设置想放置的标记的位置
          */

       MarkerOptions markerOptions =new MarkerOptions();
       markerOptions.position(latLng);

        /**
         * 设置想放置的标记的Title，如果信息窗口可见，title将显示在信息窗口上，否则显示在标记本身上方
         * */
        if(!TextUtils.isEmpty(bulletin.getPlaceName())){
            markerOptions.title(bulletin.getPlaceName());
            /**
             * 设置信息窗口是否可见
             */
            markerOptions.infoWindowEnable(true);
        }

        /**
         * 设置标记覆盖物的图标
         */
        Bitmap bp = BitmapFactory.decodeResource(getResources(),R.drawable.icon_gcoding);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bp));

        //在指定位置画一个图片。
        Marker marker = mGDAmap.addMarker(markerOptions);
        //显示信息窗口。
        marker.showInfoWindow();
        // Moves the camera only if a location fix has already arrived; otherwise
        // onMyLocationChange does it later.
        moveCameraToMarker();
    }

    //没有权限时的提示
    @Override
    public void showNeetPermissionDialog() {
        super.showNeetPermissionDialog();
        // Location display stays off after a denial; only this toast tells the user.
        Toast.makeText(this, getString(R.string.please_open_location_permission), Toast.LENGTH_LONG).show();
    }

    //有权限之后做的事
    @Override
    public void doSomethingNeetPermission() {
        super.doSomethingNeetPermission();
        // Location display starts only once the grant arrives.
        showMyLocation();
    }


    @Override
    protected void onDestroy() {
        // MapView needs every lifecycle call forwarded from its host; this one releases the map.
        super.onDestroy();
        //第六步，调用onDestroy生命周期
        mGDMapview.onDestroy();
    }

    /**
     * 友盟
     */
    @Override
    protected void onResume() {
        super.onResume();
        //第二步，调用onResume生命周期
        mGDMapview.onResume();
        // Analytics page and session tracking, paired with the matching calls in onPause.
        MobclickAgent.onPageStart("BulletinSourceActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //第三步，调用onPause生命周期
        mGDMapview.onPause();
        MobclickAgent.onPageEnd("BulletinSourceActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //第四步，调用onSaveInstanceState生命周期
        mGDMapview.onSaveInstanceState(outState);
    }

    private void moveCameraToMarker() {
        // Both points are required. The bounds span the two points, and the camera fits them with
        // 150 pixels of padding, so a distant epicentre zooms the map out far enough to show both.
        if (markerLatlng != null && myLatlon != null) {
            LatLngBounds bounds = new LatLngBounds.Builder()
                    .include(markerLatlng)
                    .include(myLatlon)
                    .build();
            mGDAmap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Ids from other buttons leave the map type unchanged.
        switch (checkedId) {
            case R.id.rbtn_normal:  //正常地图
                mGDAmap.setMapType(AMap.MAP_TYPE_NORMAL);
                break;
            case R.id.rbtn_satellite:  //卫星地图
                mGDAmap.setMapType(AMap.MAP_TYPE_SATELLITE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Every non-null fix replaces myLatlon and refits the camera, so the view is reset on each
        // update.
        if (location != null) {
            myLatlon = new LatLng(location.getLatitude(), location.getLongitude());
            moveCameraToMarker();
        }
    }
}
