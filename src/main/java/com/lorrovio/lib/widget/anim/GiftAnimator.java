package com.lorrovio.lib.widget.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws, frame by frame, the shape a gift batch makes on the live screen: copies of the gift's
 * picture fly up from the bottom centre into a figure chosen by the count (a heart for 99 or more,
 * a ring for 10 or more, a row below that), stay a moment and fade out. The owner draws frame
 * after frame; frames outside the animation draw nothing.
 */
public final class GiftAnimator {

    private static final int FLY_FRAMES = 12;
    private static final int HOLD_FRAMES = 30;
    private static final int FADE_FRAMES = 10;
    private static final int TOTAL_FRAMES = FLY_FRAMES + HOLD_FRAMES + FADE_FRAMES;

    private static final int MAX_ROW = 9;
    private static final int MAX_RING = 20;
    private static final int HEART_ICONS = 36;

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final RectF mDst = new RectF();
    /** Icon positions, relative: x from -1 to 1 across the shape, y likewise, centre at 0. */
    private final List<PointF> mPoints = new ArrayList<PointF>();
    private Bitmap mBitmap;
    private int mStartFrame = -TOTAL_FRAMES;
    private int mWidth;

    /**
     * Starts the animation for count gifts with this picture at the given frame.
     */
    public synchronized void prepare(Context context, int frame, int count, Bitmap bitmap) {
        mBitmap = bitmap;
        mStartFrame = frame;
        mPoints.clear();
        if (count >= 99) {
            for (int i = 0; i < HEART_ICONS; i++) {
                // The heart curve x = 16 sin^3 t, y = 13 cos t - 5 cos 2t - 2 cos 3t - cos 4t.
                double t = 2 * Math.PI * i / HEART_ICONS;
                double x = 16 * Math.pow(Math.sin(t), 3);
                double y = 13 * Math.cos(t) - 5 * Math.cos(2 * t) - 2 * Math.cos(3 * t) - Math.cos(4 * t);
                mPoints.add(new PointF((float) (x / 17), (float) (-y / 17)));
            }
        } else if (count >= 10) {
            int n = Math.min(count, MAX_RING);
            for (int i = 0; i < n; i++) {
                double t = 2 * Math.PI * i / n;
                mPoints.add(new PointF((float) Math.cos(t), (float) Math.sin(t)));
            }
        } else {
            int n = Math.max(1, Math.min(count, MAX_ROW));
            for (int i = 0; i < n; i++) {
                mPoints.add(new PointF(n == 1 ? 0f : -1f + 2f * i / (n - 1), 0f));
            }
        }
    }

    /**
     * The width the shape is laid out in, usually the drawing view's width.
     */
    public synchronized void setWidth(int width) {
        mWidth = width;
    }

    /**
     * Draws the given frame of the current animation, if it is running at that frame.
     */
    public synchronized void draw(Canvas canvas, int frame) {
        int step = frame - mStartFrame;
        if (mBitmap == null || step < 0 || step >= TOTAL_FRAMES || mPoints.isEmpty()) {
            return;
        }
        int width = mWidth > 0 ? mWidth : canvas.getWidth();
        int height = canvas.getHeight();
        float iconSize = width / 10f;
        float radius = width * 0.35f;
        float centerX = width / 2f;
        float centerY = height / 2f;
        float startY = height - iconSize;

        float fly = Math.min(1f, (float) step / FLY_FRAMES);
        // Eases out: fast at first, slowing into place.
        fly = 1f - (1f - fly) * (1f - fly);
        int alpha = 255;
        if (step >= FLY_FRAMES + HOLD_FRAMES) {
            alpha = (int) (255 * (1f - (float) (step - FLY_FRAMES - HOLD_FRAMES) / FADE_FRAMES));
        }
        mPaint.setAlpha(Math.max(0, alpha));

        for (PointF point : mPoints) {
            float targetX = centerX + point.x * radius;
            float targetY = centerY + point.y * radius;
            float x = centerX + (targetX - centerX) * fly;
            float y = startY + (targetY - startY) * fly;
            mDst.set(x - iconSize / 2, y - iconSize / 2, x + iconSize / 2, y + iconSize / 2);
            canvas.drawBitmap(mBitmap, null, mDst, mPaint);
        }
    }
}
