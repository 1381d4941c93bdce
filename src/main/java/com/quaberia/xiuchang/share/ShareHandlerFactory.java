package com.quaberia.xiuchang.share;

import android.app.Activity;

import com.quaberia.xiuchang.share.auth.ActivityResultHandler;
import com.quaberia.xiuchang.share.platform.ShareHandler;
import com.quaberia.xiuchang.share.platform.WechatShare;

/**
 * Makes the handler of each share channel.
 */
public final class ShareHandlerFactory {

    private ShareHandlerFactory() {
    }

    /** The handler that shares to {@code channel}: a {@link WechatShare} for the WeChat channels. */
    public static ShareHandler createShareHandler(ShareChannel channel, Activity activity) {
        switch (channel) {
            case WECHAT:
            case WECHAT_FRIENDS:
                return new WechatShare(activity, channel);
            case NONE:
                throw new IllegalArgumentException("no share channel");
            default:
                return new ShareHandler(activity, channel);
        }
    }

    /**
     * Shows the channel's authorization page and returns the handler that will tell its outcome
     * to the callback set on it.
     */
    public static ActivityResultHandler createSimpleHandler(ShareChannel channel, Activity activity) {
        ActivityResultHandler handler = new ActivityResultHandler(channel);
        handler.authorize(activity);
        return handler;
    }
}
