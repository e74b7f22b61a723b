/*
 * Shows the privacy text and a confirm button whose label and enabled state follow the stored
 * "privacy" flag in SharePreUtils. Tapping the button stores true and disables it, so consent is
 * recorded once and shown as already given on later visits.
 */
package org.telvirio.earthquakewarn.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.util.SharePreUtils;

public class PrivacyActivity extends BaseActivity {
    TextView tv_confirm;

    public static void launch(Context context) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        // Reads the stored flag when the activity opens, so an earlier consent shows as a disabled
        // "已同意" button.
        if (SharePreUtils.getInstance().getBoolean("privacy")) {
            tv_confirm.setText("已同意");
            tv_confirm.setEnabled(false);
        } else {
            tv_confirm.setText("同意");
            tv_confirm.setEnabled(true);

        }
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before the label changes; disabling the button blocks repeat
                // taps until the screen is opened again.
                SharePreUtils.getInstance().put("privacy", true);
                tv_confirm.setText("已同意");
                tv_confirm.setEnabled(false);
            }
        });
        initNavBar(R.string.privacy);
    }
}
