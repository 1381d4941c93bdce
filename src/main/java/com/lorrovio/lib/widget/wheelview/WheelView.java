package com.lorrovio.lib.widget.wheelview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lorrovio.lib.widget.wheelview.adapter.AbstractWheelAdapter;

/**
 * A slot-machine reel: a column of the adapter's items, endless (after the last item comes the
 * first), with the current item in the middle row. spinTo runs the reel for some turns and stops
 * it on an item. The reel's height is split evenly among the visible rows.
 */
public class WheelView extends FrameLayout {
    private AbstractWheelAdapter mAdapter;
    private final LinearLayout mRows;
    private int mVisibleItems = 3;
    private int mItemHeight;
    /**
     * The item in the middle row; fractional while the reel moves.
     */
    private float mPosition;
    private int mBoundBase = Integer.MIN_VALUE;
    private ValueAnimator mAnimator;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mBoundBase = Integer.MIN_VALUE;
            bindRows();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        addView(mRows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mBoundBase = Integer.MIN_VALUE;
        mRows.removeAllViews();
        bindRows();
    }

    /**
     * How many rows show at once; odd counts keep the current item in the middle.
     */
    public void setVisibleItems(int count) {
        mVisibleItems = Math.max(1, count);
        mItemHeight = 0;
        requestLayout();
    }

    public int getCurrentItem() {
        int count = getItemCount();
        return count > 0 ? wrap(Math.round(mPosition), count) : 0;
    }

    /**
     * Shows the item in the middle row at once, stopping any spin.
     */
    public void setCurrentItem(int index) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mPosition = index;
        bindRows();
    }

    public boolean isSpinning() {
        return mAnimator != null && mAnimator.isRunning();
    }

    /**
     * Turns the reel (the items move up) for at least the given number of full turns and stops
     * it, slowing down, with the item index in the middle row; then tells the listener (which may
     * be null).
     */
    public void spinTo(int index, int turns, long duration, final OnSpinFinishedListener listener) {
        int count = getItemCount();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (count == 0) {
            if (listener != null) {
                listener.onSpinFinished(this);
            }
            return;
        }
        int start = Math.round(mPosition);
        int distance = wrap(index - start, count) + Math.max(0, turns) * count;
        mAnimator = ValueAnimator.ofFloat(start, start + distance);
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPosition = (Float) animation.getAnimatedValue();
                bindRows();
            }
        });
        final int target = start + distance;
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCancelled) {
                    return;
                }
                mPosition = wrap(target, getItemCount());
                bindRows();
                if (listener != null) {
                    listener.onSpinFinished(WheelView.this);
                }
            }
        });
        mAnimator.start();
    }

    /**
     * Takes the size it is given (a reel without a height gets 48 dp a row); the rows are laid
     * out beyond it, one above and one below, and clipped.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height == 0) {
            height = (int) (48 * getResources().getDisplayMetrics().density) * mVisibleItems;
        }
        int itemHeight = height / mVisibleItems;
        if (itemHeight != mItemHeight && itemHeight > 0) {
            mItemHeight = itemHeight;
            for (int i = 0; i < mRows.getChildCount(); i++) {
                mRows.getChildAt(i).getLayoutParams().height = mItemHeight;
            }
            mBoundBase = Integer.MIN_VALUE;
            bindRows();
        }
        mRows.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mItemHeight * (mVisibleItems + 2), MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private int getItemCount() {
        return mAdapter != null ? mAdapter.getCount() : 0;
    }

    private static int wrap(int index, int count) {
        int result = index % count;
        return result < 0 ? result + count : result;
    }

    /**
     * Row k of the visible rows plus one above and one below shows item base - half - 1 + k; the
     * rows are shifted up by one row and the fraction of the position.
     */
    private void bindRows() {
        int count = getItemCount();
        if (count == 0) {
            mRows.removeAllViews();
            return;
        }
        int base = (int) Math.floor(mPosition);
        float fraction = mPosition - base;
        int rowCount = mVisibleItems + 2;
        if (base != mBoundBase || mRows.getChildCount() != rowCount) {
            int first = base - mVisibleItems / 2 - 1;
            for (int k = 0; k < rowCount; k++) {
                View old = k < mRows.getChildCount() ? mRows.getChildAt(k) : null;
                View view = mAdapter.getView(wrap(first + k, count), old, mRows);
                if (view != old) {
                    if (old != null) {
                        mRows.removeViewAt(k);
                    }
                    mRows.addView(view, k, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            mItemHeight > 0 ? mItemHeight : LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
            while (mRows.getChildCount() > rowCount) {
                mRows.removeViewAt(mRows.getChildCount() - 1);
            }
            mBoundBase = base;
        }
        mRows.setTranslationY(-(1 + fraction) * mItemHeight);
    }

    public interface OnSpinFinishedListener {
        void onSpinFinished(WheelView wheel);
    }
}
