package com.lorrovio.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn with rounded corners. The corner radii are set in pixels through setRoundRadius;
 * with no radius set the view draws as a plain ImageView.
 */
public class RoundImageView extends ImageView {

    private final Path mClipPath = new Path();
    private final RectF mBounds = new RectF();
    private float mRadiusX;
    private float mRadiusY;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the horizontal and vertical corner radius, in pixels.
     */
    public void setRoundRadius(int rx, int ry) {
        mRadiusX = rx;
        mRadiusY = ry;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRadiusX <= 0 && mRadiusY <= 0) {
            super.onDraw(canvas);
            return;
        }
        mBounds.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mBounds, mRadiusX, mRadiusY, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
