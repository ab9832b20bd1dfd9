/*
 * Prepares a WebView for pages that need JavaScript and DOM storage, lays them out with a wide
 * viewport fitted to the screen, keeps each link navigation inside the view, then loads the given
 * URL.
 */
package com.pro.backups.utils;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView 通用设置：开启 JS 和 DOM 存储，页面内的链接留在当前 WebView 中打开
 */
public class WebViewUtil {

    public void loadWebView(Activity activity, WebView webView, String url) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Both overloads are overridden because newer Android calls the WebResourceRequest one and
        // older versions the String one; each loads the URL here and returns true so no other app
        // handles it.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        Log.e("herb", "加载网页 " + url + " " + activity.getClass().getSimpleName());
        webView.loadUrl(url);
    }
}
