/*
 * Stand-in for an obfuscated device-identity SDK's entry point (com.a.a.c.b): it reads the
 * device's ANDROID_ID; nothing is sent anywhere.
 */
package com.a.a.c;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the device info.
 */
public final class b {

    private b() {
    }

    /** The info of this device, or null without a context. */
    public static a_2 a(Context context) {
        if (context == null) {
            return null;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new a_2(androidId);
    }
}
