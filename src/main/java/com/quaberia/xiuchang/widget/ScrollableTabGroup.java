package com.quaberia.xiuchang.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签栏. A horizontal strip whose children are the tabs, laid out in XML or made from texts. The
 * selected tab is marked selected (so its selector drawables and colours apply) and underlined by
 * a bar that slides to it. A tap on another tab selects it and tells the OnTabChangedListener;
 * setSelectedIndex only moves the selection, so pagers and tab bars that follow each other do not
 * call back in a loop.
 */
public class ScrollableTabGroup extends LinearLayout {

    /**
     * Told when the user picks another tab.
     */
    public interface OnTabChangedListener {
        void onTabChanged(ScrollableTabGroup group, View tab, int index);
    }

    private static final long INDICATOR_DURATION = 200L;

    private OnTabChangedListener mListener;
    private int mSelectedIndex = -1;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mIndicatorHeight;
    private float mIndicatorLeft;
    private float mIndicatorRight;
    private ValueAnimator mIndicatorAnimator;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = indexOfChild(v);
            if (index >= 0 && index != mSelectedIndex) {
                setSelectedIndex(index);
                if (mListener != null) {
                    mListener.onTabChanged(ScrollableTabGroup.this, v, index);
                }
            }
        }
    };

    public ScrollableTabGroup(Context context) {
        super(context);
        init();
    }

    public ScrollableTabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindTabs();
        if (getChildCount() > 0) {
            setSelectedIndex(0);
        }
    }

    public final void setOnTabChangedListener(OnTabChangedListener listener) {
        mListener = listener;
    }

    public final int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Selects the tab at index without telling the listener. Indexes outside the tabs are ignored.
     */
    public final void setSelectedIndex(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        mSelectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
        moveIndicator();
    }

    /**
     * Sets the tab texts in order. Tabs that exist get the text (on themselves or on their first
     * TextView); missing tabs are added as plain text tabs of equal width.
     */
    public final void setTabTexts(String... texts) {
        for (int i = 0; i < texts.length; i++) {
            if (i < getChildCount()) {
                TextView label = findLabel(getChildAt(i));
                if (label != null) {
                    label.setText(texts[i]);
                }
            } else {
                TextView tab = new TextView(getContext());
                tab.setGravity(Gravity.CENTER);
                tab.setText(texts[i]);
                addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }
        }
        bindTabs();
        if (mSelectedIndex < 0 && getChildCount() > 0) {
            setSelectedIndex(0);
        }
    }

    private void bindTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(mTabClickListener);
        }
    }

    private static TextView findLabel(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView label = findLabel(group.getChildAt(i));
                if (label != null) {
                    return label;
                }
            }
        }
        return null;
    }

    /**
     * Slides the bar to the selected tab; before the first layout it is placed there directly.
     */
    private void moveIndicator() {
        View tab = getChildAt(mSelectedIndex);
        if (tab == null) {
            return;
        }
        if (mIndicatorAnimator != null) {
            mIndicatorAnimator.cancel();
        }
        final float fromLeft = mIndicatorLeft;
        final float fromRight = mIndicatorRight;
        if (tab.getWidth() == 0 || fromRight <= fromLeft) {
            // Not laid out yet: onLayout places the bar.
            invalidate();
            return;
        }
        final float toLeft = tab.getLeft();
        final float toRight = tab.getRight();
        mIndicatorAnimator = ValueAnimator.ofFloat(0f, 1f);
        mIndicatorAnimator.setDuration(INDICATOR_DURATION);
        mIndicatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                mIndicatorLeft = fromLeft + (toLeft - fromLeft) * f;
                mIndicatorRight = fromRight + (toRight - fromRight) * f;
                invalidate();
            }
        });
        mIndicatorAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View tab = getChildAt(mSelectedIndex);
        if (tab != null && (mIndicatorAnimator == null || !mIndicatorAnimator.isRunning())) {
            mIndicatorLeft = tab.getLeft();
            mIndicatorRight = tab.getRight();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getChildAt(mSelectedIndex);
        if (tab == null || mIndicatorRight <= mIndicatorLeft) {
            return;
        }
        // The bar takes the selected tab's text colour.
        TextView label = findLabel(tab);
        mIndicatorPaint.setColor(label != null ? label.getCurrentTextColor() : 0xFFFF6699);
        canvas.drawRect(mIndicatorLeft, getHeight() - mIndicatorHeight, mIndicatorRight, getHeight(), mIndicatorPaint);
    }
}
