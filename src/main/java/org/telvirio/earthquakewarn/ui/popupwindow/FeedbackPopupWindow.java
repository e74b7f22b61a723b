/*
 * A focusable popup that sizes to its content, collects feedback text and sends it through
 * UserController.userinfoFeedback. Pressing submit with empty text shows a toast and sends
 * nothing. Otherwise the popup reads the "success" field of the reply: "1" shows success and
 * dismisses, "-1" shows failure, and any other value shows the login-timeout message. A touch
 * listener on the inflated root dismisses the popup when a finger lifts above the top of the
 * feedback_layout child.
 */
package org.telvirio.earthquakewarn.ui.popupwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.api.BaseResponseHandler;
import org.telvirio.earthquakewarn.controller.UserController;
import org.telvirio.earthquakewarn.util.StringUtil;
import org.telvirio.earthquakewarn.util.ToastUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackPopupWindow extends PopupWindow {
	private Button btn_submit;
	private EditText et_content;
	private View view;

	public FeedbackPopupWindow(final Context context) {
		super(context);

		view = LayoutInflater.from(context).inflate(
				R.layout.popwin_feedback, null);
		this.et_content = (EditText) view.findViewById(R.id.et_content);
		
		this.btn_submit = (Button) view.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (StringUtil.isEmpty(et_content.getText().toString())) {
					ToastUtil.showToastShort(context, "反馈内容不能为空");
				    return;
				}
				
				// The text is read from the field again at send time. The reply is handled only in
				// onRealSuccess. If the "success" key is missing, getString throws JSONException,
				// which is printed and leaves the popup open with no toast.
				UserController.userinfoFeedback(et_content.getText().toString(), new BaseResponseHandler(){

					@Override
					protected void onRealSuccess(JSONObject businessJsonString) {
						try {
							String success = businessJsonString.getString("success");
							// Comparing with the literal first ("1".equals) means a null value
							// falls through to the login-timeout branch instead of throwing.
							if ("1".equals(success)) {
								ToastUtil.showToastShort(context, R.string.opreation_success);
								FeedbackPopupWindow.this.dismiss();
							} else if ("-1".equals(success)) {
								ToastUtil.showToastShort(context, R.string.opreation_fail);
							} else {
								// 登录超时
								ToastUtil.showToastShort(context, R.string.login_timeout);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				});
				
				
			}
		});
		
		
		
		// 设置弹出窗体的View
		this.setContentView(view);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_round_white_10));
		
		// view添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {

				// The threshold is the top offset of feedback_layout inside the root. With a top
				// of 120, a release at y=40 counts as outside and dismisses, while a release at
				// y=200 keeps the popup. Returning true consumes every touch on the root.
				int height = view.findViewById(R.id.feedback_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}
}
