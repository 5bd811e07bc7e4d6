package com.dc.tuer.me.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dc.tuer.R;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.LocalData;
import com.melrono.app.FastActivity;

/**
 * A web page: shows the title and loads the page (extras "url", "title").
 */
@ContentView(R.layout.act_web)
public class WebActivity extends FastActivity {
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.webview)
    WebView webview;
    @LocalData("url")
    String url;
    @LocalData("title")
    String title;

    @Override
    protected void alreadyPrepared() {
        tvTitle.setText(title);
        webview.getSettings().setJavaScriptEnabled(true);
        // Links open in this page, not in a browser.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url);
    }

    @Bind(R.id.img_back)
    private void back() {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        webview.destroy();
        super.onDestroy();
    }
}
