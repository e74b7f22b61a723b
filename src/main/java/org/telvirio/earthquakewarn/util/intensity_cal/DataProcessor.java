/*
 * Holds one earthquake early-warning record copied from an Earlywarning object and derives
 * user-specific values from it: the straight-line distance to the epicentre, the seconds left
 * before shaking is expected, and a predicted intensity. A caller constructs it and then calls a
 * calc overload with the user's position. calc runs calDistance first, because calIntWarningTime
 * reads the distance it stores, and then runs calIntensity. Results are kept in fields and read
 * back through getters, and calc returns the same object so calls can be chained. calc also
 * overwrites sendTime, so repeated calls see the changed value.
 */
package org.telvirio.earthquakewarn.util.intensity_cal;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.telvirio.earthquakewarn.model.Earlywarning;
import org.telvirio.earthquakewarn.util.StringUtil;

/**
 * 对接收的地震数据进行处理与封装
 */
@SuppressLint("SimpleDateFormat")
public class DataProcessor implements Serializable {

    /**
     * 序列化
     */
    private static final long serialVersionUID = 1L;

    /**
     * 时间格式
     */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 震级
     */
    private double epiMagnitude;

    /**
     * 震中经度
     */
    private double eqLon_d;

    /**
     * 震中纬度
     */
    private double eqLat_d;

    /**
     * 震中名
     */
    private String epiLocationCName;

    /**
     * 信息类型
     */
    private String infoTypeName;

    /**
     * 地震预测烈度
     */
    private int intensity;

    /**
     * 地震预测烈度的字符串形式
     */
    private String intensityStr;

    /**
     * 发震时刻
     */
    private String epiTime;

    /**
     * 震情测报时间
     */
    private String sendTime;

    /**
     * Copied from the record. When not null, calc copies it into sendTime, so the countdown is
     * measured from receipt instead of from dispatch.
     */
    private String receiveTime;
    /**
     * 预警时间
     */
    private int countdown;

    /**
     * 距离震中距离
     */
    private int distance;

    /**
     * 地震到达时间
     */
    private Date eqArriveTime;

    /**
     * 数据来源(备注)
     */
    private String source;

    /**
     * 地球平均半径
     */
    private final static double R = 6371.233;

    /**
     * 横波波速
     */
    private final static float Vs = 4.2f;    //单位：km/s

    /**
     * 圆周率
     */
    private final static double PI = Math.PI;

