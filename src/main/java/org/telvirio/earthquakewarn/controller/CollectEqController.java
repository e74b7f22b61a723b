package org.telvirio.earthquakewarn.controller;

import com.loopj.android.http.RequestParams;

import org.telvirio.earthquakewarn.api.ApiHttpClient;
import org.telvirio.earthquakewarn.api.BaseResponseHandler;

public class CollectEqController {

    /**
     * 公民地震上报
     * @param province
     * @param city
     * @param county
     * @param longitude
     * @param latitude
     * @param felt 感觉程度
     * @param damage 有无破损
     * @param casualties 伤亡情况
     * @param weather
     * @param picEncode 图片base64 编码
     * @param picTypes 图片格式
     * @param handler
     */
    public static void report(String province,String city,String county,Double longitude,
                              Double latitude,Integer felt,Integer damage,Integer casualties,
                              Integer weather, String picEncode, String picTypes, final BaseResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("province",province);
        params.put("city",city);
        params.put("county",county);
        params.put("longitude",longitude);
        params.put("latitude",latitude);
        params.put("felt",felt);
        params.put("damage",damage);
        params.put("casualties",casualties);
        params.put("weather",weather);
        params.put("picEncode",picEncode);
        params.put("picTypes",picTypes);
        ApiHttpClient.post("/collectEq/save",params,handler);
    }

}
