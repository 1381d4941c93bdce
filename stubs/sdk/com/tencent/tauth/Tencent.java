/*
 * Stand-in for the Tencent (QQ) open SDK's entry point (com.tencent.tauth.Tencent). No QQ app or
 * QQ server is reached: login signs in a stand-in QQ account whose openid and access token come
 * from the settings "qq.openid" and "qq.token" (system properties), else a demo account's. A
 * share to QQ or QZone is answered as sent, as the SDK does once the user has sent it in QQ.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ sign-in for one app id. The session is kept per app id for the life of the process.
 */
public class Tencent {

    /** The demo QQ account used when no setting names another. */
    public static final String DEMO_OPENID = "5A6B7C8D9E0F11223344556677889900";
    public static final String DEMO_ACCESS_TOKEN = "DEMOQQTOKEN0000000000000000000001";

    /** Lifetime of a session, in seconds (90 days). */
    private static final long EXPIRES_IN = 90L * 24 * 3600;

    private static final java.util.Map<String, Tencent> sInstances = new java.util.HashMap<String, Tencent>();

    private String mOpenId;

    private String mAccessToken;

    private long mExpiresAt;

    private Tencent() {
    }

    /** The instance for {@code appId}. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = sInstances.get(appId);
        if (tencent == null) {
            tencent = new Tencent();
            sInstances.put(appId, tencent);
        }
        return tencent;
    }

    /**
     * Signs in with QQ for the permissions in {@code scope}. The answer comes to {@code listener}
     * on the main thread: the openid, access token and lifetime (seconds) of the QQ account.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        final String openId = setting("qq.openid", DEMO_OPENID);
        final String accessToken = setting("qq.token", DEMO_ACCESS_TOKEN);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                    response.put("openid", openId);
                    response.put("access_token", accessToken);
                    response.put("expires_in", EXPIRES_IN);
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onError(new UiError(-1, e.getMessage(), null));
                    }
                    return;
                }
                synchronized (Tencent.this) {
                    mOpenId = openId;
                    mAccessToken = accessToken;
                    mExpiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000L;
                }
                if (listener != null) {
                    listener.onComplete(response);
                }
            }
        });
    }

    /**
     * Shares to a QQ chat. {@code params} holds "title", "summary", "targetUrl" and "imageUrl";
     * the answer comes to {@code listener} on the main thread ({"ret": 0} once sent), an error
     * when the title or the link is missing.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answerShare(params, listener);
    }

    /** Shares to QZone, with the same params as shareToQQ ("imageUrl" a list of links). */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerShare(params, listener);
    }

    private static void answerShare(final Bundle params, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(params.getString("title")) || TextUtils.isEmpty(params.getString("targetUrl"))) {
                    listener.onError(new UiError(-6, "title or targetUrl missing", null));
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                    return;
                }
                listener.onComplete(response);
            }
        });
    }

    /** Ends the session. */
    public synchronized void logout(Context context) {
        mOpenId = null;
        mAccessToken = null;
        mExpiresAt = 0;
    }

    private static String setting(String name, String defaultValue) {
        String value = System.getProperty(name);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
}
