/*
 * Plays a stream of items as child views that scroll smoothly into view, vertically by default or
 * horizontally after setHorizontal. addItem either builds and places a child at once, or queues
 * the data in items while the last child is still outside the visible area. computeScroll drives
 * the Scroller, applies scrollTo and pulls the next queued item once the last child has scrolled
 * in. addChildView measures and places each child in absolute content coordinates, so onLayout
 * does nothing and the view moves only by changing its scroll offset. Children that scroll past
 * the leading edge are detached and kept in recycledViews for the builder to reuse.
 */
package com.lorrovio.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.lorrovio.lib.helper.DisplayUtils;

import java.util.LinkedList;
import java.util.List;

public class SmoothBubbingLayout extends ViewGroup {
    /**
     * When true in horizontal mode, children are placed to the left of the visible area and the
     * scroll target moves leftward.
     */
    private boolean rightToLeft;
    private Scroller scroller;
    private final float density;
    /**
     * Scroll speed in pixels per second, from 60dp rounded to pixels; a move of delta pixels takes
     * |delta| * 1000 / scrollUnit ms, so at density 2 the speed is 120 px per second and a 240 px
     * move lasts 2000 ms.
     */
    private int scrollUnit;
    /**
     * First-in first-out queue of data waiting for the last child to scroll into view, capped at
     * maxItems by dropping the head.
     */
    private List<BubbleItem> items;
    /**
     * Starts at Integer.MAX_VALUE, so the drop-oldest step in addItem does not trigger unless this
     * value is lowered.
     */
    private int maxItems;
    private BuildChildViewListener childBuilder;
    private ScrollEndListener scrollEndListener;
    private boolean horizontal;
    /**
     * Set while the scroller reports progress in computeScroll, so onScrollEnd fires once on the
     * first frame after the animation finishes rather than on every idle computeScroll.
     */
    private boolean scrolling;
    /**
     * Detached children, handed back one at a time from the head to buildChildView as its recycled
     * argument.
     */
    private List<View> recycledViews = new LinkedList<View>();

    public SmoothBubbingLayout(Context context) {
        this(context, null);
    }

