package com.lorrovio.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty view whose height follows its width at a fixed aspect ratio (width / height), used to
 * reserve the space the video takes on screen.
 */
public class FixedAspectRatioView extends View {

    private float mAspectRatio = 4f / 3f;

    public FixedAspectRatioView(Context context) {
        super(context);
    }

    public FixedAspectRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the ratio of width to height; 4/3 until set. Values of zero or less are ignored.
     */
    public void setAspectRatio(float aspectRatio) {
        if (aspectRatio > 0) {
            mAspectRatio = aspectRatio;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width / mAspectRatio + 0.5f);
        setMeasuredDimension(width, height);
    }
}
