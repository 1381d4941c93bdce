/*
 * Animates an indeterminate progress line. While running, a frame runnable advances a shared
 * offset in [0,1). draw turns that offset into evenly spaced section phases, maps each through the
 * interpolator to a position, and paints each section as a stroked line ending a separator short
 * of the next. Builder gathers the settings and is the only way to construct it. start, stop and
 * setVisible schedule or cancel the runnable through the drawable's callback.
 */
package com.lorrovio.lib.widget.abc_pull_to_refresh.smoothprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Indeterminate progress drawable: coloured sections run along a line across the bounds, bunching
 * and spreading as the interpolator shapes their speed, with a gap between neighbours. Built
 * through Builder; it runs while started, as an indeterminate ProgressBar does.
 */
public final class SmoothProgressDrawable extends Drawable implements Animatable {

    /**
     * Integer division gives 16 ms, about 60 frames a second; at speed 1 one full cycle of the
     * offset takes 100 frames, about 1.6 s.
     */
    private static final long FRAME_DURATION = 1000 / 60;
    /** Progress added per frame at speed 1. */
    private static final float STEP = 0.01f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Interpolator mInterpolator;
    private final int[] mColors;
    private final int mSectionsCount;
    private final int mSeparatorLength;
    private final float mSpeed;
    private final boolean mReversed;
    private final boolean mMirrorMode;

    /**
     * Animation phase in [0,1), changed only by mUpdater and read by draw.
     */
    private float mOffset;
    /**
     * Guards start and stop so the updater is never scheduled twice.
     */
    private boolean mRunning;

    private final Runnable mUpdater = new Runnable() {
        @Override
        public void run() {
            mOffset += STEP * mSpeed;
            // Subtracting instead of resetting keeps the overshoot so the motion stays even, e.g.
            // at speed 3 an offset of 0.99 becomes 1.02 and then 0.02.
            if (mOffset >= 1f) {
                mOffset -= 1f;
            }
            // The runnable reschedules itself each frame, so frames keep coming until stop
            // unschedules it.
            scheduleSelf(mUpdater, SystemClock.uptimeMillis() + FRAME_DURATION);
            invalidateSelf();
        }
    };