    /**
     * 构造函数，读取地震预警数据
     *
     * @param earlywarning 地震预警数据
     */
    public DataProcessor(Earlywarning earlywarning) {
        // A null record leaves every field at its default of zero or null.
        if (earlywarning == null) {
            return;
        }

        // If a getter throws JsonSyntaxException, fields assigned before the failure keep their
        // values and the rest stay at their defaults.
        try {
            this.epiLocationCName = earlywarning.getPlaceName();
            this.infoTypeName = earlywarning.getInfoTypeName();
            this.epiTime = earlywarning.getShockTime();
            this.eqLon_d = earlywarning.getLongitude();
            this.eqLat_d = earlywarning.getLatitude();
            this.epiMagnitude = earlywarning.getMagnitude();
            this.sendTime = earlywarning.getSendTime();
            this.receiveTime = earlywarning.getReceiveTime();
            this.source = earlywarning.getSource();

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * 计算预警信号到达时间以及预计地震烈度值大小，并返回自身以方便调用
     *
     * @return 处理完成后返回自身供软件调用
     */
    public DataProcessor calc(double user_lat, double user_lon,Boolean useDeviceClock) {
    	// Coordinates are narrowed to float, so distance and intensity are computed at float
    	// precision.
    	float longitude=(float)user_lon;
    	float latitude=(float)user_lat;
    	Log.d("cal", "userlon, lat = "+latitude+", "+longitude);
        // The distance must be stored before calIntWarningTime runs, because that method reads it
        // to get the travel time.
        calDistance(this.eqLon_d, this.eqLat_d, longitude, latitude);
        Log.d("cal", "receiveTime = " + receiveTime);
        // The countdown is recomputed only when sendTime has text; otherwise countdown and
        // eqArriveTime keep their earlier values.
        if(!StringUtil.isEmpty(sendTime)){
        	if(receiveTime!=null){
        		// This replacement stays in the field, so the original send time is lost after the
        		// first calc.
        		sendTime = receiveTime;
        	}
            calIntWarningTime(useDeviceClock);
        }
        // Intensity is computed whether or not a countdown was.
        calIntensity(longitude, latitude);

        return this;
    }

    /**
     * Runs the same steps as the three-argument overload with useDeviceClock fixed at false, so
     * the countdown is measured from sendTime.
     */
    public DataProcessor calc(double user_lat, double user_lon) {
    	float longitude=(float)user_lon;
    	float latitude=(float)user_lat;
    	Log.d("cal", "userlon, lat = "+latitude+", "+longitude);
        calDistance(this.eqLon_d, this.eqLat_d, longitude, latitude);
        Log.d("cal", "receiveTime = " + receiveTime);
        
        if(!StringUtil.isEmpty(sendTime)){
        	if(receiveTime!=null){     	
        		sendTime = receiveTime;
        	}
            calIntWarningTime(false);
        }
        calIntensity(longitude, latitude);

        return this;
    }
    public String getEpiTime() {
        return epiTime;
    }

    /**
     * 获取震级信息
     */
    public double getEpiMagnitude() {
        return epiMagnitude;
    }

    /**
     * 获取震中纬度信息
     */
    public double getEqLat_d() {
        return eqLat_d;
    }

    /**
     * 获取震中经度信息
     */
    public double getEqLon_d() {
        return eqLon_d;
    }

    /**
     * 获取震中名
     */
    public String getEpiLocationCName() {
        return epiLocationCName;
    }

    /**
     * @return 用户到震中距离，单位km
     * @category 获取用户与震中的距离
     */
    public int getDistance() {
        return distance;
    }

    /**
     * @param distance 设置用户与震中的距离
     */
    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * @return 用户所处位置预估地震烈度值大小
     * @category 获取预估地震烈度值
     */
    public int getIntensity() {
        return intensity;
    }

    /**
     * @param intensity 设置预估地震烈度
     */
    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    /**
     * 获取预测震度的字符串形式
     */
    public String getIntensityStr() {
        return intensityStr;
    }

    /**
     * 设置预计烈度值大小的字符串形式
     */
    public void setIntersityStr(String intensityStr) {
        this.intensityStr = intensityStr;
    }


    /**
     * @return 预警时间差（距离地震到达的时间:s）
     * @category 获取预警时间差
     */
    public int getCountdown() {
        return countdown;
    }

    /**
     * @param countdown 设置预警时间差（距离地震到达的时间:s）
     */
    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    /**
     * 获取地震到达时间
     */
    public Date getEqArriveTime() {
        return eqArriveTime;
    }

    /**
     * 设置地震到达时间
     */
    public void setEqArriveTime(Date eqArriveTime) {
        this.eqArriveTime = eqArriveTime;
    }

    /**
     * 获取信息类型
     */
    public String getInfoTypeName() {
        return infoTypeName;
    }

    /**
     * 设置信息类型
     */
    public void setInfoTypeName(String infoTypeName) {
        this.infoTypeName = infoTypeName;
    }

    /**
     * @param lon1 地震的经度
     * @param lat1 地震的纬度
     * @param lon2 用户位置的经度
     * @param lat2 用户位置的纬度
     * @category 计算地震与用户位置之间的距离（km）
     */
    public void calDistance(double lon1, double lat1, double lon2, double lat2) {
        // Each point is placed on a sphere of radius R in Earth-centred coordinates, and the
        // result is the straight chord between them rather than the surface arc. Two equator
        // points one degree of longitude apart give 2·R·sin(0.5°) ≈ 111.2 km.
        double pi_lat1 = PI * lat1 / 180;//地震纬度
        double pi_lat2 = PI * lat2 / 180;//用户纬度
        double pi_lon1 = PI * lon1 / 180;//地震经度
        double pi_lon2 = PI * lon2 / 180;//用户经度

        /*通过公式求出地震XYZ坐标*/
        double x1 = R * Math.cos(pi_lat1) * Math.cos(pi_lon1);
        double y1 = R * Math.cos(pi_lat1) * Math.sin(pi_lon1);
        double z1 = R * Math.sin(pi_lat1);

        /*通过公式求出用户XYZ坐标*/
        double x2 = R * Math.cos(pi_lat2) * Math.cos(pi_lon2);
        double y2 = R * Math.cos(pi_lat2) * Math.sin(pi_lon2);
        double z2 = R * Math.sin(pi_lat2);

        /*计算距离*/
        double distance = Math.sqrt(
                (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) + (z1 - z2) * (z1 - z2));
        Log.d("cal", "距离 --> " + distance);

        // The cast truncates toward zero, so 111.2 km is stored as 111.
        this.setDistance((int) distance);
    }


    /**
     * Computes the travel time Ts in seconds from the stored distance, then sets eqArriveTime and
     * a countdown in whole seconds clamped at zero. It reads distance, epiLocationCName, epiTime
     * and sendTime, so calDistance must run first and epiLocationCName must be non-null.
     */
    public void calIntWarningTime(Boolean useDeviceClock) {
        long timeLeft = 0;
        /*计算出剩余时间(毫秒)*/
        Double Ts=0.0;
        // For names without 台湾, the smaller of two lines is used; they cross near 133 km, so 100
        // km gives 28.237 s from the first and 200 km gives 52.236 s from the second. Names
        // containing 台湾 use a single line, so 100 km gives 32.092 s.
        if (!epiLocationCName.contains("台湾")) {
            Ts = Math.min(0.28237 * distance, 0.21916 * distance + 8.4041);    //Ts=min{0.28237distance, 0.21916distance+8.4041 }
        } else {
            Ts = 0.21881 * distance + 10.2113;
        }
        try {
            // Either branch puts eqArriveTime at epiTime + Ts. Only the reference for countdown
            // differs: the device clock when useDeviceClock is true, sendTime otherwise. For example, epiTime
            // 10:00:00, sendTime 10:00:10 and Ts 28.237 s give 18237 ms, so countdown is 18 s.
            // Times are parsed as "yyyy-MM-dd HH:mm:ss" in the default time zone.
            if (useDeviceClock) {
				/*剩余毫秒数*/
                timeLeft = (long) (DATE_FORMAT
                        .parse(epiTime).getTime()
                        - (new Date()).getTime() + Ts*1000);	//使用服务器时间与本地时间相减

                Date eqArriveTime = new Date(
                        (new Date()).getTime()+timeLeft);
                Log.d("cal", "地震到达时间 --> " + DATE_FORMAT.format(eqArriveTime));
                this.setEqArriveTime(eqArriveTime);
            } else {
				/*剩余毫秒数*/
                timeLeft = (long) (DATE_FORMAT
                        .parse(epiTime).getTime()
                        - DATE_FORMAT.parse(sendTime)
                        .getTime() + Ts*1000);	//使用服务器时间

                Date eqArriveTime = new Date(
                        DATE_FORMAT.parse(sendTime).getTime()+timeLeft);
                Log.d("cal", "地震到达时间 --> " + DATE_FORMAT.format(eqArriveTime));
                this.setEqArriveTime(eqArriveTime);
            }
        } catch (ParseException e) {
            // If parsing fails, timeLeft stays 0, so the countdown becomes 0 and eqArriveTime
            // keeps any earlier value.
            Log.d("cal", "时间格式转化"+e.getMessage());
        }

        long day = timeLeft / 86400000;
        long hour = timeLeft / 3600000 - 24 * day;
        long min = timeLeft / 60000 - 24 * day * 60 - 60 * hour;
        long sec = timeLeft / 1000 - 24 * day * 60 * 60 - 60 * hour * 60 - 60
                * min;	 //时间换算

        // Integer division truncates toward zero, so 18237 ms gives 18 s and -500 ms gives 0.
        int FinalTimeLeft = (int) (timeLeft / 1000);

        Log.d("DataProcessor", "预警时间 --> " + FinalTimeLeft);

        // A warning whose arrival time has already passed reports 0 instead of a negative count.
        if (FinalTimeLeft < 0)
            FinalTimeLeft = 0;
        this.setCountdown(FinalTimeLeft);
    }


    /**
     * Wraps the epicentre, the magnitude and the user's position into a one-element city array,
     * runs AttenuationIntensity over it, and reads the result back from intensityInt of that
     * single element.
     */
    public void calIntensity(float longitude, float latitude) {
        // 初始化地震信息
        EarthquakeInformation eqInfor1 = new EarthquakeInformation();

        eqInfor1.getEpic().setLon((float)eqLon_d);
        eqInfor1.getEpic().setLat((float)eqLat_d);

        eqInfor1.getMag().setMs((float)epiMagnitude);

        CityInformation city = new CityInformation();

        city.longitude = longitude;
        city.latitude = latitude;

        CityInformation cityInfor[] = new CityInformation[] { city };

        // 计算地震情况下的人群预测烈度
        AttenuationIntensity attenIntensity = new AttenuationIntensity(eqInfor1);

        // 计算城市或城市群预测平均烈度
        attenIntensity.getCityIntensity(cityInfor);

        // 有人员伤亡情况再计算城市A05烈度
        if (eqInfor1.getMag().getmI() > 0)
            attenIntensity.getCityA05Intensity(cityInfor);
        int intensity = cityInfor[0].intensityInt;
        Log.d("cal", "烈度 --> " + intensity);
        this.setIntensity(intensity);

        // An intensity of 0 is shown as "1", so the string form never reads "0"; every other value
        // is printed as it is.
        if(intensity == 0){
        	this.setIntersityStr("1");
        }else{
            this.setIntersityStr(String.valueOf(intensity));
        }
    }
}
