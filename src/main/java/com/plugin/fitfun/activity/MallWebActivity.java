/*
 * Shows the page named by the intent's "URL" extra in a full-screen WebView. Setting a plain
 * WebViewClient keeps link clicks loading inside this WebView.
 */
package com.plugin.fitfun.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 在WebView中显示URL参数指定的网页 */
public class MallWebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