    private SmoothProgressDrawable(Interpolator interpolator, int[] colors, int sectionsCount,
            int separatorLength, float strokeWidth, float speed, boolean reversed, boolean mirrorMode) {
        mInterpolator = interpolator;
        mColors = colors;
        // Clamped to at least 1 because draw divides by the section count.
        mSectionsCount = Math.max(1, sectionsCount);
        mSeparatorLength = separatorLength;
        mSpeed = speed;
        mReversed = reversed;
        mMirrorMode = mirrorMode;
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setInterpolator(Interpolator interpolator) {
        // A null interpolator is ignored and the current one kept.
        if (interpolator != null) {
            mInterpolator = interpolator;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float centerY = bounds.centerY();
        float left = bounds.left;
        // In mirror mode the sections fill half the width and drawSection reflects them about the
        // centre.
        float width = mMirrorMode ? bounds.width() / 2f : bounds.width();
        if (width <= 0) {
            return;
        }
        // Each section starts at an evenly spaced phase; the interpolator turns phases into
        // positions, so sections crowd where it is slow.
        float previous = 0f;
        // Goes one past the count: boundary i closes section i, and the last boundary has the same
        // phase as boundary 0, so the sections cover the whole cycle. With 4 sections, offset 0.1
        // and an x-squared interpolator the boundaries fall at 0.01, 0.1225, 0.36, 0.7225 and
        // again 0.01 of the width.
        for (int i = 0; i <= mSectionsCount; i++) {
            float phase = (mOffset + (float) i / mSectionsCount) % 1f;
            float end = mInterpolator.getInterpolation(phase) * width;
            if (i == 0) {
                previous = end;
                continue;
            }
            // In the example above, section 4 runs from 0.7225 back to 0.01, so it is drawn from
            // 0.7225 to the end and from 0 to 0.01.
            if (end < previous) {
                // The section wraps past the end: draw its two parts.
                drawSection(canvas, left, width, centerY, previous, width, i);
                drawSection(canvas, left, width, centerY, 0f, end, i);
            } else {
                drawSection(canvas, left, width, centerY, previous, end, i);
            }
            previous = end;
        }
    }

    private void drawSection(Canvas canvas, float left, float width, float centerY, float from, float to, int index) {
        // The separator is cut from the end of each part; a part no longer than the separator is
        // skipped, such as the 0-to-0.01 piece above on a narrow bar.
        float stop = to - mSeparatorLength;
        if (stop <= from) {
            return;
        }
        // Section i takes colour i modulo the colour count; Builder never passes an empty array.
        mPaint.setColor(mColors[index % mColors.length]);
        // Mirror mode is checked first, so reversed has no effect in it.
        if (mMirrorMode) {
            // Both halves grow out from the centre.
            float center = left + width;
            canvas.drawLine(center + from, centerY, center + stop, centerY, mPaint);
            canvas.drawLine(center - from, centerY, center - stop, centerY, mPaint);
        } else if (mReversed) {
            float right = left + width;
            canvas.drawLine(right - from, centerY, right - stop, centerY, mPaint);
        } else {
            canvas.drawLine(left + from, centerY, left + stop, centerY, mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the gaps and everything off the line stay unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (!mRunning) {
            mRunning = true;
            scheduleSelf(mUpdater, SystemClock.uptimeMillis() + FRAME_DURATION);
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        if (mRunning) {
            mRunning = false;
            unscheduleSelf(mUpdater);
        }
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // Visibility starts or stops the animation, so a hidden drawable schedules no frames.
        boolean changed = super.setVisible(visible, restart);
        if (visible) {
            start();
        } else {
            stop();
        }
        return changed;
    }

    /**
     * Collects the drawable's settings; unset ones keep a plain default.
     */
    public static final class Builder {
        private Interpolator mInterpolator = new AccelerateInterpolator();
        private int[] mColors = new int[] {0xFF33B5E5};
        private int mSectionsCount = 4;
        private int mSeparatorLength;
        private float mStrokeWidth;
        private float mSpeed = 1f;
        private boolean mReversed;
        private boolean mMirrorMode;

        public Builder(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            // The +0.5 rounds to the nearest pixel, e.g. density 1.5 gives a 6 px separator and a
            // 6 px stroke.
            mSeparatorLength = (int) (4 * density + 0.5f);
            mStrokeWidth = 4 * density;
        }

        public Builder speed(float speed) {
            mSpeed = speed;
            return this;
        }

        public Builder interpolator(Interpolator interpolator) {
            mInterpolator = interpolator;
            return this;
        }

        public Builder sectionsCount(int sectionsCount) {
            mSectionsCount = sectionsCount;
            return this;
        }

        public Builder separatorLength(int separatorLength) {
            mSeparatorLength = separatorLength;
            return this;
        }

        public Builder strokeWidth(float strokeWidth) {
            mStrokeWidth = strokeWidth;
            return this;
        }

        public Builder reversed(boolean reversed) {
            mReversed = reversed;
            return this;
        }

        public Builder mirrorMode(boolean mirrorMode) {
            mMirrorMode = mirrorMode;
            return this;
        }

        public Builder colors(int[] colors) {
            // A null or empty array is ignored and the current colours kept.
            if (colors != null && colors.length > 0) {
                mColors = colors;
            }
            return this;
        }

        public Builder color(int color) {
            mColors = new int[] {color};
            return this;
        }

        public SmoothProgressDrawable build() {
            return new SmoothProgressDrawable(mInterpolator, mColors, mSectionsCount, mSeparatorLength,
                    mStrokeWidth, mSpeed, mReversed, mMirrorMode);
        }
    }
}
