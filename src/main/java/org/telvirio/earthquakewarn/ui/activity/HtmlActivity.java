/*
 * Shows a web page under a nav bar title; launch() packs the title and URL into extras that
 * onCreate reads back, and the extra keys are private to this class.
 */
package org.telvirio.earthquakewarn.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.telvirio.earthquakewarn.R;

/**
 * 网页
 */
public class HtmlActivity extends BaseActivity {
    private static final String INTENT_EXTRA_TITLE = "org.telvirio.earthquakewarn.HtmlActivity.INTENT_EXTRA_TITLE";
    private static final String INTENT_EXTRA_URL = "org.telvirio.earthquakewarn.HtmlActivity.INTENT_EXTRA_URL";

    public static void launch(Context context, String title, String url) {
        Intent intent = new Intent(context, HtmlActivity.class);
        intent.putExtra(INTENT_EXTRA_TITLE, title);
        intent.putExtra(INTENT_EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        initNavBar(getIntent().getStringExtra(INTENT_EXTRA_TITLE));
        WebView webView = (WebView) findViewById(R.id.webView);
        // Without this, scripts on the loaded page do not run.
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页内打开
        webView.setWebViewClient(new WebViewClient());
        // The URL is loaded exactly as launch() passed it.
        webView.loadUrl(getIntent().getStringExtra(INTENT_EXTRA_URL));
    }
}
