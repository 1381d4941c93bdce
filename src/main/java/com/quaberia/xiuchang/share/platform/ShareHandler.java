package com.quaberia.xiuchang.share.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.quaberia.xiuchang.share.ShareChannel;
import com.quaberia.xiuchang.share.ShareInfo;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;

/**
 * Shares to one channel. The share is posted to our server ({@code share/post/<channel>}), which
 * passes it on to the channel. For the Weibo channels the user's authorization (a channel token
 * with its expiry) is kept in the preferences "share_auth" and sent along.
 */
public class ShareHandler {

    private static final String PREFS_AUTH = "share_auth";

    protected final Activity activity;
    protected final ShareChannel channel;

    /** The channel token of the authorization restored or saved last, or null. */
    private String channelToken;

    /** When that token expires, in ms since the epoch. */
    private long expiresAt;

    public ShareHandler(Activity activity, ShareChannel channel) {
        this.activity = activity;
        this.channel = channel;
    }

    /**
     * Keeps the authorization the user gave ("access_token", "expires_in" in seconds, optional
     * "uid") for later shares.
     */
    public void saveAuthState(Activity activity, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        channelToken = bundle.getString("access_token");
        long expiresIn = parseLong(bundle.get("expires_in"));
        expiresAt = System.currentTimeMillis() + expiresIn * 1000L;
        prefs(activity).edit()
                .putString(channel.getKey() + "_token", channelToken)
                .putLong(channel.getKey() + "_expires_at", expiresAt)
                .putString(channel.getKey() + "_uid", bundle.getString("uid"))
                .apply();
    }

    /** Reads back the authorization saved earlier, if any. */
    public void restoreAuthState(Activity activity) {
        SharedPreferences prefs = prefs(activity);
        channelToken = prefs.getString(channel.getKey() + "_token", null);
        expiresAt = prefs.getLong(channel.getKey() + "_expires_at", 0L);
    }

    /**
     * Whether the channel needs a (new) authorization before sharing: true for a Weibo channel
     * without an unexpired token, false for the channels that need none.
     */
    public boolean isExpired() {
        return channel.needsAuth() && (channelToken == null || System.currentTimeMillis() >= expiresAt);
    }

    /** Posts the share; {@code callback} is told the outcome on the main thread. */
    public void executeShare(ShareInfo info, final ShareCallback callback) {
        RequestBuilder<BaseResult> request = new RequestBuilder<BaseResult>(BaseResult.class,
                ApiConfig.getBaseUrl(), "share/post")
                .add(channel.getKey())
                .add("access_token", UserSession.getAccessToken())
                .add("title", nonNull(info.getShareTitle()))
                .add("message", nonNull(info.getShareMessage()))
                .add("url", nonNull(info.getTargetUrl()))
                .add("image", nonNull(info.getShareImageUrl()))
                .add("qd", AppEnvironment.RequestParams.getParams().get("f"));
        if (channel.needsAuth()) {
            request.add("channel_token", nonNull(channelToken));
        }
        request.execute(new ResultCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                onShareFinished(new ShareResult(true, null), callback);
            }

            @Override
            public void onFailure(BaseResult result) {
                onShareFinished(new ShareResult(false, result == null ? null : result.getMessage()), callback);
            }
        });
    }

    /** Tells {@code callback} the outcome of a share. */
    protected void onShareFinished(ShareResult result, ShareCallback callback) {
        if (callback != null) {
            callback.onShareResult(result);
        }
    }

    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences(PREFS_AUTH, Context.MODE_PRIVATE);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private static long parseLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0L : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
