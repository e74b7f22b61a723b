/*
 * Shows a pull-to-refresh list of popular-science entries: one entry built locally, always at the
 * top, followed by pages fetched from the server. `page` holds the page last requested and
 * `tolpage` the highest page a pull-up may move to; each successful response resets `tolpage`. A
 * pull-down sets `isRefresh` and page 0, so the next success clears the list, re-adds the top
 * entry and then appends. Tapping an entry opens a video player for "video" entries and a web page
 * for every other entry.
 */
package org.telvirio.earthquakewarn.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.api.ApiHttpClient;
import org.telvirio.earthquakewarn.api.BaseResponseHandler;
import org.telvirio.earthquakewarn.model.KepuBean;
import org.telvirio.earthquakewarn.ui.adapter.KepuAdapter;
import org.telvirio.earthquakewarn.util.WaitingUtil;
import org.json.JSONObject;

public class EarthquakeKepuActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * The request URL is this string, then the page number, then TOKEN; for page 1 that is
	 * ".../latest/1?access_token=...".
	 */
	private static String KEPU_URL = "https://api.quake-alert.example/sharedata/kepu/latest/";
	private static String TOKEN = "?access_token=YOUR_ACCESS_TOKEN";
	private static String FIRST = "http://www.science-museum.example";
	private KepuAdapter adapter;
	private PullToRefreshListView ptl;
	private int page = 0;
	/**
	 * Starting at 2 lets a pull-up request page 1 even before the first response has set a real
	 * value.
	 */
	private int tolpage = 2;
	private List<KepuBean> kepuList;
	/**
	 * The waiting dialog is shown only for the initial load; the first success dismisses it and
	 * clears this flag.
	 */
	private boolean isFirst = true;
	/**
	 * Set by a pull-down so that onRealSuccess replaces the list instead of appending to it.
	 */
	private boolean isRefresh;

	public static void launch(Context context) {
		Intent intent = new Intent(context, EarthquakeKepuActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earthquake_kepu);
		initNavBar(R.string.popular_science);
		// initListview must run before initTopData because it creates kepuList; the top entry is
		// added before the request so it stays at index 0.
		initListview();
		if (isFirst) {
			WaitingUtil.show(this);
		}
		initTopData();
		requestKepuList();
	}

	/**
	 * 这里是顶部科普馆链接，不从服务器获取，在本地构造。
	 */
	private void initTopData() {
		KepuBean kepuBean = new KepuBean();
		// "first" is not "video", so tapping this entry opens HtmlActivity with the description as
		// its title.
		kepuBean.url_type = "first";
		kepuBean.url = FIRST;
		kepuBean.description = getString(R.string.kepuGuan);
		kepuList.add(kepuBean);
	}

	private void initListview() {
		kepuList = new ArrayList<KepuBean>();
		ptl = (PullToRefreshListView) findViewById(R.id.listView);
		ptl.setMode(PullToRefreshBase.Mode.BOTH);
		ptl.setOnRefreshListener(this);
		// The adapter holds this same list instance, so later changes to kepuList only need
		// notifyDataSetChanged to show.
		adapter = new KepuAdapter(kepuList);
		ptl.getRefreshableView().setAdapter(adapter);
		ptl.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// 增加了header，所以位置要-1
		int position = pos - 1;
		if ("video".equals(kepuList.get(position).url_type)) {
			// 打开视频
			VideoActivity.launch(this, kepuList.get(position).url);
		} else {
			// 打开网页
			HtmlActivity.launch(this, kepuList.get(position).description,
					kepuList.get(position).url);
		}
	}


	private void requestKepuList() {
		 ApiHttpClient.get(KEPU_URL + page + TOKEN, null,
				 new BaseResponseHandler() {
		 @Override
		 public void onFailure(int statusCode, Header[] headers,
		 String responseString, Throwable throwable) {
			 Log.d("上拉加载", "error");
			 WaitingUtil.dismiss();
			 // 加载失败的页下次上拉重新加载
			 if (!isRefresh && page > 0) page--;
			 ptl.post(new Runnable() {
				// 在run中调用刷新完毕通知回到listview, 然后执行刷新完毕
				@Override
				public void run() {
					ptl.onRefreshComplete();
				}
			});
		 }
		
		 @Override
		 public void onSuccess(int statusCode, Header[] headers,
		 JSONObject jsonResult) {
			if (isFirst) {
				WaitingUtil.dismiss();
				isFirst = false;
			}
			// Ends the pull indicator first, so it stops even when the activity is finishing and
			// the data below is skipped.
			ptl.onRefreshComplete();
		 onRealSuccess(jsonResult);
		 }
		
		 @Override
		 protected void onRealSuccess(JSONObject businessJsonString) {
		 // Skips list updates once the activity is closing.
		 if (!isFinishing()) {
		 if (isRefresh) { // 如果是刷新则清空
		 isRefresh = false;
		 kepuList.clear();
		 // Re-adds the local top entry after clearing so it stays first.
		 initTopData();
		 }
		  List<KepuBean> loadList = KepuBean
		 .resolve(businessJsonString);
		 if (kepuList == null) {
		 tolpage = page - 1;
		 } else {
		 kepuList.addAll(loadList);
		 // 不足一页时不再加载更多
		 if (loadList.size() < 3) {
		 tolpage = page - 1;
		 } else {
		 tolpage = page + 1;
		 }
		 }
		 adapter.notifyDataSetChanged();
		 }
		 }
		 });
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		isRefresh = true;
		page = 0;
		requestKepuList();
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		isRefresh = false;
		// When no further page is allowed, the else branch only ends the pull animation and sends
		// no request.
		if (tolpage > page) {
			page++;
			requestKepuList();
		} else {
			ptl.post(new Runnable() {
				// 在run中调用刷新完毕通知回到listview, 然后执行刷新完毕
				@Override
				public void run() {
					ptl.onRefreshComplete();
				}
			});
		}
	}
}
