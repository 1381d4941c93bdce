/*
 * Shows a provider's authorization page in a full-screen web view and reports the token back
 * through AuthCallback. onCreate puts up a progress dialog, loads authUrl into a hidden WebView,
 * and ProgressChromeClient reveals the page and drops the progress dialog once loading reaches
 * 100. On every page start, AuthWebViewClient parses the URL's parameters, and once it finds an
 * access_token with a positive expires_in it passes them to the callback, stops loading and
 * dismisses the dialog. A back press on either window closes both.
 */
package com.quaberia.xiuchang.share2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.share.auth.AuthCallback;
import com.quaberia.xiuchang.share.util.UrlParams;
import com.lorrovio.sdk.util.StringUtils;

/**
 * 授权网页的DIALOG
 */
public final class AuthWebDialog extends Dialog {

    /**
     * 请求地址
     */
    private String authUrl;
    /**
     * 对话框
     */
    private ProgressDialog progressDialog;
    /**
     * 网页视图
     */
    private WebView webView;
    /**
     * 认证回调
     */
    private AuthCallback callback;

    /**
     * The callback may be null, because onPageStarted checks it before use; an empty authUrl fails
     * at once rather than loading a blank page.
     */
    public AuthWebDialog(Context context, String authUrl, AuthCallback callback) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        if (StringUtils.isEmpty(authUrl))
            throw new IllegalArgumentException("authUrl can not be null.");
        this.authUrl = authUrl;
        this.callback = callback;
    }

    @Override
    public final void onBackPressed() {
        // Also reached from the progress dialog's key listener, so one back press closes both
        // windows; progressDialog is only assigned in onCreate.
        super.onBackPressed();
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        if (isShowing())
            dismiss();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null check builds the progress dialog once per instance, so a repeated onCreate
        // reuses it instead of stacking a second one.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setTitle(getContext().getString(R.string.share_waiting_dialog_title));
            progressDialog.setMessage(getContext().getString(R.string.share_waiting_dialog_message));
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the first event of a back press (repeat count 0) is acted on, and
                    // returning true for every key means the progress dialog never handles keys by
                    // itself.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    return true;
                }
            });
        }
        if (!progressDialog.isShowing())
            progressDialog.show();

        /** 隐藏标题栏 */
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /** 加载授权网页 */
        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AuthWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.loadUrl(authUrl);
        // The view stays invisible until ProgressChromeClient sees progress 100, so the user never
        // sees a half-loaded page.
        webView.setVisibility(View.INVISIBLE);
        /** 将授权网页视图加入对话框, 加载完成后再显示 */
        addContentView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 授权的WebView处理器
     */
    private final class AuthWebViewClient extends WebViewClient {

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Runs for each navigation, including redirects, so a redirect to a URL carrying
         * access_token=abc&expires_in=7200 is caught before its page loads.
         */
        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {

            /** 从URL解析授权参数 */
            Bundle bundle = UrlParams.parse(url);
            if (null != bundle && bundle.size() > 0 && isTokenValid(bundle.getString("access_token"), bundle.getString("expires_in"))) {
                /** 授权信息解析成功! */
                if (null != callback)
                    callback.onAuthSuccess(bundle);
                // Stopping the load keeps the redirect target from rendering after the token has
                // already been delivered.
                view.stopLoading();
                dismiss();
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error aborts the load rather than proceeding.
            handler.cancel();
        }

        /**
         * Returns true only when both values are non-empty and the expiry works out later than
         * now, which in practice means a positive number of seconds: "7200" gives now + 7,200,000
         * ms and passes, while "0" or "-5" fail.
         */
        private static boolean isTokenValid(String token, String seconds) {
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(seconds)) {
                return false;
            } else {
                try {
                    long expiresAt = System.currentTimeMillis() + Long.parseLong(seconds) * 1000L;
                    if (System.currentTimeMillis() < expiresAt) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        }
    }

    /**
     * 进度条处理器
     */
    private final class ProgressChromeClient extends WebChromeClient {

        @Override
        public final void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // 100 is the final progress value, so it is the point at which the page counts as
            // fully loaded.
            if (newProgress == 100) {

                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                webView.setVisibility(View.VISIBLE);
            }
        }
    }
}
