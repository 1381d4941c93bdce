package com.lorrovio.lib.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.lorrovio.lib.helper.KeyboardUtil;

/**
 * Transparent overlay laid over a whole window (added to its decor view). It follows whether the
 * soft keyboard is shown, from the window's visible height, and while it is shown a touch on the
 * covered area hides it. By default the covered area is the content below the status bar and the
 * action bar, the veil dims it while the keyboard is up, and the touch goes on to the screen after
 * hiding the keyboard; the setters change each of these.
 */
public class DetectSoftInputEventFrameLayout extends FrameLayout {

    /** Veil colour over the covered area while the keyboard is shown. */
    private static final int VEIL_COLOR = 0x66000000;

    private boolean mShowVeil = true;
    private boolean mConsumeTouch;
    private boolean mCoverActionBar;
    private boolean mCoverStatusBar;
    private int mVisibleHeight;
    private final Rect mFrame = new Rect();

    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            getWindowVisibleDisplayFrame(mFrame);
            int visibleHeight = mFrame.bottom - mFrame.top;
            if (visibleHeight != mVisibleHeight) {
                mVisibleHeight = visibleHeight;
                int rootHeight = getRootView().getHeight();
                // More than a quarter of the window hidden means the keyboard is up.
                KeyboardUtil.setVisible(rootHeight - visibleHeight > rootHeight / 4);
                invalidate();
            }
        }
    };

    public DetectSoftInputEventFrameLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    /**
     * No veil: the overlay never draws anything.
     */
    public void showNothing() {
        mShowVeil = false;
        invalidate();
    }

    /**
     * A touch that hides the keyboard is swallowed, so it does nothing else.
     */
    public void hideAll() {
        mConsumeTouch = true;
    }

    /**
     * The covered area includes the action bar.
     */
    public void coverActionBar() {
        mCoverActionBar = true;
        invalidate();
    }

    /**
     * The covered area includes the status bar.
     */
    public void decorWindowStatusBar() {
        mCoverStatusBar = true;
        invalidate();
    }

    /**
     * Top edge of the covered area, in this view's coordinates.
     */
    private int getCoveredTop() {
        int top = 0;
        if (!mCoverStatusBar) {
            getWindowVisibleDisplayFrame(mFrame);
            top += mFrame.top;
        }
        if (!mCoverActionBar) {
            TypedValue value = new TypedValue();
            if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
                top += TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
            }
        }
        return top;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowVeil && KeyboardUtil.isVisible()) {
            int save = canvas.save();
            canvas.clipRect(0, getCoveredTop(), getWidth(), getHeight());
            canvas.drawColor(VEIL_COLOR);
            canvas.restoreToCount(save);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && KeyboardUtil.isVisible()
                && ev.getY() >= getCoveredTop() && getContext() instanceof Activity) {
            KeyboardUtil.hideKeyboard(((Activity) getContext()).getCurrentFocus());
            return mConsumeTouch;
        }
        // Everything else passes through to the window's content.
        return false;
    }
}
