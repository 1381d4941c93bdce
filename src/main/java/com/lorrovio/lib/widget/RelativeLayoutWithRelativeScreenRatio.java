package com.lorrovio.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout as wide as the screen whose height is the screen width divided by a ratio (width
 * / height), so the video area keeps the stream's shape on any screen.
 */
public class RelativeLayoutWithRelativeScreenRatio extends RelativeLayout {

    private float mRatio = 4f / 3f;

    public RelativeLayoutWithRelativeScreenRatio(Context context) {
        super(context);
    }

    public RelativeLayoutWithRelativeScreenRatio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutWithRelativeScreenRatio(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the ratio of width to height; 4/3 until set. Values of zero or less are ignored.
     */
    public void setRatio(float ratio) {
        if (ratio > 0) {
            mRatio = ratio;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int width = screenWidth;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = Math.min(screenWidth, MeasureSpec.getSize(widthMeasureSpec));
        }
        int height = (int) (screenWidth / mRatio + 0.5f);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
