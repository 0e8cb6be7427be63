/*
 * Shows the link passed in the "url" intent extra inside an embedded WebView with JavaScript
 * turned on; a missing or empty extra leaves the page blank.
 */
package com.solveren.weilian.plugins.im.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solveren.huanbao.R;

/**
 * 点滴链接详情：在页面内打开分享的链接(extra url)
 */
public class SocialUrlDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activitv_distrbutedatail);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接内跳转仍在本页面打开
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string, so loadUrl is
        // only called when some text was passed.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
