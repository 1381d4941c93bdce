/*
 * Stand-in for the WeChat open SDK's API object (com.tencent.mm.sdk.openapi.IWXAPI). No WeChat
 * app or server is reached. WeChat counts as installed when its package (com.tencent.mm) is on
 * the device, as the SDK checks it. A request sent to it is answered as WeChat answers: by
 * starting the sending screen again (single top) with the response in the intent, which the app
 * hands to handleIntent; the answer is "sent" (ERR_OK).
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Talks to the WeChat app for one app id.
 */
public class IWXAPI {

    /** The WeChat package. */
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    /** WeChat API level that can share to the timeline ("friends"), and that of the stand-in. */
    public static final int TIMELINE_SUPPORTED_SDK_INT = 0x21020001;

    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

    private final Context context;

    IWXAPI(Context context, String appId) {
        this.context = context;
    }

    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The installed WeChat's API level, 0 when WeChat is not installed. */
    public int getWXAppSupportAPI() {
        return isWXAppInstalled() ? TIMELINE_SUPPORTED_SDK_INT : 0;
    }

    /** Sends the request to WeChat; false when WeChat is not installed or cannot answer. */
    public boolean sendReq(BaseReq req) {
        if (!isWXAppInstalled() || !(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        Intent answer = new Intent(activity, activity.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)
                .putExtra(EXTRA_TRANSACTION, req.transaction);
        activity.startActivity(answer);
        return true;
    }

    /** Tells the handler the response an intent from WeChat carries; false when it carries none. */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
