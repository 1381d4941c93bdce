package com.quaberia.xiuchang.share.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quaberia.xiuchang.share.ShareChannel;
import com.quaberia.xiuchang.share.platform.ShareHandler;
import com.quaberia.xiuchang.share2.AuthWebDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Gets the user's authorization for a Weibo channel through the channel's web authorization page
 * in an {@link AuthWebDialog}, and tells the {@link AuthCallback}. The page hands the token back
 * in the redirect to {@link #redirectUrl}, which the dialog catches.
 */
public class ActivityResultHandler {

    /** The app's key on the Weibo open platforms. */
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    private final ShareChannel channel;
    private AuthCallback authCallback;

    public ActivityResultHandler(ShareChannel channel) {
        this.channel = channel;
    }

    public void setAuthCallback(AuthCallback callback) {
        this.authCallback = callback;
    }

    /** Shows the channel's authorization page. */
    public void authorize(Activity activity) {
        String url = ShareHandler.openPlatformUrl(channel, "oauth2/authorize") + "?client_id=" + APP_KEY
                + "&response_type=token&display=mobile&redirect_uri=" + encode(redirectUrl(channel));
        new AuthWebDialog(activity, url, new AuthCallback() {
            @Override
            public void onAuthSuccess(Bundle bundle) {
                if (authCallback != null) {
                    authCallback.onAuthSuccess(bundle);
                }
            }

            @Override
            public void onAuthFailure(String errorMsg) {
                if (authCallback != null) {
                    authCallback.onAuthFailure(errorMsg);
                }
            }
        }).show();
    }

    /**
     * The web authorization answers through its dialog and starts no screen for a result, so an
     * activity result carries nothing for it.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Where the authorization page sends the token (never loaded: the dialog stops there). */
    public static String redirectUrl(ShareChannel channel) {
        return ShareHandler.openPlatformUrl(channel, "callback");
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
