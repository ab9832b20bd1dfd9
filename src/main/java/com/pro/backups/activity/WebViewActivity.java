/*
 * Opens the page named by the "URL" extra through WebViewUtil under the title "广告". Closing first
 * steps back through the page history.
 */
package com.pro.backups.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.pro.backups.R;
import com.pro.backups.utils.WebViewUtil;

public class WebViewActivity extends BaseActivity {
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        wv = findViewById(R.id.wv);
        ((TextView) findViewById(R.id.tv_title)).setText("广告");
        new WebViewUtil().loadWebView(WebViewActivity.this, wv, getIntent().getStringExtra("URL"));
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
    }

    /**
     * The back arrow and any other finish call go back one page while history remains, and close
     * the activity only from the first page.
     */
    @Override
    public void finish() {
        if (wv.canGoBack()) {
            wv.goBack();
        } else {
            super.finish();
        }
    }
}
