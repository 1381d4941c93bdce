package com.lorrovio.lib.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 可滑动关闭的Activity. A swipe to the right that starts at the left edge closes the screen, as
 * does the action bar's up button. The soft keyboard is hidden whenever the screen closes.
 */
public class BaseSlideClosableActivity extends BaseActivity {

    /** Width of the left strip, in dp, where a closing swipe may start. */
    private static final int EDGE_WIDTH_DP = 24;

    private float mDownX;
    private float mDownY;
    private boolean mTrackingSlide;
    private int mEdgeWidth;
    private int mTouchSlop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEdgeWidth = (int) (EDGE_WIDTH_DP * getResources().getDisplayMetrics().density + 0.5f);
        mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTrackingSlide = mDownX <= mEdgeWidth;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTrackingSlide && Math.abs(ev.getY() - mDownY) > Math.max(mTouchSlop, ev.getX() - mDownX)) {
                    // Mostly vertical: this is a scroll, not a closing swipe.
                    mTrackingSlide = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTrackingSlide) {
                    mTrackingSlide = false;
                    float dx = ev.getX() - mDownX;
                    int width = getWindow().getDecorView().getWidth();
                    if (dx > mTouchSlop && dx >= width / 4f && Math.abs(ev.getY() - mDownY) < dx / 2) {
                        // The children see a cancel, so no click fires under the finger.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        finish();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mTrackingSlide = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        hideInputSoft();
        super.finish();
    }
}
