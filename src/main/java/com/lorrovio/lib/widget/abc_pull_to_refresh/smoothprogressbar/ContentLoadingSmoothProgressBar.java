/*
 * SmoothProgressBar variant that holds delayed show and hide tasks. showRunnable makes the bar
 * visible and records the time, unless stopped is set, and hideRunnable hides the bar and clears
 * the time. Attaching to a window or detaching from one drops both tasks if they are queued.
 */
package com.lorrovio.lib.widget.abc_pull_to_refresh.smoothprogressbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 进度条
 */
public class ContentLoadingSmoothProgressBar extends SmoothProgressBar {

    /**
     * -1 means the bar has not been shown since the last hide.
     */
    private long startTime = -1;
    private boolean hidePosted = false;
    private boolean showPosted = false;
    private boolean stopped = false;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public final void run() {
            hidePosted = false;
            startTime = -1;
            setVisibility(GONE);
        }
    };

    private final Runnable showRunnable = new Runnable() {
        @Override
        public final void run() {
            showPosted = false;
            if (!stopped) {
                startTime = System.currentTimeMillis();
                setVisibility(VISIBLE);
            }
        }
    };

    public ContentLoadingSmoothProgressBar(Context context, AttributeSet attrs) {
        // Passing 0 as defStyle skips the spbStyle theme attribute that the two-argument parent
        // constructor would use.
        super(context, attrs, 0);
    }

    private void cancelPendingCallbacks() {
        removeCallbacks(hideRunnable);
        removeCallbacks(showRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        cancelPendingCallbacks();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelPendingCallbacks();
    }
}
