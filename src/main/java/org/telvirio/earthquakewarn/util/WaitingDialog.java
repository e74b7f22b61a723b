/*
 * A wait dialog that the user cannot close by touching outside or pressing back. A first back
 * press instead goes through WaitingUtil.dismiss, so the shared instance is cleared as well. show
 * hides the message line, and showWithText fills it and shows it.
 */
package org.telvirio.earthquakewarn.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telvirio.earthquakewarn.R;

/**
 * 等待Dialog
 */
class WaitingDialog extends Dialog {
	private LinearLayout llBackground;
	private TextView tvMessage;

	public WaitingDialog(Context context) {
		super(context, R.style.WaitingDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_waiting);

		llBackground = findViewById(R.id.llBackground);
		tvMessage = findViewById(R.id.tvMessage);

		setCanceledOnTouchOutside(false);
		setCancelable(false);
		setOnKeyListener(keylistener);
	}

	@Override
	public void show() {
		// super.show() comes first because Dialog runs onCreate on the first show, and tvMessage
		// is null until then.
		super.show();
		tvMessage.setVisibility(View.GONE);
	}

	public void showWithText(String msg) {
		super.show();
		tvMessage.setText(msg);
		tvMessage.setVisibility(View.VISIBLE);
	}

	// 监听返回键
	OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean result = false;
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				WaitingUtil.dismiss();
				result = true;
			}
			return result;
		}
	};
}
