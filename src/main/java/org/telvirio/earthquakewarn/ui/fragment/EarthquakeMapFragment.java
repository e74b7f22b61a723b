/*
 * Shows the latest bulletin on a map page with its place, coordinates, time, magnitude, depth and
 * an intensity computed for the device's position. onCreateView builds the cached view once,
 * passes the creation call to the MapView and wires a normal/satellite toggle. It also starts
 * location through MapController and requests bulletin page 1. When the response arrives, the
 * first bulletin is copied into an Earlywarning so that a DataProcessor can compute intensity from
 * the latitude and longitude held by MapController. onResume, onPause and onDestroy pass the
 * fragment's lifecycle on to the MapView.
 */
package org.telvirio.earthquakewarn.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.api.BaseResponseHandler;
import org.telvirio.earthquakewarn.controller.BulletinController;
import org.telvirio.earthquakewarn.controller.MapController;
import org.telvirio.earthquakewarn.model.Bulletin;
import org.telvirio.earthquakewarn.model.Earlywarning;
import org.telvirio.earthquakewarn.util.StringUtil;
import org.telvirio.earthquakewarn.util.WaitingUtil;
import org.telvirio.earthquakewarn.util.intensity_cal.DataProcessor;
import org.json.JSONObject;

public class EarthquakeMapFragment extends Fragment {
    private View view;

    protected ImageButton ibBack;
    protected TextView tvTitle;

    private TextView tv_place_name;
    private TextView tv_coordinates;
    private TextView tv_place_time;
    private TextView tv_magnitude;
    private TextView tv_intensity;
    private TextView tv_depth;
    private RadioGroup rg_map_mode;

    MapView mMapView = null;
    AMap mAMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	if (view == null) {
	    view = inflater.inflate(R.layout.fragment_earthquakemap, null);
	    initNavBar(view);
	    mMapView = (MapView) view.findViewById(R.id.gdmapView);
	    // The onResume, onPause and onDestroy calls passed on below rely on this call having run
	    // first; getMap is read only after it.
	    mMapView.onCreate(savedInstanceState);// 此方法必须调用
	    mAMap = mMapView.getMap();

	    tv_place_name = (TextView) view.findViewById(R.id.tv_place_name);
	    tv_coordinates = (TextView) view.findViewById(R.id.tv_coordinates);
	    tv_place_time = (TextView) view.findViewById(R.id.tv_place_time);
	    tv_magnitude = (TextView) view.findViewById(R.id.tv_magnitude);
	    tv_intensity = (TextView) view.findViewById(R.id.tv_intensity);
	    tv_depth = (TextView) view.findViewById(R.id.tv_depth);
	    rg_map_mode = (RadioGroup) view.findViewById(R.id.rg_map_mode);
	    rg_map_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		    // Any other checked id leaves the map type unchanged.
		    switch (checkedId) {
		    case R.id.rbtn_normal:
			mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
			break;
		    case R.id.rbtn_satellite:
			mAMap.setMapType(AMap.MAP_TYPE_SATELLITE);
			break;

		    default:
			break;
		    }
		}
	    });

	    setCenter();
	    loadData();
	    mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
		    // Returning false lets the map run its default handling for a marker click.
		    return false;
		}
	    });
	}
	// A view that still has a parent cannot be attached again, so the cached view is detached
	// before it is returned.
	ViewGroup patent = (ViewGroup) view.getParent();
	if (patent != null) {
	    patent.removeView(view);
	}
	return view;
    }

    private void initNavBar(View view) {
	ibBack = (ImageButton) view.findViewById(R.id.ibBack);
	tvTitle = (TextView) view.findViewById(R.id.tvTitle);

	ibBack.setVisibility(View.GONE);
	tvTitle.setText("地震定位");
    }

    private void setCenter() {
	// The callback ignores its arguments; the position is read later through MapController's
	// getLat and getLon in showEq.
	MapController.getInstance().start(new MapController.OnReceiveLocationInfoListener() {

	    @Override
	    public void onReceiveLocationInfo(AMapLocation aMapLocation, double lon, double lat) {
		// 仅启动定位，结果不作处理
	    }
	});
    }

    private void loadData() {
	BulletinController.list(getActivity(), 1, new BaseResponseHandler() {

	    @Override
	    protected void onRealSuccess(JSONObject businessJsonString) {
		try {
		    String success = businessJsonString.getString("success");
		    if ("1".equals(success)) {
			// Only the first entry of page 1 is shown. A pageCount above zero with an empty list
			// makes get(0) throw, which ends in the catch below.
			if (businessJsonString.getInt("pageCount") > 0) {
			    ArrayList<Bulletin> bulletins = new Gson().fromJson(businessJsonString.getString("list"),
				    new TypeToken<ArrayList<Bulletin>>() {}.getType());
			    showEq(bulletins.get(0));
			}
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
		    // Only the waiting dialog is closed here, since this page has no refresh indicator to
		    // stop.
		    WaitingUtil.dismiss();
		}
	    }
	});
    }

    private void showEq(Bulletin bulletin) {
	tv_place_name.setText(bulletin.getPlaceName());
	// 保留2位小数
	DecimalFormat df = new DecimalFormat("######0.00");
	// The format string is chosen from the signed coordinates, while the numbers are passed as
	// absolute values, so a latitude of -33.8 is printed as "33.80".
	tv_coordinates.setText(String.format(
		StringUtil.toProperLonLatFormat(bulletin.getLongitude(), bulletin.getLatitude()),
		df.format(Math.abs(bulletin.getLongitude())), df.format(Math.abs(bulletin.getLatitude()))));
	tv_place_time.setText(bulletin.getShockTime());
	// Concatenating with "" turns the numeric values into text for the TextViews.
	tv_magnitude.setText(bulletin.getMagnitude() + "");
	tv_depth.setText(bulletin.getDepth() + "");
	// Only coordinates, magnitude, place name and shock time are copied; depth is not set on the
	// Earlywarning.
	Earlywarning earlywarning = new Earlywarning();
	earlywarning.setLatitude(bulletin.getLatitude());
	earlywarning.setLongitude(bulletin.getLongitude());
	earlywarning.setMagnitude(bulletin.getMagnitude());
	earlywarning.setPlaceName(bulletin.getPlaceName());
	earlywarning.setShockTime(bulletin.getShockTime());
	DataProcessor dataProcessor = new DataProcessor(earlywarning);
	// Latitude is passed before longitude, and both are the values MapController holds when this
	// response is handled.
	dataProcessor.calc(MapController.getInstance().getLat(), MapController.getInstance().getLon());
	tv_intensity.setText(dataProcessor.getIntensityStr());
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
	super.onDestroy();
	// mMapView is assigned in onCreateView, so these lifecycle calls assume the view was created.
	mMapView.onDestroy();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
	super.onResume();
	mMapView.onResume();
	MobclickAgent.onPageStart("EarthquakeMapFragment");
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
	super.onPause();
	mMapView.onPause();
	MobclickAgent.onPageEnd("EarthquakeMapFragment");
    }
}
