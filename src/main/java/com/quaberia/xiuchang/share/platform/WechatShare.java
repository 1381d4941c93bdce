package com.quaberia.xiuchang.share.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.quaberia.xiuchang.share.ShareChannel;
import com.quaberia.xiuchang.share.ShareInfo;

/**
 * Shares to WeChat chats or to the WeChat timeline ("friends"). WeChat must be installed; the
 * share itself goes through our server like the other channels. When WeChat hands the user back
 * to the app, the intent it sends may carry the outcome, which {@link #handleIntent} reports.
 */
public class WechatShare extends ShareHandler {

    /** Package of the WeChat app. */
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /** Boolean extra of an intent coming back from WeChat: whether the share went out. */
    public static final String EXTRA_SHARE_SUCCESS = "wechat_share_success";

    /** String extra of such an intent: a message to show. */
    public static final String EXTRA_SHARE_MESSAGE = "wechat_share_message";

    /** The callback of the share that is still waiting for its outcome, or null. */
    private ShareCallback pendingCallback;

    public WechatShare(Activity activity, ShareChannel channel) {
        super(activity, channel);
    }

    /** Whether WeChat is installed. */
    public boolean isAvailable() {
        try {
            activity.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the installed WeChat can share to the timeline; every one that is installed can. */
    public boolean supportsFriends() {
        return isAvailable();
    }

    @Override
    public void executeShare(ShareInfo info, ShareCallback callback) {
        pendingCallback = callback;
        super.executeShare(info, callback);
    }

    @Override
    protected void onShareFinished(ShareResult result, ShareCallback callback) {
        // Told once: by our server's answer or by WeChat's intent, whichever comes first.
        if (pendingCallback == callback) {
            pendingCallback = null;
            super.onShareFinished(result, callback);
        }
    }

    /** Reports the outcome carried by an intent WeChat sent back, if a share is waiting for it. */
    public void handleIntent(Intent intent) {
        if (intent == null || pendingCallback == null || !intent.hasExtra(EXTRA_SHARE_SUCCESS)) {
            return;
        }
        onShareFinished(new ShareResult(intent.getBooleanExtra(EXTRA_SHARE_SUCCESS, false),
                intent.getStringExtra(EXTRA_SHARE_MESSAGE)), pendingCallback);
    }
}
