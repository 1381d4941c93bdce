/*
 * Stand-in for the UnionPay (UPPay) bank-card payment plugin, which the app's UPPayActivity hands
 * the server's transaction number to. No bank or UnionPay server is reached: a payment is
 * answered as not completed, unless a test has called setPaid(true) first.
 */
package com.unionpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Pays one transaction by bank card and tells the outcome on the main thread.
 */
public final class UPPayPlugin {

    /** Told how the payment ended, with a message to show the user. */
    public interface ResultListener {
        void onPayResult(boolean paid, String message);
    }

    private static volatile boolean sPaid;

    private UPPayPlugin() {
    }

    /** For tests: whether the next payments are completed (true) or not (false, the default). */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /** Pays transaction {@code tn} from {@code activity}. */
    public static void startPay(Activity activity, final String tn, final ResultListener listener) {
        final boolean paid = sPaid && !TextUtils.isEmpty(tn);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(tn)) {
                    listener.onPayResult(false, "交易号无效");
                } else {
                    listener.onPayResult(paid, paid ? "支付成功" : "支付未完成");
                }
            }
        });
    }
}
