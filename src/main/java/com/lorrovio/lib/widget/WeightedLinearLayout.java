/*
 * Limits a LinearLayout to a share of the screen: after a normal measure, when the width spec is
 * AT_MOST, a width above 90% of the screen width in portrait (85% in landscape) or a height above
 * 85% of the screen height (90% in landscape) is clamped, and the layout is measured again with
 * exact specs.
 */
package com.lorrovio.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

public class WeightedLinearLayout extends LinearLayout {

    public WeightedLinearLayout(Context context) {
        super(context);
    }

    public WeightedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        final int screenWidth = displayMetrics.widthPixels;
        final int screenHeight = displayMetrics.heightPixels;
        // Portrait means width less than height, so a square screen counts as landscape.
        final boolean isPortrait = screenWidth < screenHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // Let's measure...
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        // Both specs start as EXACTLY at the first-pass size, so a dimension that is not clamped
        // keeps that size in the second pass.
        int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
        boolean remeasure = false;

        // Share of the screen the layout may take, depending on orientation.
        float adjustedWidthWeight = isPortrait ? 0.90f : 0.85f;
        float adjustedHeightWeight = isPortrait ? 0.85f : 0.9f;

        // Only an AT_MOST width is clamped to that share of the screen.
        if (widthMode == MeasureSpec.AT_MOST) {
            // Example: portrait 1080 x 1920 gives caps of 972 and 1632, so a first pass of 1000 x
            // 800 becomes 972 x 800 after remeasuring.
            int max = (int) (screenWidth * adjustedWidthWeight);
            if (measuredWidth > max) {
                newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
                remeasure = true;
            }
            // The height cap is also checked only inside the AT_MOST width branch.
            max = (int) (screenHeight * adjustedHeightWeight);
            if (measuredHeight > max) {
                newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
                remeasure = true;
            }
        }
        // The second pass runs only when a clamp applied; otherwise the first-pass result stands.
        if (remeasure) {
            super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
        }
    }
}
