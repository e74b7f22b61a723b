/*
 * A RelativeLayout that inflates popwin_eq_info as its child and fills it with the place name,
 * time and magnitude from a DataProcessor. The constructor must call initView before setPoiDetail,
 * because the text views are looked up through this layout's findViewById and exist only after the
 * inflated view has been added.
 */
package org.telvirio.earthquakewarn.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.util.intensity_cal.DataProcessor;

/**
 * 气泡视图，用于在地图上点击地图气泡显示震源信息
 */
public class BubbleEarthquakeView extends RelativeLayout{
    private TextView tv_place_name = null;
    private TextView tv_place_time = null;
    private TextView tv_magnitudes = null;
    private Context mContext = null;
    private View mView = null;

    public BubbleEarthquakeView(Context context, DataProcessor info) {
        super(context);
        mContext = context;
        initView();
        setPoiDetail(info);
   }

    /**
     * 设置气泡所需要展示的震源信息
     */
    private void setPoiDetail(DataProcessor info) {
        tv_place_name = (TextView) findViewById(R.id.tv_place_name);
        tv_place_time = (TextView) findViewById(R.id.tv_place_time);
        tv_magnitudes = (TextView) findViewById(R.id.tv_magnitudes);

        tv_place_name.setText(info.getEpiLocationCName());
        // Keeps only the text after the first space, so "day 12:30:00" shows "12:30:00". A time
        // with no space makes split return one element, and index 1 then throws
        // ArrayIndexOutOfBoundsException.
        tv_place_time.setText(info.getEpiTime().split(" ")[1]);
        // Appending "" turns the number into a String. This selects the CharSequence overload of
        // setText, not the int overload that expects a resource id.
        tv_magnitudes.setText(info.getEpiMagnitude() + "");
    }

    private void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.popwin_eq_info, null);
        int x = 150;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(x, RelativeLayout.LayoutParams.WRAP_CONTENT);

        addView(mView);
    }
}
