package com.quaberia.xiuchang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports its horizontal scroll position whenever it changes, so the
 * owner can show or hide "more" arrows at its ends.
 */
public class ComputableHorizontalScrollView extends HorizontalScrollView {

    /**
     * Receives the new horizontal scroll position, in pixels.
     */
    public interface OnScrollListener {
        void onScroll(int currentX);
    }

    private OnScrollListener mOnScrollListener;

    public ComputableHorizontalScrollView(Context context) {
        super(context);
    }

    public ComputableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComputableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(l);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The content width may have changed, which moves where the end is.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(getScrollX());
        }
    }
}
