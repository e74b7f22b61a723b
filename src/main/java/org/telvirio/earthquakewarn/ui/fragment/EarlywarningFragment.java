/*
 * Lists earthquake early-warning records page by page in a pull-to-refresh list, loaded through
 * EarthQuakeController and parsed with Gson. The view is inflated once and cached. The fields
 * currentPage and totalPageCount are overwritten by each successful response and decide whether a
 * pull-up fetches currentPage + 1 or only ends the refresh animation. Page 1 replaces the
 * adapter's rows, and later pages are appended. Tapping a row trims its shock time and turns it
 * into a DataProcessor through Utils.calcEqData. It then opens EarthquakeSourceActivity with that
 * result and a countdown flag.
 */
package org.telvirio.earthquakewarn.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.api.BaseResponseHandler;
import org.telvirio.earthquakewarn.controller.EarthQuakeController;
import org.telvirio.earthquakewarn.model.Earlywarning;
import org.telvirio.earthquakewarn.ui.activity.EarthquakeSourceActivity;
import org.telvirio.earthquakewarn.ui.adapter.EarthquakeListAdapter;
import org.telvirio.earthquakewarn.util.Utils;
import org.telvirio.earthquakewarn.util.WaitingUtil;
import org.telvirio.earthquakewarn.util.intensity_cal.DataProcessor;
import org.json.JSONObject;

/**
 * 地震预警
 * 
 */
public class EarlywarningFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private View view;

    private PullToRefreshListView ptrlv_eq;
    private EarthquakeListAdapter earthquakeListAdapter;

    private ArrayList<Earlywarning> earthquakes;

    /**
     * Both counters are replaced by the pageNum and pageCount of the last successful response;
     * before one arrives, pull-up sends no request.
     */
    private int currentPage = 1;
    private int totalPageCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	if (view == null) {
	    view = inflater.inflate(R.layout.fragment_earlywarning, container, false);

	    ptrlv_eq = (PullToRefreshListView) view.findViewById(R.id.ptrlv_eq);
	    ptrlv_eq.setOnRefreshListener(this);

	    earthquakeListAdapter = new EarthquakeListAdapter(getActivity(), earthquakes);
	    ptrlv_eq.getRefreshableView().setAdapter(earthquakeListAdapter);

	    // 查看详情
	    ptrlv_eq.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		    // The tapped position is one higher than the adapter index, so position - 1 selects
		    // the record shown in that row.
		    Earlywarning earlywarning = (Earlywarning) earthquakeListAdapter.getItem(position - 1);
        		// A time ending in ".0" loses those two characters, so "12:30:05.0" becomes
        		// "12:30:05". The record is changed in place, so the adapter keeps the trimmed
        		// value and a later tap finds nothing to strip.
        		if(earlywarning.getShockTime().endsWith(".0")){
        		    earlywarning.setShockTime(earlywarning.getShockTime().substring(0, earlywarning.getShockTime().length() - 2));
        		}
		    // The activity receives the computed DataProcessor rather than the raw record, so any
		    // change to the record must happen before this call.
		    DataProcessor dataProcessor = Utils.calcEqData(earlywarning);
		    Intent intent = new Intent(getActivity(), EarthquakeSourceActivity.class);
		    intent.putExtra("org.telvirio.earthquakewarn.EarthquakeSourceActivity.INTENT_EXTRA_DATA", dataProcessor);
		    // Opening from this list always sets the countdown extra to true.
		    intent.putExtra("org.telvirio.earthquakewarn.EarthquakeSourceActivity.INTENT_EXTRA_IS_COUNTDOWN", true);
		    startActivity(intent);
		}
	    });

	    loadData(1);
	}
	// 复用的视图需先从原父容器中移除
	ViewGroup patent = (ViewGroup) view.getParent();
	if (patent != null) {
	    patent.removeView(view);
	}
	return view;
    }

    /**
     * 加载数据
     * 
     * @param pageNum
     *            页码
     */
    private void loadData(int pageNum) {
	EarthQuakeController.earthQuakeList(getActivity(), pageNum, 0.0, new BaseResponseHandler() {

	    @Override
	    protected void onRealSuccess(JSONObject businessJsonString) {
		try {
		    String success = businessJsonString.getString("success");
		    if ("1".equals(success)) {
			totalPageCount = businessJsonString.getInt("pageCount");
			currentPage = businessJsonString.getInt("pageNum");
			// A response with pageCount 0 leaves the rows already shown untouched.
			if (totalPageCount > 0) {
			    ArrayList<Earlywarning> earthquakeList = new Gson().fromJson(
				    businessJsonString.getString("list"), new TypeToken<ArrayList<Earlywarning>>() {
				    }.getType());
			    // Page 1 replaces the field and the adapter's rows; higher pages are appended
			    // after them.
			    if (currentPage == 1) {
				earthquakes = earthquakeList;
				earthquakeListAdapter.notifyDataSetChanged(earthquakeList);
			    } else {
				earthquakeListAdapter.addData(earthquakeList);
			    }
			}
		    }
		} catch (Exception e) {
		    // A missing key or unparsable list lands here; the finally block still ends the pull
		    // animation and closes the waiting dialog.
		    e.printStackTrace();
		} finally {
		    ptrlv_eq.onRefreshComplete();
		    WaitingUtil.dismiss();
		}
	    }
	});
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	loadData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	// When the last page is already loaded, no request is sent; the refresh is ended through post
	// so that it runs after this callback returns.
	if (currentPage < totalPageCount) {
	    loadData(currentPage + 1);
	} else {
	    ptrlv_eq.post(new Runnable() {

		@Override
		public void run() {
		    ptrlv_eq.onRefreshComplete();
		}
	    });
	}
    }
}
