/*
 * Page viewer: it inflates the SDK's layout by name, makes the back view call finish, and loads
 * the intent's WEB_URL into the WebView.
 */
package com.lanrenia.sdk.market.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrenia.sdk.market.util.AppUtils;

/**
 * Shows the page named by the "WEB_URL" extra, such as the privacy policy.
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and id are looked up by name through AppUtils, which must already hold a context
        // from init.
        setContentView(AppUtils.getLayoutRes("mix_activity_web"));
        findViewById(AppUtils.getIdRes("mix_title_back")).setOnClickListener(v -> finish());

        WebView webView = findViewById(AppUtils.getIdRes("mix_web_container"));
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("WEB_URL"));
    }
}
