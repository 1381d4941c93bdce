/*
 * Turns touches on one ImageView into a zoom matrix drawn over a fitted placement of its picture.
 * updateBaseMatrix computes the placement from mScaleType and the padded view size. The gesture
 * callbacks change only mSuppMatrix, and applyMatrix combines the two and clamps the picture to
 * the view before handing the result to the view. onPreDraw calls update whenever the drawable or
 * the view size differs from the last one seen, and update clears any zoom. cleanup clears
 * mImageView and attach sets it again, so every entry point first checks it for null.
 */
package com.quaberia.xiuchang.widget.zoomview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * Makes an ImageView's picture zoomable: pinch to zoom, double tap to zoom in or back out, drag to
 * move a zoomed picture, single tap reported to an OnTapListener. The picture is placed by the
 * chosen scale type (FIT_CENTER by default) and the zoom applied on top of that, through the view's
 * image matrix. While the picture is not zoomed, or is dragged against its edge, the parent (a
 * pager) gets the horizontal swipes.
 */
public class PhotoZoomAttacher implements View.OnTouchListener, ViewTreeObserver.OnPreDrawListener {

    /**
     * Zoom factors are measured on mSuppMatrix, relative to the placement: a pinch is held within
     * 1 to 3, and a double tap toggles between 2 and 1.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    /**
     * Told when the picture is tapped once.
     */
    public interface OnTapListener {
        void onTap();
    }

    private ImageView mImageView;
    /**
     * This is never MATRIX, because setScaleType refuses MATRIX and update copies only a type
     * other than MATRIX from the view.
     */
    private ScaleType mScaleType = ScaleType.FIT_CENTER;
    /**
     * This holds the picture's fitted placement, rebuilt by updateBaseMatrix on each update.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * This holds the user's zoom and pan, applied after the placement in view coordinates, and is
     * reset on each update.
     */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Scratch matrices and arrays are reused on every gesture frame, so a frame allocates nothing.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mValues = new float[9];
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private OnTapListener mTapListener;
    private View.OnLongClickListener mLongClickListener;

    /**
     * The drawable and size seen at the last update; onPreDraw compares against these to notice a
     * new picture or layout.
     */
    private Drawable mLastDrawable;
    private int mLastWidth;
    private int mLastHeight;

