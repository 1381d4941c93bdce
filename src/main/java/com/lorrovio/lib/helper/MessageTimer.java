/*
 * Stores the current time in a static field, and both methods set it to now.
 */
package com.lorrovio.lib.helper;

public final class MessageTimer {
    public static void updateTime() {
        lastUpdateTime = System.currentTimeMillis();
    }

    public static void resetTime() {
        lastUpdateTime = System.currentTimeMillis();
    }

    private static long lastUpdateTime;
}
