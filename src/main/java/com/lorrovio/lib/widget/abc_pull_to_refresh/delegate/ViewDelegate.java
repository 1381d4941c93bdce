package com.lorrovio.lib.widget.abc_pull_to_refresh.delegate;

import android.view.View;

/**
 * Tells the pull-to-refresh layout whether a child of a given class is at its top, so that a
 * downward drag on it pulls to refresh instead of scrolling it.
 */
public interface ViewDelegate {
    /**
     * @param view the child under the finger
     * @param x    the touch position in the child, in pixels from its left edge
     */
    boolean isReadyForPull(View view, float x);
}
