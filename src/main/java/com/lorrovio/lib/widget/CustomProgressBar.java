package com.lorrovio.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar that draws its progress drawable over the left part of the view, in proportion
 * to a progress between 0 and 1. The background, if any, fills the whole view.
 */
public class CustomProgressBar extends View {

    private Drawable mProgressDrawable;
    private float mProgress;

    public CustomProgressBar(Context context) {
        super(context);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressDrawable(Drawable drawable) {
        mProgressDrawable = drawable;
        invalidate();
    }

    /**
     * Sets the filled fraction; values outside 0 to 1 are clamped.
     */
    public void setProgress(float progress) {
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mProgressDrawable == null || mProgress <= 0f) {
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int filled = left + (int) ((right - left) * mProgress + 0.5f);
        mProgressDrawable.setBounds(left, getPaddingTop(), filled, getHeight() - getPaddingBottom());
        mProgressDrawable.draw(canvas);
    }
}
