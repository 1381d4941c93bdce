/*
 * Stand-in for the vsofo SMS-payment SDK's payment screen (com.vsofo.vpaysmszf.MActivity_vpaysmszf).
 * No SMS is sent: the screen answers the callback set in d.a() at once and closes. The payment is
 * not completed (code 101), unless a test has called setPaid(true) first (code 100).
 */
package com.vsofo.vpaysmszf;

import android.app.Activity;
import android.os.Bundle;

/**
 * Makes the payment described by {@link d#a()}.
 */
public class MActivity_vpaysmszf extends Activity {

    /** Code of a completed payment. */
    public static final int CODE_PAID = 100;

    /** Code of a payment that was not completed. */
    public static final int CODE_NOT_PAID = 101;

    private static volatile boolean sPaid;

    /** For tests: whether the next payments are completed (true) or not (false, the default). */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d params = d.a();
        c callback = params.a;
        if (callback != null) {
            if (params.g == null) {
                callback.a(CODE_NOT_PAID, "订单无效");
            } else if (sPaid) {
                callback.a(CODE_PAID, "支付成功");
            } else {
                callback.a(CODE_NOT_PAID, "支付未完成");
            }
        }
        finish();
    }
}
