/*
 * Shows a fixed help page in a WebView, with a progress bar that is visible while a page loads.
 * JavaScript and zoom are on, and wide viewport with overview mode starts the page zoomed out to
 * fit its width.
 */
package com.quaberia.xiuchang.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;

public class HelpActivity extends BaseSlideClosableActivity {

    private static final String WEB_URL = "http://help.example/notice/239?f=3g";

    private ProgressBar mProgressBar;

    private void initWebView() {
        WebView webView = (WebView) findViewById(R.id.id_help_center_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {// 加载完成
                // Hides the bar once loading finishes; onPageStarted shows it again for the next
                // load.
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {// 开始加载
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });
        // Any exception from loadUrl is printed and the view is left with no page.
        try {
            webView.loadUrl(WEB_URL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_help_center);

        // Must be assigned before initWebView, whose client callbacks use it.
        mProgressBar = (ProgressBar) findViewById(R.id.id_help_progressbar);

        initWebView();
    }
}