    public SmoothBubbingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new LinearInterpolator());
        density = context.getResources().getDisplayMetrics().density;
        scrollUnit = (int) (60 * density + 0.5F);
        items = new LinkedList<BubbleItem>();
        maxItems = Integer.MAX_VALUE;
    }

    /*
     * Free style item data structure of total bubbling elements 
     */
    private final class BubbleItem {
        private Object data;

        private BubbleItem(Object d) {
            data = d;
        }
    }

    public interface BuildChildViewListener {
        /*
         * Build a view for specified data
         * @return a view be built to child of layout
         */
        View buildChildView(Object data, View recycled);
    }

    public interface ScrollEndListener {
        void onScrollEnd();
    }

    /*
     * horizontal or vertical scaned direction when when new views added, 
     * by default it is vertical
     */
    final public void setHorizontal() {
        horizontal = true;
    }

    final public void setChildBuilder(BuildChildViewListener cb) {
        childBuilder = cb;
    }

    final public void setScrollEndListener(ScrollEndListener sel) {
        scrollEndListener = sel;
    }

    /**
     * Scroll to specified X offset smothly
     */
    private void smoothScrollTo(int distX) {

        // When idle, a new scroll starts from the previous target X, so successive scrolls
        // continue from where the content was last left.
        if (scroller.isFinished()) {

            // scamper to destination position
            final int delta = distX - scroller.getFinalX();
            final int duration = Math.abs(delta * 1000 / scrollUnit);

            scroller.startScroll(scroller.getFinalX(), 0, delta, 0, duration);

        } else {
            // While running, the target moves and extendDuration makes the total length the time
            // needed from the original start X to the new target, keeping the speed at scrollUnit
            // per second; the elapsed time is subtracted because the extension is counted from the
            // start.
            scroller.setFinalX(distX);

            int duration = Math.abs((distX - scroller.getStartX()) * 1000 / scrollUnit);

            scroller.extendDuration(duration - scroller.timePassed());
        }
    }

    /**
     * Width used for placement even before the view is measured: the measured width, else a
     * positive layout-params width, else the screen width.
     */
    private int getLayoutWidth() {
        int width = getMeasuredWidth();
        if (width == 0) {
            LayoutParams lp = getLayoutParams();
            if (lp != null && lp.width > 0) {
                width = lp.width;
            } else {
                width = DisplayUtils.getScreenWidth();
            }
        }
        return width;
    }

    /**
     * Builds the view for data, attaches it as the last child without requesting layout, measures
     * it against the layout size and places it just past the visible area or after the previous
     * child, whichever lies further along. Throws IllegalArgumentException if setChildBuilder has
     * not been called.
     */
    private void addChildView(Object data) {
        if (childBuilder == null) {
            throw new IllegalArgumentException("need a listener of BuildChildViewListener");
        }
        View recycledView = null;
        int size = recycledViews.size();
        if (size > 0) {
            recycledView = recycledViews.remove(0);
        }
        View item = childBuilder.buildChildView(data, recycledView);
        LayoutParams lp = item.getLayoutParams();
        // The default fills the cross axis and wraps along the scroll axis.
        if (lp == null) {
            if (horizontal) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            } else {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
        }
        addViewInLayout(item, getChildCount(), lp);
        int width = 0;
        int height = 0;
        int widthMS = 0;
        int heightMS = 0;
        width = getLayoutWidth();
        lp = item.getLayoutParams();
        // In vertical mode the width is exactly the layout width unless the child fixes its own
        // width; horizontal mode leaves the width unconstrained.
        if (lp != null && lp.width > 0) {
            width = lp.width;
            widthMS = MeasureSpec.EXACTLY;
        } else {
            if (horizontal) {
                widthMS = MeasureSpec.UNSPECIFIED;
            } else {
                widthMS = MeasureSpec.EXACTLY;
            }
        }
        int widthSpec = MeasureSpec.makeMeasureSpec(width, widthMS);

        height = getLayoutHeight();
        lp = item.getLayoutParams();
        // The height is exactly the layout height in horizontal mode and at most the layout height
        // in vertical mode, unless the child fixes its own height.
        if (lp != null && lp.height > 0) {
            height = lp.height;
            heightMS = MeasureSpec.EXACTLY;
        } else {
            if (horizontal) {
                heightMS = MeasureSpec.EXACTLY;
            } else {
                heightMS = MeasureSpec.AT_MOST;
            }
        }
        int heightSpec = MeasureSpec.makeMeasureSpec(height, heightMS);

        item.measure(widthSpec, heightSpec);
        width = item.getMeasuredWidth();
        height = item.getMeasuredHeight();

        int l = 0;
        int t = 0;
        int r = 0;
        int b = 0;

        if (horizontal) {
            if (rightToLeft) {
                // The new child is already attached, so index - 2 is the previous child.
                int index = getChildCount();
                int xStart = getScrollX();
                if (index > 1) {
                    xStart = Math.min(xStart, getChildAt(index - 2).getLeft());
                }
                l = xStart - width;
                t = 0;
                r = xStart;
                b = t + height;
            } else {
                int index = getChildCount();
                int xStart = getScrollX() + getLayoutWidth();
                if (index > 1) {
                    xStart = Math.max(xStart, getChildAt(index - 2).getRight());
                }

                l = xStart;
                t = 0;
                r = xStart + width;
                b = t + height;
            }
        } else {
            int index = getChildCount();
            // Example: layout height 400, scrollY 100 and previous bottom 450 give yStart =
            // max(500, 450) = 500, just below the window; a previous bottom of 620 would place the
            // child at 620, stacked after the one still offscreen.
            int yStart = getLayoutHeight() + getScrollY();
            if (index > 1) {
                yStart = Math.max(yStart, getChildAt(index - 2).getBottom());
            }

            l = 0;
            t = yStart;
            r = l + width;
            b = yStart + height;
        }
        item.layout(l, t, r, b);
    }

    /**
     * Same fallback chain as getLayoutWidth, but the last resort is 40dp.
     */
    private int getLayoutHeight() {
        int height = getMeasuredHeight();
        if (height == 0) {
            LayoutParams lp = getLayoutParams();
            if (lp != null && lp.height > 0) {
                height = lp.height;
            } else {
                height = DisplayUtils.dpToPx(40);
            }
        }
        return height;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // by scrolling,there is no position need to be changed actually
    }

    /**
     * Takes both spec sizes whatever their modes and measures no children, because each child is
     * measured once when it is added.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(wSize, hSize);
    }

    /**
     * Counts leading children that have scrolled fully past the leading edge, stopping at the
     * first that is still visible, then detaches that many from the front into recycledViews;
     * children are added in scroll order, so only a prefix can have left.
     */
    private void recycleOffscreenViews() {
        int count = getChildCount();
        int i = 0;
        for (i = 0; i < count; i++) {
            boolean recycle = false;
            if (horizontal) {
                if (rightToLeft) {
                    if (getChildAt(i).getLeft() > getScrollX() + getLayoutWidth()) {
                        recycle = true;
                    }
                } else {
                    if (getChildAt(i).getRight() < getScrollX()) {
                        recycle = true;
                    }
                }
            } else if (getChildAt(i).getBottom() < getScrollY()) {
                recycle = true;
            }
            if (!recycle) {
                break;
            }
        }
        // Index 0 is removed each time because every removal shifts the remaining children down.
        while (i > 0) {
            View view = getChildAt(0);
            removeViewInLayout(view);
            recycledViews.add(view);
            i--;
        }
    }

    /**
     * Targets the offset at which the last child's trailing edge reaches the viewport's leading
     * edge, so each item crosses the whole view and leaves it; the vertical branch repeats
     * smoothScrollTo's logic on the Y axis.
     */
    private void scrollToLastChild() {
        if (horizontal) {
            if (rightToLeft) {
                smoothScrollTo(getChildAt(this.getChildCount() - 1).getLeft() - getLayoutWidth());
            } else {
                smoothScrollTo(getChildAt(this.getChildCount() - 1)
                        .getRight());
            }
        } else {
            int bottom = getChildAt(this.getChildCount() - 1).getBottom();
            if (scroller.isFinished()) {

                // scamper to destination position
                final int delta = bottom - scroller.getFinalY();
                final int duration = (delta * 1000) / scrollUnit;

                scroller.startScroll(0, scroller.getFinalY(), 0, delta, duration);

            } else {
                scroller.setFinalY(bottom);

                int duration = (((bottom - scroller.getStartY()) * 1000) / scrollUnit);

                scroller.extendDuration(duration - scroller.timePassed());
            }
        }
        // Schedules a draw, which makes computeScroll start stepping the animation.
        invalidate();
    }

    /**
     * Send a bubble item for play
     */
    final public void addItem(Object item) {
        // With zero or one child the item is always shown at once; otherwise it waits only while
        // the last child's leading edge is still beyond the visible area, e.g. vertical with
        // height 400, scrollY 100 and last top 520 > 500 queues it.
        boolean waiting = getChildCount() > 1;
        if (waiting) {
            if (horizontal) {
                if (rightToLeft) {
                    if (getChildAt(getChildCount() - 1).getRight() >= getScrollX()) {
                        waiting = false;
                    }
                } else if (getChildAt(getChildCount() - 1).getLeft() <= getLayoutWidth() + getScrollX()) {
                    waiting = false;
                }
            } else {
                if (getChildAt(getChildCount() - 1).getTop() <= getLayoutHeight() + getScrollY()) {
                    waiting = false;
                }
            }
        }
        if (waiting) {
            BubbleItem wrapper = new BubbleItem(item);
            items.add(wrapper);
            // discard oldest item if full
            if (items.size() > maxItems) {
                items.remove(0);
            }
        }
        if (!waiting) {
            // Recycling before adding lets the builder reuse a view that has just scrolled off.
            recycleOffscreenViews();
            addChildView(item);
            scrollToLastChild();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrolling = true;
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Pulls at most one queued item per frame, once the last child's leading edge is
            // inside the viewport, and retargets the scroll so the stream keeps moving.
            if (items.size() > 0) {
                boolean add = true;
                if (horizontal) {
                    if (rightToLeft) {
                        if (getChildAt(getChildCount() - 1).getRight() <= getScrollX()) {
                            add = false;
                        }
                    } else if (getChildAt(getChildCount() - 1).getLeft() >= getLayoutWidth() + getScrollX()) {
                        add = false;
                    }
                } else {
                    if (getChildAt(getChildCount() - 1).getTop() >= getLayoutHeight() + getScrollY()) {
                        add = false;
                    }
                }
                if (add) {
                    recycleOffscreenViews();
                    addChildView(items.remove(0).data);
                    scrollToLastChild();
                }
            }
            // Requests another frame so computeScroll keeps being called until the scroller
            // finishes.
            postInvalidate();
        } else if (scrolling) {
            scrolling = false;
            if (scrollEndListener != null) {
                scrollEndListener.onScrollEnd();
            }
        }
        super.computeScroll();
    }
}
