package com.quaberia.xiuchang.share.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.quaberia.xiuchang.share.ShareChannel;
import com.quaberia.xiuchang.share.ShareInfo;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Shares to one channel: QQ and QZone through the QQ SDK; the two Weibos by posting a status to
 * the channel's open platform with the user's authorization (a channel token with its expiry),
 * kept in the preferences "share_auth". The open platforms are reached under the API base URL
 * ({@link #openPlatformUrl}). WeChat is {@link WechatShare}.
 */
public class ShareHandler {

    /** The app's id on the QQ open platform. */
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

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

    /** Where the channel's open platform answers {@code path}, e.g. "oauth2/authorize". */
    public static String openPlatformUrl(ShareChannel channel, String path) {
        return ApiConfig.getBaseUrl() + "open/" + channel.getKey() + "/" + path;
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
        expiresAt = System.currentTimeMillis() + parseLong(bundle.getString("expires_in")) * 1000L;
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

    /** Shares; {@code callback} is told the outcome on the main thread. */
    public void executeShare(ShareInfo info, final ShareCallback callback) {
        if (channel == ShareChannel.QQ || channel == ShareChannel.QZONE) {
            shareToQq(info, callback);
            return;
        }
        new RequestBuilder<BaseResult>(BaseResult.class, openPlatformUrl(channel, ""), "statuses/update")
                .add("access_token", channelToken == null ? "" : channelToken)
                .add("status", nonNull(info.getShareMessage()))
                .add("pic", nonNull(info.getShareImageUrl()))
                .execute(new ResultCallback<BaseResult>() {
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

    private void shareToQq(ShareInfo info, final ShareCallback callback) {
        Bundle params = new Bundle();
        params.putString("title", info.getShareTitle());
        params.putString("summary", info.getShareMessage());
        params.putString("targetUrl", info.getTargetUrl());
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(JSONObject response) {
                onShareFinished(new ShareResult(true, null), callback);
            }

            @Override
            public void onError(UiError error) {
                onShareFinished(new ShareResult(false, error.errorMessage), callback);
            }

            @Override
            public void onCancel() {
                onShareFinished(new ShareResult(false, null), callback);
            }
        };
        Tencent tencent = Tencent.createInstance(QQ_APP_ID, activity);
        if (channel == ShareChannel.QZONE) {
            ArrayList<String> images = new ArrayList<String>();
            if (info.getShareImageUrl() != null) {
                images.add(info.getShareImageUrl());
            }
            params.putStringArrayList("imageUrl", images);
            tencent.shareToQzone(activity, params, listener);
        } else {
            params.putString("imageUrl", info.getShareImageUrl());
            tencent.shareToQQ(activity, params, listener);
        }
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

    private static long parseLong(String value) {
        try {
            return value == null ? 0L : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
