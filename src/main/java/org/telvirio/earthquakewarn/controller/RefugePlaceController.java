/*
 * Fetches refuge places for a city code, raising the waiting indicator before posting.
 */
package org.telvirio.earthquakewarn.controller;

import android.app.Activity;

import com.loopj.android.http.RequestParams;

import org.telvirio.earthquakewarn.api.ApiHttpClient;
import org.telvirio.earthquakewarn.api.BaseResponseHandler;
import org.telvirio.earthquakewarn.util.WaitingUtil;

public class RefugePlaceController {
    public static void getList(Activity _activity, String cityCode,  final BaseResponseHandler handler) {
        WaitingUtil.show(_activity);
        RequestParams params = new RequestParams();
        params.put("cityCode", cityCode);
        // Unlike the other controllers, this call passes a full address instead of a path starting
        // with a slash.
        ApiHttpClient.post("http://test.app.example/earthquake-admin/api/refugePlace/getList.json", params, handler);
    }
}
