package com.lorrovio.lib.config.type;

import com.lorrovio.lib.R;

/**
 * App themes, stored by ordinal in the "theme" preference. Each names the activity styles that
 * belong to it: NORMAL the app's own, DARK the AppCompat dark ones.
 */
public enum Theme {
    NORMAL(R.style.AppTheme, R.style.AppTheme_NoActionBar),
    DARK(android.support.v7.appcompat.R.style.Theme_AppCompat,
            android.support.v7.appcompat.R.style.Theme_AppCompat_NoActionBar);

    private final int[] resIds;

    Theme(int... resIds) {
        this.resIds = resIds;
    }

    /**
     * This theme's ordinal when the style is one of this theme's, else -1.
     */
    public int matchResId(int resId) {
        for (int id : resIds) {
            if (id == resId) {
                return ordinal();
            }
        }
        return -1;
    }
}
