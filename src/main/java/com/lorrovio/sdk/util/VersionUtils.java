package com.lorrovio.sdk.util;

import android.os.Build;

/**
 * Checks of the platform version.
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    /**
     * True when Bitmap.setHasAlpha is available (API 12, HONEYCOMB_MR1, and up).
     */
    public static boolean isAlphaSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
}
