/*
 * Wraps a single AMap location client that takes one-shot high-accuracy fixes and keeps the latest
 * city, district and coordinates for the rest of the app. Each start call begins locating. The
 * inner listener stores the result and saves the coordinates to AppContext properties when the
 * location setting allows. It then notifies an optional callback and stops the client, so every
 * further fix needs another start. Other controllers read getLon and getLat directly and get 0.0
 * before the first successful fix.
 */
package org.telvirio.earthquakewarn.controller;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.telvirio.earthquakewarn.config.AppContext;
import org.telvirio.earthquakewarn.constant.GlobalConstant;
import org.telvirio.earthquakewarn.util.StringUtil;

public class MapController  {
    private static MapController instance = null;
    public AMapLocationClientOption mLocationOption = null;
    public MyGDLocationListener myGDLocationListener = new MyGDLocationListener();
    public AMapLocationClient mlocationClient;
    private OnReceiveLocationInfoListener listener;
    private double lon;
    private double lat;
    private String city;
    private String distric;
    private long starTime;

    public interface OnReceiveLocationInfoListener {
      void onReceiveLocationInfo(AMapLocation loc, double lon, double lat);
    }


    /**
     * The instance is created lazily on the first call; the constructor builds the client from
     * AppContext's instance, so that instance must already exist.
     */
    public static MapController getInstance() {
        if (instance == null) {
            instance = new MapController();
        }
        return instance;
    }
    private MapController() {
        mlocationClient = new AMapLocationClient(AppContext.getInstance());
        mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(myGDLocationListener);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mlocationClient.setLocationOption(mLocationOption);
    }

    public void start() {
        // Clears any callback left from an earlier start(listener) call so it is not invoked
        // again.
        listener = null;
        mlocationClient.startLocation();
        starTime = System.currentTimeMillis();
        System.out.println("开始定位");
    }

    public void start(OnReceiveLocationInfoListener listener) {
        this.listener = listener;
        mlocationClient.startLocation();
        starTime = System.currentTimeMillis();
        System.out.println("开始定位");
    }

    public String getCity() {
        return city;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public String getDistric() {
        return distric;
    }

    public class MyGDLocationListener implements AMapLocationListener{
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (null != aMapLocation) {
                // City and district are taken from every callback, even failed ones, unlike the
                // coordinates below.
                city = aMapLocation.getCity();
                distric = aMapLocation.getDistrict();
                // 定位失败（错误码非0）时保留上次的坐标
                if (aMapLocation.getErrorCode() == 0) {
                    lat = aMapLocation.getLatitude();
                    lon = aMapLocation.getLongitude();
                }
                long endTime = System.currentTimeMillis();
                long Time   = endTime - starTime;
                System.out.println("定位耗时："+Time+"-"+lat+"-"+lon);
                String mLocation =  AppContext.getInstance().getProperty(GlobalConstant.SYS_LOCATION);
                // The fix is persisted only when it succeeded and the location setting is unset or
                // "on"; when another location is chosen, the stored USER_LAT/USER_LON are left
                // untouched.
                if(aMapLocation.getErrorCode() == 0 && (StringUtil.isEmpty(mLocation) || mLocation.equals(GlobalConstant.SYS_NOTICE_ON))){
                    AppContext.getInstance().setProperty(GlobalConstant.USER_LAT, lat+"");
                    AppContext.getInstance().setProperty(GlobalConstant.USER_LON, lon+"");
                }
                if(listener != null) {
                    listener.onReceiveLocationInfo(aMapLocation, lon, lat);
                }

                // Stopping here makes each start produce a single callback.
                mlocationClient.stopLocation();
            }
        }
    }
}
