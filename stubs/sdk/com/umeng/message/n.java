/*
 * Stand-in for the Umeng push SDK's notification-click handler (obfuscated as com.umeng.message.n).
 * The app subclasses it to decide what a tapped push notification opens.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.b.a_2;

/**
 * Notification-click handler. The base class only logs the tap; subclasses open a screen.
 */
public class n {

    private static final String TAG = "UmengPush";

    /** Called when the notification of {@code message} is tapped. */
    public void a(Context context, a_2 message) {
        Log.d(TAG, "notification opened: " + (message == null ? null : message.q));
    }
}
