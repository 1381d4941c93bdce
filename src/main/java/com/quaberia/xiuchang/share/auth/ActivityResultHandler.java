package com.quaberia.xiuchang.share.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quaberia.xiuchang.share.ShareChannel;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;
import com.lorrovio.sdk.util.StringUtils;

/**
 * Gets the user's authorization for a share channel and tells the {@link AuthCallback}. Our server
 * holds the user's bound channel accounts and answers {@code share/authorize/<channel>} with a
 * channel token. A sign-in screen of the channel, when one is used, answers through
 * {@link #handleActivityResult} under {@link #REQUEST_CODE_AUTHORIZE} instead.
 */
public class ActivityResultHandler {

    /** Request code of a channel sign-in screen started for a result. */
    public static final int REQUEST_CODE_AUTHORIZE = 0x5A01;

    private final ShareChannel channel;
    private AuthCallback authCallback;

    /** The outcome that came before a callback was set: a bundle on success, else a message. */
    private Bundle pendingSuccess;
    private String pendingFailure;
    private boolean finished;

    public ActivityResultHandler(ShareChannel channel) {
        this.channel = channel;
    }

    /** Sets the callback; an outcome that already came is told at once. */
    public void setAuthCallback(AuthCallback callback) {
        this.authCallback = callback;
        if (pendingSuccess != null) {
            Bundle bundle = pendingSuccess;
            pendingSuccess = null;
            callback.onAuthSuccess(bundle);
        } else if (pendingFailure != null) {
            String message = pendingFailure;
            pendingFailure = null;
            callback.onAuthFailure(message);
        }
    }

    /** Asks our server for the user's token on the channel. */
    public void authorize() {
        new RequestBuilder<ShareAuthResult>(ShareAuthResult.class, ApiConfig.getBaseUrl(), "share/authorize")
                .add(channel.getKey())
                .add("access_token", UserSession.getAccessToken())
                .add("qd", AppEnvironment.RequestParams.getParams().get("f"))
                .execute(new ResultCallback<ShareAuthResult>() {
                    @Override
                    public void onSuccess(ShareAuthResult result) {
                        ShareAuthResult.Data data = result.getData();
                        if (data == null || StringUtils.isEmpty(data.getAccessToken())) {
                            fail(result.getMessage());
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("access_token", data.getAccessToken());
                        bundle.putString("expires_in", String.valueOf(data.getExpiresIn()));
                        bundle.putString("uid", data.getUid());
                        succeed(bundle);
                    }

                    @Override
                    public void onFailure(ShareAuthResult result) {
                        fail(result == null ? null : result.getMessage());
                    }
                });
    }

    /**
     * Takes the answer of a channel sign-in screen: on RESULT_OK its extras hold "access_token"
     * and "expires_in". Results of other requests are not for this handler.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_AUTHORIZE) {
            return;
        }
        Bundle extras = data == null ? null : data.getExtras();
        if (resultCode == Activity.RESULT_OK && extras != null
                && !StringUtils.isEmpty(extras.getString("access_token"))) {
            succeed(extras);
        } else {
            fail(extras == null ? null : extras.getString("error"));
        }
    }

    private void succeed(Bundle bundle) {
        if (finished) {
            return;
        }
        finished = true;
        if (authCallback != null) {
            authCallback.onAuthSuccess(bundle);
        } else {
            pendingSuccess = bundle;
        }
    }

    private void fail(String message) {
        if (finished) {
            return;
        }
        finished = true;
        String text = message == null ? "" : message;
        if (authCallback != null) {
            authCallback.onAuthFailure(text);
        } else {
            pendingFailure = text;
        }
    }
}
