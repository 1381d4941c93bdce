/*
 * Stand-in for Vitamio's log helper (obfuscated as io.vov.a.e), used by the app's copy of
 * io.vov.a.f. Writes to the Android log.
 */
package io.vov.a;

import android.util.Log;

/**
 * Log helper.
 */
public final class e {

    private static final String TAG = "Vitamio";

    private e() {
    }

    /** Logs an error message with its cause. */
    public static void a(String message, Throwable cause) {
        Log.e(TAG, message, cause);
    }
}
