/*
 * Stand-in for the vsofo SMS-payment SDK's parameter holder (obfuscated as com.vsofo.vpaysmszf.d):
 * the app fills it in before starting MActivity_vpaysmszf.
 */
package com.vsofo.vpaysmszf;

import android.app.Activity;

/**
 * The payment to make, one per process.
 */
public final class d {

    private static d sInstance;

    /** Told the outcome. */
    public c a;

    /** The activity that started the payment. */
    public Activity d;

    /** The order's payment URL, from the app's server. */
    public String g;

    /** The merchant name shown to the user. */
    public String h;

    private d() {
    }

    /** The payment parameters of this process. */
    public static synchronized d a() {
        if (sInstance == null) {
            sInstance = new d();
        }
        return sInstance;
    }
}
