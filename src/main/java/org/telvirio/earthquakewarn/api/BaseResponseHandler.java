/*
 * Base JSON callback for API requests: every outcome first closes the waiting indicator, then a
 * reply carrying a success key is passed to the subclass's onRealSuccess. Other replies, failures
 * and unparsable replies end in a toast. A failure without a body is shown as a timeout and also
 * calls AppContext init.
 */
package org.telvirio.earthquakewarn.api;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.config.AppContext;
import org.telvirio.earthquakewarn.util.ToastUtil;
import org.telvirio.earthquakewarn.util.WaitingUtil;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponseHandler extends JsonHttpResponseHandler {
	private final String TAG = "BaseResponseHandler";

	/**
	 * method:处理成功返回JSON字符串
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		WaitingUtil.dismiss();
		Log.d(TAG, response.toString());
		try {
			// Only the presence of the key matters here; its value does not select the branch.
			if (response.has("success")) {
				response.getString("success");
				onRealSuccess(response);
			} else {
				// getString throws when message is absent, so such a reply lands in the catch
				// block and shows the server error toast.
				String msg = response.getString("message");
				if (msg == null) {
					ToastUtil.showToastShort(AppContext.getInstance(), R.string.timeout);
					AppContext.getInstance().init();
				} else {
					Log.e(TAG, msg);
					ToastUtil.showToastShort(AppContext.getInstance(), msg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.showToastShort(AppContext.getInstance(), R.string.server_error);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
		WaitingUtil.dismiss();
		e.printStackTrace();
		// A null error body is treated as no reply at all, hence the timeout toast.
		if (errorResponse == null) {
				ToastUtil.showToastShort(AppContext.getInstance(), R.string.timeout);
				AppContext.getInstance().init();
		} else {
			Log.e(TAG, errorResponse.toString());
			ToastUtil.showToastShort(AppContext.getInstance(), R.string.server_error);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
		WaitingUtil.dismiss();
		throwable.printStackTrace();
		if (responseString == null) {
			ToastUtil.showToastShort(AppContext.getInstance(), R.string.timeout);
			AppContext.getInstance().init();
		} else {
			Log.e(TAG, responseString);
			ToastUtil.showToastShort(AppContext.getInstance(), R.string.server_error);
		}
	}

	protected abstract void onRealSuccess(JSONObject jsonResult);
}
