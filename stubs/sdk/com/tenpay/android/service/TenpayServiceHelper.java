/*
 * Stand-in for the Tenpay payment SDK's helper (com.tenpay.android.service.TenpayServiceHelper).
 * No Tenpay service is reached: the stand-in service counts as installed, and a payment is
 * answered as not completed, unless a test has called setPaid(true) first.
 */
package com.tenpay.android.service;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Hands an order to the Tenpay service and posts the outcome to the caller's handler as a JSON
 * string with "statusCode" ("0" when paid), "info" and "result".
 */
public class TenpayServiceHelper {

    private static final String TAG = "TenpayStandIn";

    /** Version of the stand-in service, as if installed on the device. */
    private static final int SERVICE_VERSION = 9;

    private static volatile boolean sPaid;

    public TenpayServiceHelper(Context context) {
    }

    /** For tests: whether the next payments are completed (true) or not (false, the default). */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /** Whether the Tenpay service is installed in at least {@code minVersion}. */
    public boolean isTenpayServiceInstalled(int minVersion) {
        return SERVICE_VERSION >= minVersion;
    }

    /**
     * Installs the Tenpay service from the APK at {@code apkPath}. The stand-in service is always
     * installed, so there is nothing to install.
     */
    public void installTenpayService(DialogInterface.OnCancelListener cancelListener, String apkPath) {
        Log.i(TAG, "service already installed, not installing " + apkPath);
    }

    /**
     * Pays the order given by {@code params} ("token_id", "bargainor_id"). The outcome is posted
     * to {@code handler} as message {@code what}. Returns false when the order is incomplete.
     */
    public boolean pay(Map<String, String> params, Handler handler, int what) {
        if (params == null || params.get("token_id") == null || params.get("bargainor_id") == null) {
            return false;
        }
        boolean paid = sPaid;
        JSONObject json = new JSONObject();
        try {
            json.put("statusCode", paid ? "0" : "-1");
            json.put("info", paid ? "支付成功" : "支付未完成");
            json.put("result", paid ? "token_id=" + params.get("token_id") : "");
        } catch (JSONException e) {
            return false;
        }
        handler.sendMessage(Message.obtain(handler, what, json.toString()));
        return true;
    }
}
