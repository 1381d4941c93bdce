package com.quaberia.xiuchang.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.SecurePayPlugin;

/**
 * Hands a signed order to the Alipay secure-payment plugin and posts the plugin's raw result
 * string to the caller's handler as {@code msg.obj} (what = {@link #MSG_PAY_RESULT}).
 */
public final class AlipayPayer {

    public static final int MSG_PAY_RESULT = 1;

    /** Whether a payment is under way; a second one is refused until it ends. */
    private boolean mPaying;

    /**
     * Pays {@code orderInfo} (the order string signed by our server) from {@code activity}.
     * Returns false if this payer is already paying.
     */
    public boolean pay(String orderInfo, final Handler handler, Activity activity) {
        if (mPaying) {
            return false;
        }
        mPaying = true;
        SecurePayPlugin.pay(orderInfo, new SecurePayPlugin.ResultListener() {
            @Override
            public void onResult(String result) {
                mPaying = false;
                Message msg = handler.obtainMessage(MSG_PAY_RESULT, result);
                handler.sendMessage(msg);
            }
        });
        return true;
    }
}
