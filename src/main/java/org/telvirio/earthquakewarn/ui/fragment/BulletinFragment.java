/*
 * Shows earthquake bulletins page by page in a pull-to-refresh list, fetched through
 * BulletinController and parsed with Gson. The view and the list are built once and cached, so a
 * rows already loaded are kept when the fragment's view is created again. Pulling down reloads
 * page 1, which replaces the adapter data; pulling up requests the next page, which is appended.
 * The fields currentPage and totalPageCount, overwritten by each successful response, decide
 * whether another page exists. Tapping a row opens BulletinSourceActivity with that bulletin.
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
import org.telvirio.earthquakewarn.controller.BulletinController;
import org.telvirio.earthquakewarn.model.Bulletin;
import org.telvirio.earthquakewarn.ui.activity.BulletinSourceActivity;
import org.telvirio.earthquakewarn.ui.adapter.BulletinListAdapter;
import org.telvirio.earthquakewarn.util.WaitingUtil;
import org.json.JSONObject;

/**
 * 地震公告
 * 
 */
public class BulletinFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private View view;

    private PullToRefreshListView ptrlv_bulletin;
    private BulletinListAdapter bulletinListAdapter;

    private ArrayList<Bulletin> bulletins;
    /**
     * Both counters start as if nothing is loaded; with totalPageCount 0 a pull-up sends no
     * request until a load succeeds.
     */
    private int currentPage = 1;
    private int totalPageCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	if (view == null) {
	    view = inflater.inflate(R.layout.fragment_bulletin, container, false);

	    ptrlv_bulletin = (PullToRefreshListView) view.findViewById(R.id.ptrlv_bulletin);
	    // BOTH turns on pull-down and pull-up, which lead to onPullDownToRefresh and
	    // onPullUpToRefresh below.
	    ptrlv_bulletin.setMode(PullToRefreshBase.Mode.BOTH);
	    ptrlv_bulletin.setOnRefreshListener(this);

	    bulletinListAdapter = new BulletinListAdapter(getActivity(), bulletins);
	    ptrlv_bulletin.getRefreshableView().setAdapter(bulletinListAdapter);

	    // 查看详情
	    ptrlv_bulletin.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		    Intent intent = new Intent(getActivity(), BulletinSourceActivity.class);
		    // The tapped position is one higher than the adapter index, so position - 1 picks the
		    // bulletin that was shown in that row.
		    intent.putExtra(
			    "org.telvirio.earthquakewarn.EarthquakeSourceActivity.INTENT_EXTRA_BULLETIN",
			    (Bulletin) bulletinListAdapter.getItem(position - 1));
		    startActivity(intent);
		}
	    });

	    loadData(1);
	}
	// 复用的视图需先从原父容器中移除
	ViewGroup patent = (ViewGroup) view.getParent();
	// Android throws if a view that still has a parent is added to another container, so the
	// cached view must be detached here.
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
    public void loadData(int pageNum) {
	BulletinController.list(getActivity(), pageNum, new BaseResponseHandler() {

	    @Override
	    protected void onRealSuccess(JSONObject businessJsonString) {
		try {
		    String success = businessJsonString.getString("success");
		    if ("1".equals(success)) {
			totalPageCount = businessJsonString.getInt("pageCount");
			currentPage = businessJsonString.getInt("pageNum");
			// A response with pageCount 0 leaves the current rows as they were.
			if (totalPageCount > 0) {
			    ArrayList<Bulletin> bulletinList = new Gson().fromJson(businessJsonString.getString("list"),
				    new TypeToken<ArrayList<Bulletin>>() {}.getType());
			    // Page 1 replaces both the field and the adapter's rows; any later page is added
			    // after the rows already shown, so pageNum 2 follows page 1.
			    if (currentPage == 1) {
				bulletins = bulletinList;
				bulletinListAdapter.notifyDataSetChanged(bulletinList);
			    } else {
				bulletinListAdapter.addData(bulletinList);
			    }
			}
		    }
		} catch (Exception e) {
		    // Missing keys or a malformed list end up here; the finally block still stops the
		    // refresh indicator and closes the waiting dialog.
		    e.printStackTrace();
		} finally {
		    ptrlv_bulletin.onRefreshComplete();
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
	// With currentPage 3 and totalPageCount 3 no request is sent; the refresh is ended through
	// post so that it runs after this callback has returned.
	if (currentPage < totalPageCount) {
	    loadData(currentPage + 1);
	} else {
	    ptrlv_bulletin.post(new Runnable() {

		@Override
		public void run() {
		    ptrlv_bulletin.onRefreshComplete();
		}
	    });
	}
    }
}
