package com.quaberia.xiuchang.share.platform;

import android.app.Activity;
import android.content.Intent;

import com.quaberia.xiuchang.share.ShareChannel;
import com.quaberia.xiuchang.share.ShareInfo;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * Shares a link to WeChat chats or to the WeChat timeline ("friends") through the WeChat SDK.
 * WeChat answers by bringing the sharing screen back with an intent, which the screen hands to
 * {@link #handleIntent}; the outcome is told then.
 */
public class WechatShare extends ShareHandler {

    /** The app's id on the WeChat open platform. */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private final IWXAPI api;

    /** The callback of the share that is still waiting for WeChat's answer, or null. */
    private ShareCallback pendingCallback;

    public WechatShare(Activity activity, ShareChannel channel) {
        super(activity, channel);
        api = WXAPIFactory.createWXAPI(activity, WECHAT_APP_ID);
    }

    /** Whether WeChat is installed. */
    public boolean isAvailable() {
        return api.isWXAppInstalled();
    }

    /** Whether the installed WeChat can share to the timeline. */
    public boolean supportsFriends() {
        return api.getWXAppSupportAPI() >= IWXAPI.TIMELINE_SUPPORTED_SDK_INT;
    }

    @Override
    public void executeShare(ShareInfo info, ShareCallback callback) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = info.getTargetUrl();
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = info.getShareTitle();
        message.description = info.getShareMessage();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = channel == ShareChannel.WECHAT_FRIENDS ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        pendingCallback = callback;
        if (!api.sendReq(req)) {
            pendingCallback = null;
            onShareFinished(new ShareResult(false, null), callback);
        }
    }

    /** Tells the outcome carried by an intent WeChat sent back, if a share is waiting for it. */
    public void handleIntent(Intent intent) {
        api.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
                ShareCallback callback = pendingCallback;
                pendingCallback = null;
                if (callback != null) {
                    onShareFinished(new ShareResult(resp.errCode == BaseResp.ErrCode.ERR_OK, resp.errStr), callback);
                }
            }
        });
    }
}
