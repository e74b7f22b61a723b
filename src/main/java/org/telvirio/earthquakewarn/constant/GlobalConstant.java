/*
 * Shared keys and settings: JSON response field names, property keys for the location setting,
 * user coordinates and two focus locations, date and coordinate display formats, MQTT connection
 * and topic values, and image request codes. Code that writes a property key and code that reads
 * it must use the same string, since AppContext looks values up by that string.
 */
package org.telvirio.earthquakewarn.constant;

public class GlobalConstant {

    public static final String SUCCESS = "success";
    public static final String CODE = "code";
    public static final String DATA = "data";
    public static final String MESSAGE = "message";

    /**
     * Controllers treat an empty value or SYS_NOTICE_ON under this key as "use the live fix", and
     * any other value as "use the stored USER_LON/USER_LAT".
     */
    public static final String SYS_LOCATION = "sys.location";
    public static final String SYS_NOTICE = "sys.notice";
    public static final String SYS_NOTICE_ON = "on";
    public static final String SYS_NOTICE_OFF = "off";
    //最低推送烈度
    public static final String SYS_MIN_INTENSITY = "min.intensity";
    // 用户所在县 , 省市县
    public static final String USER_DISTRICT = "user_district";
    /**
     * MapController saves these as decimal text after each successful fix while live location is
     * chosen.
     */
    public static final String USER_LON = "user_lon";
    public static final String USER_LAT = "user_lat";
    //重点关注地1
    public static final String SYS_FOCUS_LOCATION_1 = "focus.location1";
    //重点关注地1经度
    public static final String SYS_FOCUS_LOCATION_1_LON = "focus.location1.lon";
    //重点关注地1纬度
    public static final String SYS_FOCUS_LOCATION_1_LAT = "focus.location1.lat";
    //重点关注地2
    public static final String SYS_FOCUS_LOCATION_2 = "focus.location2";
    //重点关注地2经度
    public static final String SYS_FOCUS_LOCATION_2_LON = "focus.location2.lon";
    //重点关注地2纬度
    public static final String SYS_FOCUS_LOCATION_2_LAT = "focus.location2.lat";

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Each format has two string placeholders filled in argument order, longitude first and
     * latitude second; the caller picks the variant that matches the hemispheres.
     */
    public static final String LONLAT_FORMAT_EAST_NORTH = "东经 %1s° 北纬 %2s° ";
    public static final String LONLAT_FORMAT_EAST_SOUTH = "东经 %1s° 南纬 %2s° ";
    public static final String LONLAT_FORMAT_WEST_NORTH = "西经 %1s° 北纬 %2s° ";
    public static final String LONLAT_FORMAT_WEST_SOUTH = "西经 %1s° 南纬 %2s° ";

    /**
     * mqtt 相关配置
     */
    public static final String MQTT_BROKER = "203.0.113.10";
    public static final int MQTT_PORT = 1884;

    /**
     * One string is substituted, e.g. an id abc becomes fj_abc.
     */
    public static final String DEVICE_ID_FORMAT = "fj_%s";
    public static final String PRIME_EEW_TOPIC = "fjea/eewproject/eewmsg";
    public static final String PRIME_EQR_TOPIC = "fjea/eewproject/eqrmsg";
    public static final int TIME_DELAY_DOWN = 15;
    public static final Boolean SIMULATE_TOPIC_FLAG = false;
    public static final String BD_USER_LOCATION = "fjea.android.earthquakewarn.user_location";

    /**
     * 选择图片请求码
     */
    public static final int REQUEST_SELECT_IMAGE_IN_TOOL = 11;
    /**
     * 裁剪图片请求码
     */
    public static final int REQUEST_CROP_IMAGE_IN_TOOL = 13;

}