    /**
     * The view's scale type is left alone here. The first onPreDraw that sees a drawable or a
     * non-zero size runs update, and update switches the view to MATRIX.
     */
    public PhotoZoomAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnPreDrawListener(this);

        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mTapListener != null) {
                    mTapListener.onTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 0.01 margin absorbs float drift: from 1.0 a double tap zooms to 2 about the
                // tap, while from 1.995 or 2.5 it returns to 1.
                float target = getScale() < MID_SCALE - 0.01f ? MID_SCALE : MIN_SCALE;
                zoomTo(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the old position minus the new one, so negating them moves
                // the picture with the finger. For an unzoomed picture that fits, applyMatrix
                // recentres it, which undoes the move.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mLongClickListener != null && mImageView != null) {
                    mLongClickListener.onLongClick(mImageView);
                }
            }
        });
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        float factor = detector.getScaleFactor();
                        // The factor is recomputed from the clamped target so the product lands
                        // exactly on the bound. From 2.8 with a pinch of 1.25, the target is 3 and
                        // the applied factor is about 1.071.
                        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                        factor = target / scale;
                        mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        applyMatrix();
                        return true;
                    }
                });
    }

    public final void setOnTapListener(OnTapListener listener) {
        mTapListener = listener;
    }

    public final void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * How the unzoomed picture is placed; MATRIX is not a placement and is ignored.
     */
    public final ScaleType getScaleType() {
        return mScaleType;
    }

    public final void setScaleType(ScaleType scaleType) {
        // The view is switched to MATRIX before update. Otherwise update would read the view's old
        // type and copy it back over the new one.
        if (scaleType != null && scaleType != ScaleType.MATRIX && scaleType != mScaleType) {
            mScaleType = scaleType;
            if (mImageView != null) {
                mImageView.setScaleType(ScaleType.MATRIX);
            }
            update();
        }
    }

    /**
     * Places the current picture again, unzoomed. Called when the picture or the view size
     * changes.
     */
    public final void update() {
        if (mImageView == null) {
            return;
        }
        ScaleType current = mImageView.getScaleType();
        if (current != ScaleType.MATRIX) {
            // A plain ImageView: its scale type becomes the placement, and the matrix takes over.
            if (current != mScaleType && current != null) {
                mScaleType = current;
            }
            mImageView.setScaleType(ScaleType.MATRIX);
        }
        Drawable drawable = mImageView.getDrawable();
        // The state is recorded before recomputing, so the next onPreDraw sees no change and does
        // not loop into update again.
        mLastDrawable = drawable;
        mLastWidth = mImageView.getWidth();
        mLastHeight = mImageView.getHeight();
        mSuppMatrix.reset();
        updateBaseMatrix(drawable);
        applyMatrix();
    }

    /**
     * Detaches from the view: no more gestures or layout tracking until {@link #attach}. The
     * listeners and the placement are kept.
     */
    public final void cleanup() {
        if (mImageView == null) {
            return;
        }
        mImageView.setOnTouchListener(null);
        ViewTreeObserver observer = mImageView.getViewTreeObserver();
        // A dead observer throws when a listener is removed from it, so removal is only tried on a
        // live one.
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        }
        mImageView = null;
    }

    /**
     * Takes the view back after a cleanup; does nothing while attached.
     */
    public final void attach(ImageView imageView) {
        // A second attach while attached is ignored, even for a different view.
        if (mImageView == null) {
            mImageView = imageView;
            imageView.setOnTouchListener(this);
            imageView.getViewTreeObserver().addOnPreDrawListener(this);
            update();
        }
    }

    @Override
    public boolean onPreDraw() {
        // Returning true lets the frame draw; the matrix set by update is used in that same frame.
        if (mImageView != null && (mImageView.getDrawable() != mLastDrawable
                || mImageView.getWidth() != mLastWidth || mImageView.getHeight() != mLastHeight)) {
            update();
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no picture, touches pass on to the view's own handling.
        if (mImageView == null || mImageView.getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
            // Zoomed pictures keep the drag; unzoomed ones let the pager swipe.
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE + 0.01f);
        }
        // The scale detector sees every event. The gesture detector is skipped during a pinch, so
        // a two-finger move is not also taken as a drag.
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // All events are consumed, so taps and long presses reach the app only through the
        // listeners set here.
        return true;
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        // Only uniform scales and translations are posted, so the X scale alone gives the zoom,
        // and a pan does not change it.
        return mValues[Matrix.MSCALE_X];
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        // The factor is the ratio to the current zoom: going from 2 back to 1 posts 0.5 about the
        // focus.
        float factor = scale / getScale();
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    private void updateBaseMatrix(Drawable drawable) {
        mBaseMatrix.reset();
        if (drawable == null) {
            return;
        }
        float viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        float viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // With an unmeasured view or a picture of unknown size, the placement stays the identity.
        if (viewWidth <= 0 || viewHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }
        float widthScale = viewWidth / drawableWidth;
        float heightScale = viewHeight / drawableHeight;
        switch (mScaleType) {
            case CENTER:
                // CENTER does not scale; a picture larger than the view gets a negative offset and
                // is cropped evenly.
                mBaseMatrix.postTranslate((viewWidth - drawableWidth) / 2f, (viewHeight - drawableHeight) / 2f);
                break;
            case CENTER_CROP: {
                // Larger ratio, so the picture covers the view. A 540x540 picture in a 1080x1920
                // view scales by 3.56 to about 1920x1920, shifted left by 420.
                float scale = Math.max(widthScale, heightScale);
                mBaseMatrix.postScale(scale, scale);
                mBaseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
                break;
            }
            case CENTER_INSIDE: {
                // The cap of 1 means CENTER_INSIDE only ever shrinks; a picture already smaller
                // than the view keeps its size and is centred.
                float scale = Math.min(1f, Math.min(widthScale, heightScale));
                mBaseMatrix.postScale(scale, scale);
                mBaseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
                break;
            }
            default: {
                RectF source = new RectF(0, 0, drawableWidth, drawableHeight);
                RectF target = new RectF(0, 0, viewWidth, viewHeight);
                Matrix.ScaleToFit fit;
                switch (mScaleType) {
                    case FIT_START:
                        fit = Matrix.ScaleToFit.START;
                        break;
                    case FIT_END:
                        fit = Matrix.ScaleToFit.END;
                        break;
                    case FIT_XY:
                        fit = Matrix.ScaleToFit.FILL;
                        break;
                    // FIT_CENTER, and any other type not handled above, fits the whole picture
                    // centred, keeping its aspect ratio.
                    default:
                        fit = Matrix.ScaleToFit.CENTER;
                        break;
                }
                mBaseMatrix.setRectToRect(source, target, fit);
                break;
            }
        }
    }

    /**
     * Keeps the zoomed picture covering the view where it can (centred where it is smaller), then
     * shows it.
     */
    private void applyMatrix() {
        if (mImageView == null) {
            return;
        }
        Drawable drawable = mImageView.getDrawable();
        if (drawable != null) {
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
            mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mDrawMatrix.mapRect(mDisplayRect);
            float viewWidth = mImageView.getWidth();
            float viewHeight = mImageView.getHeight();
            float dx = 0;
            float dy = 0;
            // A picture no wider than the view is centred; a wider one has any gap at either side
            // closed. In a 1080-wide view, an 800-wide picture at left 100 gets dx = 140 - 100 =
            // 40.
            if (mDisplayRect.width() <= viewWidth) {
                dx = (viewWidth - mDisplayRect.width()) / 2f - mDisplayRect.left;
            } else if (mDisplayRect.left > 0) {
                dx = -mDisplayRect.left;
            } else if (mDisplayRect.right < viewWidth) {
                dx = viewWidth - mDisplayRect.right;
            }
            if (mDisplayRect.height() <= viewHeight) {
                dy = (viewHeight - mDisplayRect.height()) / 2f - mDisplayRect.top;
            } else if (mDisplayRect.top > 0) {
                dy = -mDisplayRect.top;
            } else if (mDisplayRect.bottom < viewHeight) {
                dy = viewHeight - mDisplayRect.bottom;
            }
            // && binds before ||, so only an unzoomed FIT_START or FIT_END picture skips the
            // correction and keeps its start or end alignment instead of being centred.
            if (mScaleType != ScaleType.FIT_START && mScaleType != ScaleType.FIT_END || getScale() > MIN_SCALE + 0.01f) {
                mSuppMatrix.postTranslate(dx, dy);
            }
            ViewParent parent = mImageView.getParent();
            if (parent != null && getScale() > MIN_SCALE + 0.01f) {
                // At a side edge the pager may take the next swipe.
                boolean atEdge = mDisplayRect.left + dx >= -1 || mDisplayRect.right + dx <= viewWidth + 1;
                parent.requestDisallowInterceptTouchEvent(!atEdge);
            }
        }
        // The matrix is composed again after the correction changed mSuppMatrix. Without a
        // drawable it is still set, from the placement and the zoom alone.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }
}
