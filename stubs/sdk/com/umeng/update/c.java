/*
 * Stand-in for the Umeng update agent (UmengUpdateAgent, obfuscated as com.umeng.update.c). No
 * update server is asked: a check answers "no update" (status 1) to the listener, or "not on
 * Wi-Fi" (3) while checks are limited to Wi-Fi, on the main thread, after the caller has finished
 * setting its listeners.
 */
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Update agent: starts checks, holds the listeners and the check settings.
 */
public final class c {

    /** Status codes as the app reads them: a newer version, none, not checked off Wi-Fi. */
    public static final int STATUS_UPDATE = 0;
    public static final int STATUS_NO_UPDATE = 1;
    public static final int STATUS_NO_WIFI = 3;

    private static d sUpdateListener;

    private static b sDownloadListener;

    /** Whether the agent shows its own prompt when it finds an update. */
    private static boolean sAutoPrompt = true;

    /** Whether checks are made only on Wi-Fi. */
    private static boolean sWifiOnly = true;

    private c() {
    }

    /**
     * Starts an update check. The answer goes to the update listener set at the time it comes;
     * the stand-in finds no update.
     */
    public static void a(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                d listener = sUpdateListener;
                if (listener == null) {
                    return;
                }
                if (sWifiOnly && !isOnWifi(context)) {
                    listener.a(STATUS_NO_WIFI, null);
                } else {
                    listener.a(STATUS_NO_UPDATE, new f(false, null));
                }
            }
        });
    }

    private static boolean isOnWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Leaves the update prompt to the app: the agent shows none itself. */
    public static void a() {
        sAutoPrompt = false;
    }

    /** Whether the agent would show its own prompt for an update. */
    public static boolean isAutoPrompt() {
        return sAutoPrompt;
    }

    /** Lets checks run on any network, not only on Wi-Fi. */
    public static void b() {
        sWifiOnly = false;
    }

    /** Sets the listener told the result of each check. */
    public static void a(d listener) {
        sUpdateListener = listener;
    }

    /** Sets the listener told how a download ended. */
    public static void a(b listener) {
        sDownloadListener = listener;
    }

    /**
     * Offers the update described by {@code response}. The stand-in never has one to offer, so a
     * response without an update is ignored.
     */
    public static void a(Context context, f response) {
        if (response == null || !response.hasUpdate) {
            return;
        }
        // No download is possible without an update server: report the download as failed.
        b listener = sDownloadListener;
        if (listener != null) {
            listener.a(0);
        }
    }
}
