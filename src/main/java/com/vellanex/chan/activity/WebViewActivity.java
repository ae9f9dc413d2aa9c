/*
 * Shows a web page whose title and address arrive in the intent extras "title" and "url"; init
 * sets the title, then loads the url in the WebView.
 */
package com.vellanex.chan.activity;

import android.webkit.WebView;

import com.vellanex.chan.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 网页: 标题和地址由 "title", "url" 传入
 */
@ContentView(R.layout.activity_web_view)
public class WebViewActivity extends BaseActivity {
    @ViewInject(R.id.web_view)
    private WebView webView;

    @Override
    protected void init() {
        setTitle(getIntent().getStringExtra("title"));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
