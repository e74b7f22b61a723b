/*
 * The popup's content view is set up and sized right away while the request runs asynchronously,
 * so the window may appear blank until a successful response fills in the text.
 */
package org.telvirio.earthquakewarn.ui.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.api.ApiHttpClient;
import org.telvirio.earthquakewarn.api.BaseResponseHandler;
import org.json.JSONObject;

/**
 * Popup showing the "content" text the server answers for a relative URL, such as about us.
 */
public class InfoPopupWindow extends PopupWindow {

	public InfoPopupWindow(Context context, String relativeUrl) {
		super(context);
		// The layout's root must be a TextView for this cast to hold.
		final TextView tvContent = (TextView) LayoutInflater.from(context).inflate(R.layout.popwin_info, null);
		ApiHttpClient.post(relativeUrl, new RequestParams(), new BaseResponseHandler() {
			@Override
			protected void onRealSuccess(JSONObject businessJsonString) {
				// optString returns an empty string when "content" is missing.
				tvContent.setText(businessJsonString.optString("content"));
			}
		});
		this.setContentView(tvContent);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take key events such as back.
		this.setFocusable(true);
		this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_round_white_10));
	}
}
