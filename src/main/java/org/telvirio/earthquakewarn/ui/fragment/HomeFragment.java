/*
 * Runs the home screen: it shows the user's district, the newest earthquake record and a map
 * centred on its epicentre, and opens other screens from its buttons. setLocation, onResume and
 * the refresh broadcast each call loadEq. loadEq chains two requests, one for the latest bulletin
 * and one for the latest early warning, and hands whichever is newer to showEq. showEq works out
 * intensity and distance from the observer. The observer is either the live location from
 * MapController or stored coordinates, depending on the "sys.location" property. The inflated view
 * is cached across view recreations, and the map view's lifecycle calls are forwarded from the
 * fragment's own.
 */
package org.telvirio.earthquakewarn.ui.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.api.ApiHttpClient;
import org.telvirio.earthquakewarn.api.BaseResponseHandler;
import org.telvirio.earthquakewarn.config.AppContext;
import org.telvirio.earthquakewarn.controller.BulletinController;
import org.telvirio.earthquakewarn.controller.EarthQuakeController;
import org.telvirio.earthquakewarn.controller.MapController;
import org.telvirio.earthquakewarn.model.Bulletin;
import org.telvirio.earthquakewarn.model.Earlywarning;
import org.telvirio.earthquakewarn.ui.activity.BulletinSourceActivity;
import org.telvirio.earthquakewarn.ui.activity.EarthquakeBulletinActivity;
import org.telvirio.earthquakewarn.ui.activity.EarthquakeKepuActivity;
import org.telvirio.earthquakewarn.ui.activity.EarthquakePlaybackActivity;
import org.telvirio.earthquakewarn.ui.activity.EarthquakeSourceActivity;
import org.telvirio.earthquakewarn.ui.activity.PersonalSetActivity;
import org.telvirio.earthquakewarn.ui.activity.ShelterActivity;
import org.telvirio.earthquakewarn.util.LogUtils;
import org.telvirio.earthquakewarn.util.StringUtil;
import org.telvirio.earthquakewarn.util.TimeUtil;
import org.telvirio.earthquakewarn.util.Utils;
import org.telvirio.earthquakewarn.util.intensity_cal.DataProcessor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for every button and tab it wires up, dispatching on the view
 * id in onClick.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Any broadcast with this action reaches the receiver while it is registered and triggers
     * loadEq.
     */
    public static final String ACTION_DATA_REFRESH = "data_refresh";
    private final String DEBUGTAG = "HomeFragment";
    /**
     * Inflated once and reused, so the child views and listeners found in onCreateView persist
     * when the fragment's view is recreated.
     */
    private View view;
    private RefreshDataBroadcast dataBroadcast;
    private IntentFilter filter;
    private ImageButton ibShare;
    private ImageButton ibSet;
    private TextView tv_title;
    private TextView tv_location;
    private TextView tv_detail;
    private TextView tv_more;
    private TextView tv_place_name;
    private TextView tv_coordinates;
    private TextView tv_place_time;
    private TextView tv_magnitude;
    private TextView tv_intensity;
    private TextView tv_depth;
    private TextView tv_epicentral_distance;


    /**
     * The map widget and its controller; mGDAmap stays null until onActivityCreated, and it is set
     * only if the layout contains the map view.
     */
    private TextureMapView mGDMapview;
    private AMap mGDAmap;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires up views; later calls return the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, container, false);
            ibShare = (ImageButton) view.findViewById(R.id.ibShare);
            ibSet = (ImageButton) view.findViewById(R.id.ibSet);
            ibShare.setOnClickListener(this);
            ibSet.setOnClickListener(this);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_location = (TextView) view.findViewById(R.id.tv_location);
            tv_more = (TextView) view.findViewById(R.id.tv_more);
            tv_detail = (TextView)view.findViewById(R.id.tv_detail);
            tv_location.setOnClickListener(this);
            tv_more.setOnClickListener(this);
            tv_place_name = (TextView)view.findViewById(R.id.tv_place_name);
            tv_coordinates = (TextView)view.findViewById(R.id.tv_coordinates);
            tv_place_time = (TextView)view.findViewById(R.id.tv_place_time);
            tv_magnitude = (TextView)view.findViewById(R.id.tv_magnitude);
            tv_intensity = (TextView)view.findViewById(R.id.tv_intensity);
            tv_depth = (TextView)view.findViewById(R.id.tv_depth);
            tv_epicentral_distance = (TextView)view.findViewById(R.id.tv_epicentral_distance);
            // Starts the location lookup, and through it the first loadEq, as soon as the views
            // exist.
            setLocation();
            view.findViewById(R.id.tv_tab1).setOnClickListener(this);
            view.findViewById(R.id.tv_tab2).setOnClickListener(this);
            view.findViewById(R.id.tv_tab3).setOnClickListener(this);
            view.findViewById(R.id.tv_tab4).setOnClickListener(this);
        }
        // The cached view may still be attached to the container from an earlier creation, and
        // Android throws IllegalStateException when a view that already has a parent is added
        // again.
        ViewGroup patent = (ViewGroup) view.getParent();
        if (patent != null) {
            patent.removeView(view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 获取地图控件引用
        mGDMapview = (TextureMapView) getView().findViewById(R.id.gdmapView);
        /***
         * 初始化地图控制器对象
         */

        if (mGDMapview != null) {
            // The map view needs its lifecycle forwarded by hand; onResume, onPause, onDestroy and
            // onSaveInstanceState below pass on the rest.
            mGDMapview.onCreate(savedInstanceState);
            mGDAmap = mGDMapview.getMap(); //获得AMap对象，该对象是地图控制器。
        }

        initBroadcast();
    }

    /**
     * 实例化广播
     */
    private void initBroadcast() {
        dataBroadcast = new RefreshDataBroadcast();

        filter = new IntentFilter();
        filter.addAction(ACTION_DATA_REFRESH);

        // Registered on the host activity while the view exists, so any ACTION_DATA_REFRESH
        // broadcast reaches it and reloads the data; onDestroyView unregisters it.
        getActivity().registerReceiver(dataBroadcast, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registration in initBroadcast; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        getActivity().unregisterReceiver(dataBroadcast);
    }


    @Override
    public void onClick(View v) {
        // tv_tab2 and tv_more lead to the same bulletin list screen.
        switch (v.getId()) {
            case R.id.tv_tab1://回放
                EarthquakePlaybackActivity.launch(getActivity());
                break;
            case R.id.tv_tab2://速报
                EarthquakeBulletinActivity.launch(getActivity());
                break;
            case R.id.tv_tab3://科普
                EarthquakeKepuActivity.launch(getActivity());
                break;
            case R.id.tv_tab4://避难所
                ShelterActivity.launch(getActivity());
                break;
            case R.id.tv_more://跳转到地震速报活动
                EarthquakeBulletinActivity.launch(getActivity());
                break;
            case R.id.tv_location://定位
                // Without fine location permission, only the settings hint dialog is shown, and no
                // location request is started.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Log.i(DEBUGTAG, "checkSelfPermission");
                    showWaringDialog();
                } else {
                    setLocation();
                }
                break;
            case R.id.ibShare://分享
                showShare();
                break;
            case R.id.ibSet://设置
                startActivity(new Intent(getActivity(), PersonalSetActivity.class));
                break;
        }
    }

    /**
     * Chains two requests: the early warning request is sent only after the bulletin response has
     * success "1" and pageCount above zero. Shock times are compared with a strict after(), so a
     * bulletin at 10:05 beats a warning at 10:00, but equal times show the warning.
     */
    private void loadEq() {
        BulletinController.getTop1(new BaseResponseHandler() {
            @Override
            protected void onRealSuccess(JSONObject businessJsonString) {
                try {
                    // success is read as a string and must equal "1"; any other value leaves the
                    // screen showing its previous data.
                    String success = businessJsonString.getString("success");
                    if ("1".equals(success)) {
                        int totalPageCount = businessJsonString.getInt("pageCount");
                        if (totalPageCount > 0) {
                            GsonBuilder gb = new GsonBuilder();
                            Gson gson = gb.create();
                            // A TypeToken is needed because Gson cannot recover the element type
                            // of a generic ArrayList from the class alone.
                            ArrayList<Bulletin> buls = gson.fromJson(businessJsonString.getString("list"), new TypeToken<ArrayList<Bulletin>>() {
                            }.getType());

                            // The first list element is taken as the latest record; it is final so
                            // the nested callbacks can capture it.
                            final Bulletin mBulletin = buls.get(0);//速报对象
                            //再获取预警
                            EarthQuakeController.getTop1(new BaseResponseHandler() {
                                @Override
                                protected void onRealSuccess(JSONObject businessJsonString) {
                                    // 页面已关闭时不再显示
                                    if (!isAdded()) return;
                                    try {
                                        String success = businessJsonString.getString("success");
                                        if ("1".equals(success)) {
                                            int totalPageCount = businessJsonString.getInt("pageCount");
                                            if (totalPageCount > 0) {
                                                GsonBuilder gb = new GsonBuilder();
                                                Gson gson = gb.create();
                                                ArrayList<Earlywarning> buls = gson.fromJson(businessJsonString.getString("list"), new TypeToken<ArrayList<Earlywarning>>() {
                                                }.getType());

                                                // The warning is captured the same way so that the
                                                // click listener can compute its data later.
                                                final Earlywarning mEarlywarning = buls.get(0);//预警对象

                                                //判断地震速报发生时间是否在最新预警之后
                                                if (TimeUtil.formatDate("", mBulletin.getShockTime())
                                                        .after(TimeUtil.formatDate("", mEarlywarning.getShockTime()))) {
                                                    //速报是更新的
                                                    tv_title.setText("最新地震速报");
                                                    // Only position, magnitude, place name and shock
                                                    // time are copied, which is enough for showEq to
                                                    // display a bulletin through the Earlywarning type.
                                                    Earlywarning earlywarning = new Earlywarning();
                                                    earlywarning.setLatitude(mBulletin.getLatitude());
                                                    earlywarning.setLongitude(mBulletin.getLongitude());
                                                    earlywarning.setMagnitude(mBulletin.getMagnitude());
                                                    earlywarning.setPlaceName(mBulletin.getPlaceName());
                                                    earlywarning.setShockTime(mBulletin.getShockTime());

                                                    // The detail listener is replaced on every load, so
                                                    // a tap always opens the source of whichever record
                                                    // was shown last.
                                                    tv_detail.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            Intent intent = new Intent(getActivity(), BulletinSourceActivity.class);
                                                            intent.putExtra("org.telvirio.earthquakewarn.EarthquakeSourceActivity.INTENT_EXTRA_BULLETIN", mBulletin);
                                                            startActivity(intent);
                                                        }
                                                    });

                                                    showEq(earlywarning);
                                                } else {
                                                    //预警是更新的
                                                    tv_title.setText("最新地震预警");
                                                    tv_detail.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {

                                                            // The calculation runs at tap time, so the arrival
                                                            // time is compared with the clock at the moment of
                                                            // the click, not at load time.
                                                            DataProcessor dataProcessor = Utils.calcEqData(mEarlywarning);

                                                            Intent intent = new Intent(getActivity(), EarthquakeSourceActivity.class);
                                                            intent.putExtra("org.telvirio.earthquakewarn.EarthquakeSourceActivity.INTENT_EXTRA_DATA", dataProcessor);
                                                            // The countdown flag is true only when the computed
                                                            // arrival time is still in the future; a null result
                                                            // falls through to false.
                                                            if (dataProcessor != null && dataProcessor.getEqArriveTime().compareTo(new Date()) > 0) {
                                                                intent.putExtra("org.telvirio.earthquakewarn.EarthquakeSourceActivity.INTENT_EXTRA_IS_COUNTDOWN", true);
                                                            } else {
                                                                intent.putExtra("org.telvirio.earthquakewarn.EarthquakeSourceActivity.INTENT_EXTRA_IS_COUNTDOWN", false);
                                                            }
                                                            startActivity(intent);
                                                        }
                                                    });
                                                    showEq(mEarlywarning);
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A malformed warning response is only logged, and the
                                        // screen keeps its previous content.
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // The outer catch takes any exception, so a failure while parsing the bulletin
                    // also leaves the display unchanged.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Computes the observer-relative values, fills the detail text views, then clears the map and
     * marks the epicentre.
     */
    private void showEq(Earlywarning earlywarning) {
        //计算地震信息
        DataProcessor dataProcessor = new DataProcessor(earlywarning);
        // An empty "sys.location" or the value "on" means live location; any other value uses the
        // user_lat and user_lon properties stored as text.
        String mLocation = AppContext.getInstance().getProperty("sys.location");
        if (StringUtil.isEmpty(mLocation) || mLocation.equals("on")) {
            dataProcessor.calc(MapController.getInstance().getLat(), MapController.getInstance().getLon());
        } else {
            dataProcessor.calc(Double.parseDouble(AppContext.getInstance().getProperty("user_lat")), Double.parseDouble(AppContext.getInstance().getProperty("user_lon")));
        }

        tv_place_name.setText(earlywarning.getPlaceName());
        // toProperLonLatFormat receives the signed coordinates, while the filled-in numbers are
        // absolute values passed through roundByScale with scale 2. Any hemisphere marking
        // therefore has to come from the pattern.
        tv_coordinates.setText(String.format(StringUtil.toProperLonLatFormat(earlywarning.getLongitude(), earlywarning.getLatitude()), Utils.roundByScale(Math.abs(earlywarning.getLongitude()), 2), Utils.roundByScale(Math.abs(earlywarning.getLatitude()), 2)));
        tv_place_time.setText(earlywarning.getShockTime());
        // Appending "" turns the numeric magnitude into text for setText.
        tv_magnitude.setText(earlywarning.getMagnitude() + "");
        tv_intensity.setText(dataProcessor.getIntensityStr());
        tv_epicentral_distance.setText(dataProcessor.getDistance() + "km");

        //地图定位到震中
        LatLng latLng = new LatLng(earlywarning.getLatitude(), earlywarning.getLongitude());
        LogUtils.d("getLongitude():" + earlywarning.getLatitude() + '\n' + "getLongitude():" + earlywarning.getLongitude());
        // Clearing first keeps a single epicentre marker on the map after repeated loads.
        mGDAmap.clear();
        // The camera uses the epicentre as target, zoom level 5, tilt 0 and bearing 0.
        mGDAmap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 5, 0, 0)));
        MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                .title(earlywarning.getPlaceName())
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_gcoding)));
        mGDAmap.addMarker(markerOptions);


    }


    /**
     * Initialises the sharing SDK before building the one-key share dialog. The title link, the
     * URL and the site URL all point to WEB_URL plus "/download", and SSO authorisation is turned
     * off.
     */
    private void showShare() {
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 分享标题
        oks.setTitle(getString(R.string.app_name));
        // 标题链接
        oks.setTitleUrl(ApiHttpClient.WEB_URL+"/download");
        // 分享文本
        oks.setText("地震局直属的地震预警、防灾减灾官方应用。");
        // 分享链接
        oks.setUrl(ApiHttpClient.WEB_URL+"/download");
        // 分享评论
        oks.setComment("我是测试评论文本");
        // 分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // 分享此内容的网站地址
        oks.setSiteUrl(ApiHttpClient.WEB_URL+"/download");
        oks.show(getActivity());
    }



    /**
     * 设置定位显示
     */
    private void setLocation() {
        // This uses the same "sys.location" rule as showEq, so the label and the distance
        // calculation follow the same mode.
        String mLocation = AppContext.getInstance().getProperty("sys.location");
        Log.d(DEBUGTAG,"setLocation mLocation = " + mLocation);
        if (StringUtil.isEmpty(mLocation) || mLocation.equals("on")) {
            Log.d(DEBUGTAG,"setLocation call baiduMap");
            // In live mode, loadEq runs only after a location arrives, so showEq has current
            // coordinates to measure from.
            MapController.getInstance().start(new MapController.OnReceiveLocationInfoListener() {
                @Override
                public void onReceiveLocationInfo(AMapLocation location, double lon, double lat) {
                    setTvLocation(location.getDistrict());
                    Log.d(DEBUGTAG,"tvLocation set in setLocation if/" + location.getDistrict());
                    loadEq();
                }
            });
        } else {
            // In manual mode, the stored district is shown and data loads at once, without waiting
            // for a location fix.
            setTvLocation(AppContext.getInstance().getProperty("user_district"));
            Log.d(DEBUGTAG,"tvLocation set in setLocation else");
            loadEq();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the label from the location already cached in MapController, without starting
        // a new location request.
        String mLocation = AppContext.getInstance().getProperty("sys.location");
        Log.d(DEBUGTAG,"onResume mLocation= " + mLocation);
        if (StringUtil.isEmpty(mLocation) || mLocation.equals("on")) {
            setTvLocation(MapController.getInstance().getDistric());
            Log.d(DEBUGTAG,"tvLocation set in onResume if");
        } else {
            setTvLocation(AppContext.getInstance().getProperty("user_district"));
            Log.d(DEBUGTAG,"tvLocation set in onResume else");
        }
        // Data reloads on every resume, as well as after setLocation, so a first appearance can
        // start more than one load.
        loadEq();
        // Forwards resume to the map view, which does not track the fragment lifecycle on its own.
        if (mGDMapview != null)
            mGDMapview.onResume();
        // Page analytics start here and end in onPause, so each visible period is counted once.
        MobclickAgent.onPageStart("HomeFragment"); //统计页面
    }

    /**
     * A null or empty district becomes a prompt. Without permission it asks the user to allow
     * location; otherwise it offers to locate again, and tv_location is clickable to do so.
     */
    public void setTvLocation(String s) {
        if (TextUtils.isEmpty(s)) {
            if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
                tv_location.setText("请允许定位权限");
            else
                tv_location.setText("重新获取定位");
        } else {
            tv_location.setText(s);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mGDMapview != null)
            mGDMapview.onPause();
        // Ends the analytics page period started in onResume.
        MobclickAgent.onPageEnd("HomeFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the map view's resources along with the fragment.
        if (mGDMapview != null)
            mGDMapview.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view keep its own state in the same bundle that onActivityCreated later
        // passes to mGDMapview.onCreate.
        if (mGDMapview != null)
            mGDMapview.onSaveInstanceState(outState);
    }

    /**
     * 地震数据实时刷新
     */
    public class RefreshDataBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter holds only this one action.
            if (ACTION_DATA_REFRESH.equals(intent.getAction())) {
                loadEq();
            }
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so it returns true. Otherwise it
     * returns false at the first permission not granted, and an empty argument list returns true.
     */
    public boolean hasPermission(String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(getActivity(), permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The confirm button has an empty handler, so it only closes the dialog; the message tells the
     * user to grant the permission in system settings.
     */
    private void showWaringDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("警告！")
                .setMessage("请前往设置->应用->福建地震预警->权限中打开相关权限，否则功能无法正常运行！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

}
