/*
 * Shows a paged list of past earthquakes fetched from the server, passing a fixed value of 5.0
 * with every list request. Pulling down reloads page 1, and pulling up appends the next page while
 * currentPage is below totalPageCount. Each successful response overwrites both counters with the
 * server's values and then either replaces or extends the adapter's data. Tapping a row trims a
 * trailing ".0" from the shock time, turns the record into a DataProcessor, and opens the source
 * screen with it in countdown mode.
 */
package org.telvirio.earthquakewarn.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.api.BaseResponseHandler;
import org.telvirio.earthquakewarn.controller.EarthQuakeController;
import org.telvirio.earthquakewarn.model.Earlywarning;
import org.telvirio.earthquakewarn.ui.adapter.EarthquakeListAdapter;
import org.telvirio.earthquakewarn.util.Utils;
import org.telvirio.earthquakewarn.util.WaitingUtil;
import org.telvirio.earthquakewarn.util.intensity_cal.DataProcessor;
import org.json.JSONObject;

/**
 * 震情回放
 *
 */
public class EarthquakePlaybackActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView ptrlv_eq;

    private ArrayList<Earlywarning> earthquakes;

    private EarthquakeListAdapter earthquakeListAdapter;

    /**
     * Overwritten with the page number the server reports in each successful response.
     */
    private int currentPage = 1;

    /**
     * Stays 0 until the first successful response arrives, so an earlier pull-up sends no request.
     */
    private int totalPageCount = 0;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, EarthquakePlaybackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_earthquake_playback);
        initNavBar(R.string.earthquake_playback);
        // 初始化PullToRefreshListView
        ptrlv_eq = (PullToRefreshListView) findViewById(R.id.ptrlv_eq);
        // BOTH enables both pull directions, which map to onPullDownToRefresh and
        // onPullUpToRefresh.
        ptrlv_eq.setMode(PullToRefreshBase.Mode.BOTH);
        ptrlv_eq.setOnRefreshListener(this);

        earthquakeListAdapter = new EarthquakeListAdapter(this, earthquakes);
        ptrlv_eq.getRefreshableView().setAdapter(earthquakeListAdapter);
        ptrlv_eq.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The list's click position is one ahead of the adapter index, so one is
                // subtracted before the item is looked up.
                Earlywarning earlywarning = (Earlywarning) earthquakeListAdapter.getItem(position - 1);
                // For example, "12:30:05.0" becomes "12:30:05". The record is changed in place, so
                // the adapter's item keeps the trimmed value.
                if(earlywarning.getShockTime().endsWith(".0")) {
                    earlywarning.setShockTime(earlywarning.getShockTime().substring(0, earlywarning.getShockTime().length() - 2));
                }
                DataProcessor dataProcessor = Utils.calcEqData(earlywarning);
                Intent intent = new Intent(EarthquakePlaybackActivity.this, EarthquakeSourceActivity.class);
                intent.putExtra("org.telvirio.earthquakewarn.EarthquakeSourceActivity.INTENT_EXTRA_IS_COUNTDOWN", true);
                intent.putExtra("org.telvirio.earthquakewarn.EarthquakeSourceActivity.INTENT_EXTRA_DATA", dataProcessor);
                startActivity(intent);
            }
        });
        // The first page is requested as soon as the view is built.
        loadData(1);
    }

    private void loadData(final int pageNum) {
        EarthQuakeController.earthQuakeList(this, pageNum, 5.0, new BaseResponseHandler() {

            @Override
            protected void onRealSuccess(JSONObject businessJsonString) {
                try {
                    String success = businessJsonString.getString("success");
                    // "success" is compared as the string "1". Any other value leaves the list and
                    // both counters unchanged.
                    if ("1".equals(success)) {
                        totalPageCount = businessJsonString.getInt("pageCount");
                        currentPage = businessJsonString.getInt("pageNum");
                        Gson gson = new Gson();
                        ArrayList<Earlywarning> earthquakeList = gson.fromJson(businessJsonString.getString("list"),
                                new TypeToken<ArrayList<Earlywarning>>() {
                                }.getType());
                        // The page number returned by the server, not the one requested, decides
                        // whether the list is replaced or extended.
                        if (currentPage == 1) {
                            earthquakes = earthquakeList;
                            earthquakeListAdapter.notifyDataSetChanged(earthquakeList);
                        } else {
                            earthquakeListAdapter.addData(earthquakeList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when parsing fails, so the pull indicator and the waiting dialog
                    // never stay visible after a response.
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
        // For example, on page 2 of 3 this requests page 3, while on page 3 of 3 no request is
        // sent.
        if (currentPage < totalPageCount) {
            loadData(currentPage + 1);
        } else {
            // With no further page, completion is posted to run after the current pull callback
            // returns, so the indicator still resets even though no load was started.
            ptrlv_eq.post(new Runnable() {
                @Override
                public void run() {
                    ptrlv_eq.onRefreshComplete();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("EarthquakePlaybackActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("EarthquakePlaybackActivity");
        MobclickAgent.onPause(this);
    }
}
