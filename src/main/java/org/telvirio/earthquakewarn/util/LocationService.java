/*
 * Wraps one AMapLocationClient built with a caller-supplied option, plus static helpers that build
 * client options, turn a location into address text and build the my-location marker style.
 * Callers construct it, register a listener and then call start. pause stops updates but keeps the
 * client. stop unregisters the listener, stops and destroys the client, then sets the field to
 * null, so any later instance call throws NullPointerException and the object cannot be reused.
 */
package org.telvirio.earthquakewarn.util;

import android.app.Application;
import android.graphics.Color;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.MyLocationStyle;

import org.telvirio.earthquakewarn.R;

/**
 * 地图定位服务,提供定位的工具
 */
public class LocationService {
    private static final long DEF_TIMEOUT = 5000L;//超时时间

    private AMapLocationClient locationClient;
    private AMapLocationListener locationListener;

    public LocationService(Application context, AMapLocationClientOption option) {
        locationClient = new AMapLocationClient(context);
        locationClient.setLocationOption(option);
    }

    /**
     * Only one listener is kept in the field. A second registration replaces it, and stop
     * unregisters only the latest one.
     */
    public void registerLocationListener(AMapLocationListener listener) {
        locationListener = listener;
        locationClient.setLocationListener(locationListener);
    }

    //开始定位
    public void start() {
        locationClient.startLocation();
    }

    public void pause() {
        // The isStarted guard makes pausing an idle client a no-op.
        if(locationClient.isStarted()) {
            locationClient.stopLocation();
        }
    }

    //直接获取上一次定位结果
    public AMapLocation getLastKnownLocation() {
        return locationClient.getLastKnownLocation();
    }

    public void stop() {
        if(locationListener!=null) {
            locationClient.unRegisterLocationListener(locationListener);
        }

        if(locationClient.isStarted()) {
            locationClient.stopLocation();
        }

        locationClient.onDestroy();
        locationClient = null;
    }

    /**
     * 获取详细地址信息
     * @param aMapLocation 定位结果
     * @return 地址，定位结果为空时返回空字符串
     */
    public static String getDetailAddress(AMapLocation aMapLocation) {
        // Non-empty parts are joined with no separators. Province "A", city "B", district "C",
        // street "D" and number "7" give "ABCD7". The street number is added only when a street is
        // present, and a null location gives "".
        String address = "";
        if(aMapLocation==null) return address;
        StringBuilder sb = new StringBuilder();

        if(!TextUtils.isEmpty(aMapLocation.getProvince())) {
            sb.append(aMapLocation.getProvince());//省份信息
        }

        if(!TextUtils.isEmpty(aMapLocation.getCity())) {
            sb.append(aMapLocation.getCity());//城市信息
        }

        if(!TextUtils.isEmpty(aMapLocation.getDistrict())) {
            sb.append(aMapLocation.getDistrict());//城区信息
        }

        if(!TextUtils.isEmpty(aMapLocation.getStreet())) {
            sb.append(aMapLocation.getStreet());//街道信息
            if(!TextUtils.isEmpty(aMapLocation.getStreetNum())) {
                sb.append(aMapLocation.getStreetNum());//街道门牌号信息
            }
        }

        return sb.toString();
    }

    /**
     * Returns only the street. A null location or an empty street gives "".
     */
    public static String getDetailLocation(AMapLocation aMapLocation) {
        String address = "";
        if(aMapLocation==null) return address;

        if(!TextUtils.isEmpty(aMapLocation.getStreet())) {
            return aMapLocation.getStreet();//街道信息
        }

        return address;
    }


    /**
     * Continuous high-accuracy option that repeats every gpsInterval milliseconds, with a network
     * timeout of DEF_TIMEOUT (5000 ms).
     */
    public static AMapLocationClientOption newOption(long gpsInterval) {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setInterval(gpsInterval);//设置定位间隔，单位毫秒
        option.setHttpTimeOut(DEF_TIMEOUT);//设置网络请求超时时间
        option.setOnceLocation(false);//设置是否是单次定位
        return option;
    }

    /**
     * Single-fix high-accuracy option with the same 5000 ms timeout. No interval is set because
     * only one fix is requested.
     */
    public static AMapLocationClientOption newOnceOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setOnceLocation(true);//设置是否是单次定位
        option.setHttpTimeOut(DEF_TIMEOUT);//设置网络请求超时时间
        return option;
    }


    public static MyLocationStyle newMyLocationStyle() {

        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyleObj = new MyLocationStyle()
                // 自定义定位蓝点图标
                .myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));

        // The ARGB value gives alpha 0x25 (37 of 255, about 15%) over black. It is used for both
        // the stroke and the fill, so the accuracy circle appears as a faint grey.
        int color = Color.parseColor("#25000000");
        myLocationStyleObj.strokeColor(color); // 设置圆形的边框颜色
        myLocationStyleObj.radiusFillColor(color); // 设置圆形的填充颜色
        myLocationStyleObj.strokeWidth(1f);

        return myLocationStyleObj;
    }

}
