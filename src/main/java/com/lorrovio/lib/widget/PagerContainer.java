package com.lorrovio.lib.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Frame that hosts one ViewPager. Pages are not clipped to the pager, and touches anywhere in the
 * frame, including beside a narrower pager, are handed to the pager so it can be swiped from
 * there.
 */
public class PagerContainer extends FrameLayout {

    private ViewPager mPager;

    public PagerContainer(Context context) {
        super(context);
        setClipChildren(false);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    /**
     * Puts the pager in this frame, replacing any pager set before.
     */
    public void setViewPager(ViewPager pager) {
        if (mPager != null) {
            removeView(mPager);
        }
        mPager = pager;
        if (pager.getParent() instanceof ViewGroup) {
            ((ViewGroup) pager.getParent()).removeView(pager);
        }
        pager.setClipChildren(false);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return mPager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPager == null) {
            return super.onTouchEvent(ev);
        }
        // Touches that missed the pager are moved into its coordinates and given to it.
        MotionEvent event = MotionEvent.obtain(ev);
        event.offsetLocation(-mPager.getLeft(), -mPager.getTop());
        boolean handled = mPager.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }
}
