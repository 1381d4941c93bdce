/*
 * Stand-in for Vitamio's library loader (io.vov.vitamio.Vitamio). There is no native decoder to
 * unpack: initializing always succeeds and is remembered for the process.
 */
package io.vov.vitamio;

import android.content.Context;

/**
 * Initializes the player library once per process.
 */
public final class Vitamio {

    private static volatile boolean sInitialized;

    private Vitamio() {
    }

    /** Whether {@link #initialize(Context)} has run. */
    public static boolean isInitialized(Context context) {
        return sInitialized;
    }

    /** Initializes the library; true when it is ready. May run on a worker thread. */
    public static boolean initialize(Context context) {
        sInitialized = true;
        return true;
    }
}
