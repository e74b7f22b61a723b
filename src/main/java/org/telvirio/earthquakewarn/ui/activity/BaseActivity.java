/*
 * Base for the app's screens. It asks for a custom title bar before any content is set, lets
 * subclasses put either the main or the secondary navigation bar into it, and wraps the runtime
 * permission flow. Subclasses call setContentView first, then initMainNavBar or an initNavBar
 * overload, and only after that initRightButton. Permission requests sent with code 100 come back
 * through onRequestPermissionsResult. It calls doSomethingNeetPermission when every result is
 * granted and showNeetPermissionDialog otherwise. Both hooks are empty here, so a subclass
 * supplies the behaviour by overriding them.
 */
package org.telvirio.earthquakewarn.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.telvirio.earthquakewarn.R;

public class BaseActivity extends FragmentActivity {

    /**
     * Log tag for the lifecycle trace printed in onCreate.
     */
    private static final String TAG = "BaseActivity";

    /**
     * Views of the secondary bar. They stay null until an initNavBar overload runs; initMainNavBar
     * does not set them.
     */
    protected ImageButton ibBack;
    protected TextView tvTitle;
    protected Button btnRight;
    protected RelativeLayout rlNavBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature only works before setContentView, which is why it sits in the base
        // onCreate ahead of any subclass layout. An exception from either call is printed and not
        // rethrown.
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "onCreate: " + this.getClass().getSimpleName());
    }

    protected void initMainNavBar() {
        // Fills the custom title area with the main bar layout. This relies on the
        // FEATURE_CUSTOM_TITLE request made in onCreate.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.navbar_main);
    }

    /**
     * Installs the secondary bar and then looks up its views, which only exist once setFeatureInt
     * has inflated that layout. The back button forwards to onBackPressed, and resId is the string
     * resource shown as the title.
     */
    protected void initNavBar(int resId) {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.navbar_second);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (Button) findViewById(R.id.btnRight);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tvTitle.setText(resId);
    }

    /**
     * Same steps as the resource-id overload, but takes the title text directly.
     */
    protected void initNavBar(String title) {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.navbar_second);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (Button) findViewById(R.id.btnRight);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tvTitle.setText(title);
    }

    /**
     * btnRight is only assigned by initNavBar, so calling this before it throws a
     * NullPointerException.
     */
    protected void initRightButton() {
        btnRight.setVisibility(View.VISIBLE);
    }

    /**
     * 判断是否有某项权限
     */
    public boolean hasPermission(String... strPermission) {
        // Runtime permissions start at Android 6.0 (M), so older versions always get true. On M
        // and later, each listed permission must be granted: the first missing one returns false.
        // An empty argument list returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : strPermission) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * 申请权限
     */
    public void requestPerssion(final int code, String tip, final String... strPermission) {
        // For each permission, if the platform asks for a rationale (the user denied it before), a
        // dialog with tip is shown and the request goes out only when its positive button is
        // tapped. Otherwise the request goes out at once. Every request carries the whole
        // strPermission array and code, which onRequestPermissionsResult switches on.
        for (final String permission : strPermission) {
            //用户已经拒绝过一次，再次弹出权限申请对话框需要给用户一个解释
            if (ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.this, permission)) {
                // A null tip becomes an empty dialog message.
                final String finalTip = TextUtils.isEmpty(tip) ? "" : tip;
                new AlertDialog.Builder(this).setMessage(finalTip).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(BaseActivity.this, strPermission, code);
                    }
                }).show();
            } else {
                ActivityCompat.requestPermissions(BaseActivity.this, strPermission, code);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 100 reaches the hooks; other codes are ignored. The loop stops at
            // the first result that is not PERMISSION_GRANTED. An empty grantResults array leaves
            // allHasPermission true and so leads to doSomethingNeetPermission.
            case 100:
                boolean allHasPermission = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allHasPermission = false;
                        break;
                    }
                }
                if (allHasPermission) {
                    doSomethingNeetPermission();
                } else {
                    showNeetPermissionDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called when request 100 returns with any permission denied.
     */
    public void showNeetPermissionDialog() {

    }

    /**
     * Called when request 100 returns with every permission granted.
     */
    public void doSomethingNeetPermission() {

    }

}
