/*
 * Lets the user pick a county from an AreaView picker embedded in the layout and save it as their
 * location. save() resolves the county's centre with an asynchronous AMap district search; only in
 * that callback are district, latitude and longitude stored in AppContext, the location setting
 * switched to its off value, BD_USER_LOCATION broadcast and the screen closed.
 */
package org.telvirio.earthquakewarn.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.zf.iosdialog.widget.AreaView;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.config.AppContext;
import org.telvirio.earthquakewarn.constant.GlobalConstant;
import org.telvirio.earthquakewarn.util.StringUtil;
import org.telvirio.earthquakewarn.util.ToastUtil;

/**
 * 关闭自动定位后手动选择所在地
 */
public class MyLocationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        initNavBar(R.string.my_location);
        ((FrameLayout) findViewById(R.id.fl_area)).addView(AreaView.getInstance(this).dialogm());
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // The same AreaView singleton embedded in onCreate holds the selection, so it is read from
        // getInstance again.
        final String county = AreaView.getInstance(this).getCountyName();
        // A blank selection shows a toast and starts no search.
        if (StringUtil.isEmpty(county)) {
            ToastUtil.showToastShort(this, "请选择地区");
            return;
        }
        // 查询所选区县的中心点
        DistrictSearch search = new DistrictSearch(this);
        DistrictSearchQuery query = new DistrictSearchQuery();
        query.setKeywords(county);
        // Only the centre point is needed, so boundary data is not requested.
        query.setShowBoundary(false);
        search.setQuery(query);
        search.setOnDistrictSearchListener(new DistrictSearch.OnDistrictSearchListener() {
            @Override
            public void onDistrictSearched(DistrictResult districtResult) {
                // Only the first district match is used.
                DistrictItem districtItem = districtResult.getDistrict().get(0);
                // The centre prints as two comma-separated numbers; the first part is stored as
                // latitude and the second as longitude, e.g. 39.9,116.4 gives lat 39.9 and lon
                // 116.4.
                String[] center = districtItem.getCenter().toString().split(",");
                AppContext.getInstance().setProperty(GlobalConstant.USER_DISTRICT, county);
                AppContext.getInstance().setProperty(GlobalConstant.USER_LAT, center[0]);
                AppContext.getInstance().setProperty(GlobalConstant.USER_LON, center[1]);
                AppContext.getInstance().setProperty(GlobalConstant.SYS_LOCATION, GlobalConstant.SYS_NOTICE_OFF);
                sendBroadcast(new Intent(GlobalConstant.BD_USER_LOCATION));
                finish();
            }
        });
        // Returns at once; the listener above runs when the result comes back.
        search.searchDistrictAnsy();
    }
}
