package com.lorrovio.lib.helper;

/**
 * The visitor counts shown to users. A room's (or the whole site's) shown count is the real one
 * scaled up by a fixed factor, standing for the guests watching without an account; the audience
 * footer shows the difference as "N more visitors".
 */
public final class CountUtils {

    /** Shown visitors per real visitor. */
    private static final int DISPLAY_FACTOR = 3;

    private CountUtils() {
    }

    /**
     * The shown count for a real count; negative counts are treated as 0. For example 40 gives
     * 120.
     */
    public static int toDisplayCount(int count) {
        if (count <= 0) {
            return 0;
        }
        long shown = (long) count * DISPLAY_FACTOR;
        return shown > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) shown;
    }
}
