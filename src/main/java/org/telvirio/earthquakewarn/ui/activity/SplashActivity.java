/*
 * On the first launch, shows a terms page in a WebView whose confirm button is enabled once a page
 * finishes loading. Confirming stores a "has_splash" flag in the "share_data" preferences, then
 * goes to the main screen if fine location is granted and otherwise asks for it. On later launches
 * the stored flag sends the user straight to MainActivity. The result of the permission request
 * decides whether to go on or show a toast.
 */
package org.telvirio.earthquakewarn.ui.activity;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.util.ToastUtil;

public class SplashActivity extends FragmentActivity {

    public static final String FILE_NAME = "share_data";
    private static final String HAS_SPLASH = "has_splash";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // True only after the confirm button was tapped on an earlier launch; then no layout is
        // set and this activity finishes at once.
        if (hasSplash()) {
            gotoMain();
        } else {
            setContentView(R.layout.activity_splash);
            final View tv_confirm = findViewById(R.id.tv_confirm);

            WebView myWebView = (WebView) findViewById(R.id.myWebView);
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.getSettings().setSupportZoom(false);
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 使用WebView加载显示url
                    view.loadUrl(url);
                    // 返回true
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs for each finished page, including pages opened from links, so the
                    // button is enabled after the first load completes.
                    tv_confirm.setEnabled(true);
                }
            });
            tv_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is saved before the permission check, so even if location is
                    // refused the splash is skipped on the next launch.
                    setHasSplash();
                    if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION /* 精确定位 */)) {
                        gotoMain();
                    } else {
                        requestPerssion(100, "请开启定位权限！", Manifest.permission.ACCESS_FINE_LOCATION /* 精确定位 */);
                    }
                }
            });
            myWebView.loadUrl("https://api.quake-alert.example/sharefile/warn/fjapp/provision");
        }
    }


    private void gotoMain() {
        MainActivity.launch(this);
        finish();
    }


    /**
     * 判断是否已显示过闪屏页
     */
    private boolean hasSplash() {
        SharedPreferences sp = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        return sp.getBoolean(HAS_SPLASH, false);
    }

    private void setHasSplash() {
        SharedPreferences sp = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(HAS_SPLASH, true);
        // commit writes synchronously, so the flag is stored before gotoMain finishes this
        // activity.
        editor.commit();
    }

    public boolean hasPermission(String... perms) {

        // Below Android 6.0 permissions are granted at install time, so the method returns true
        // without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : perms) {
                if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    public void requestPerssion(final int reqCode, String tip, final String... perms) {
        for (String perm : perms) {

            // True after the user has already refused the permission once; this flow then goes to
            // the main screen without asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                gotoMain();

            } else {
                Log.d("SPLASH", "3//" + tip);
                // Passes the whole perms array on every loop pass; the tip text is only logged.
                ActivityCompat.requestPermissions(this, perms, reqCode);
            }
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches the code 100 passed from the confirm button. Each granted result opens the
            // main screen; a refused one shows a toast and keeps the user on the splash.
            case 100:
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        // 有未被允许的权限
                        ToastUtil.showToastLong(this, "请开启定位权限,和读写外部权限!");
                    } else {
                        gotoMain();
                    }
                }
                break;
            default:
                break;
        }
    }

}
