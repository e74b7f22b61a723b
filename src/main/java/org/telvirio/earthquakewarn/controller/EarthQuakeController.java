/*
 * Requests earthquake lists from the server, always sending the user's coordinates. earthQuakeList
 * is paged, filters by a magnitude value and raises the waiting indicator. getTop1 fetches one
 * record from page one and, like the bulletin version, chooses live or stored coordinates from the
 * location setting.
 */
package org.telvirio.earthquakewarn.controller;

import android.app.Activity;

import com.loopj.android.http.RequestParams;

import org.telvirio.earthquakewarn.api.ApiHttpClient;
import org.telvirio.earthquakewarn.api.BaseResponseHandler;
import org.telvirio.earthquakewarn.config.AppContext;
import org.telvirio.earthquakewarn.constant.GlobalConstant;
import org.telvirio.earthquakewarn.util.StringUtil;
import org.telvirio.earthquakewarn.util.WaitingUtil;

/**
 * 地震
 */
public class EarthQuakeController {

    public static void earthQuakeList(Activity _activity, int page, Double magnitude, final BaseResponseHandler handler) {
        WaitingUtil.show(_activity);
        RequestParams params = new RequestParams();
        params.put("pageNum", page);
        params.put("magnitude", magnitude);
        // These come from the MapController singleton, so they read 0.0 before any successful fix
        // and hold the last good fix after a failed one.
        params.put("userLon", MapController.getInstance().getLon());
        params.put("userLat", MapController.getInstance().getLat());
        ApiHttpClient.post("/earthQuake/list.json", params, handler);
    }

    public static void getTop1(final BaseResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("pageNum", 1);
        params.put("pageSize", 1);
        String mLocation = AppContext.getInstance().getProperty(GlobalConstant.SYS_LOCATION);
        // Empty or "on" uses the live fix; any other value sends the saved USER_LON/USER_LAT
        // property strings.
        if (StringUtil.isEmpty(mLocation) || mLocation.equals(GlobalConstant.SYS_NOTICE_ON)) {
            params.put("userLon", MapController.getInstance().getLon());
            params.put("userLat", MapController.getInstance().getLat());
        } else {
            params.put("userLon", AppContext.getInstance().getProperty(GlobalConstant.USER_LON));
            params.put("userLat", AppContext.getInstance().getProperty(GlobalConstant.USER_LAT));
        }
        ApiHttpClient.post("/earthQuake/list.json", params, handler);
    }

}
