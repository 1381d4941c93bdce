package com.lorrovio.lib.widget.abc_pull_to_refresh.actionbarcompat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrovio.lib.R;
import com.lorrovio.lib.widget.abc_pull_to_refresh.delegate.ViewDelegate;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pull-to-refresh container. Dragging down a child that is at its top shows a header strip; letting
 * go far enough starts a refresh. A refresh is also started by the code through finishRefresh(),
 * and it always ends with setRefreshing(success). Either way the attacher's RefreshListener is told
 * with onRefreshStarted, and the header shows until the refresh ends.
 */
public class AbcPullToRefreshLayout extends FrameLayout {

    private Attacher mAttacher;
    private LinearLayout mHeaderView;
    private TextView mHeaderText;
    private ProgressBar mHeaderProgress;

    /** A refresh is running: started, not yet ended by setRefreshing. */
    private boolean mRefreshing;
    /** This layout loads through refreshes, pulled or started by the code. */
    private boolean mPullRefreshing;

    private float mInitialX;
    private float mInitialY;
    private boolean mBeingDragged;
    private View mPullTarget;

    public AbcPullToRefreshLayout(Context context) {
        super(context);
        initHeader(context);
    }

    public AbcPullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
    }

    public AbcPullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader(context);
    }

    private void initHeader(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.HORIZONTAL);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setBackgroundColor(Color.argb(0xE6, 0xFF, 0xFF, 0xFF));
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setIndeterminate(true);
        mHeaderView.addView(mHeaderProgress, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mHeaderText = new TextView(context);
        mHeaderText.setTextColor(Color.DKGRAY);
        mHeaderText.setPadding((int) (8 * density), 0, 0, 0);
        mHeaderView.addView(mHeaderText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * density), Gravity.TOP);
        addView(mHeaderView, lp);
        mHeaderView.setVisibility(View.GONE);
    }

    /**
     * Called by PullToRefreshSetup with the pull handling for this layout.
     */
    public void setPullToRefreshAttacher(Attacher attacher) {
        mAttacher = attacher;
    }

    public final Attacher getAttacher() {
        return mAttacher;
    }

    /**
     * Whether the layout has been set up for pulling, so that it shows a header while refreshing.
     */
    public boolean isPullEnabled() {
        return mAttacher != null;
    }

    /**
     * Starts a refresh without a pull: the header shows and the RefreshListener is told, as after
     * a pull. The refresh ends with setRefreshing(success).
     */
    public void finishRefresh() {
        startRefresh(getContentView());
    }

    /**
     * Ends the running refresh and hides the header; success says whether the load worked.
     */
    public void setRefreshing(boolean success) {
        mRefreshing = false;
        setHeaderRefreshing(false);
    }

    /**
     * Shows or hides the header's refreshing indicator without starting or ending a refresh.
     */
    public void setHeaderRefreshing(boolean refreshing) {
        if (refreshing) {
            showHeader(R.string.pull_to_refresh_refreshing_label, true);
        } else {
            mHeaderView.setVisibility(View.GONE);
        }
    }

    /**
     * True while no refresh is running.
     */
    public boolean isRefreshComplete() {
        return !mRefreshing;
    }

    /**
     * True while a refresh is running.
     */
    public boolean isLoading() {
        return mRefreshing;
    }

    /**
     * True once this layout has loaded through a refresh, so a retry should refresh again.
     */
    public boolean isPullRefreshing() {
        return mPullRefreshing;
    }

    private void startRefresh(View view) {
        mRefreshing = true;
        mPullRefreshing = true;
        if (isPullEnabled()) {
            setHeaderRefreshing(true);
        }
        if (mAttacher != null && mAttacher.mRefreshListener != null) {
            mAttacher.mRefreshListener.onRefreshStarted(view);
        }
    }

    private void showHeader(int textRes, boolean progress) {
        mHeaderText.setText(textRes);
        mHeaderProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
        mHeaderView.setVisibility(View.VISIBLE);
        // Drawn over the content, which is added after the header.
        mHeaderView.bringToFront();
    }

    /**
     * The first visible child other than the header, or this layout when there is none.
     */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child.getVisibility() == View.VISIBLE) {
                return child;
            }
        }
        return this;
    }

    /**
     * The topmost visible child under the point, other than the header.
     */
    private View findChildAt(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == mHeaderView || child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    private boolean canStartPull() {
        return isPullEnabled() && isEnabled() && !mRefreshing && mAttacher.mAllChildrenPullable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canStartPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mBeingDragged = false;
                mPullTarget = findChildAt(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged && mPullTarget != null) {
                    float dy = ev.getY() - mInitialY;
                    float dx = ev.getX() - mInitialX;
                    if (dy > mAttacher.mTouchSlop && dy > Math.abs(dx)
                            && mAttacher.isReadyForPull(mPullTarget, mInitialX - mPullTarget.getLeft())) {
                        mBeingDragged = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canStartPull() && !mBeingDragged) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing under the finger took the touch: a pull may still start here.
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mPullTarget = findChildAt(ev.getX(), ev.getY());
                mBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - mInitialY;
                if (!mBeingDragged && dy > mAttacher.mTouchSlop && dy > Math.abs(ev.getX() - mInitialX)
                        && (mPullTarget == null || mAttacher.isReadyForPull(mPullTarget, mInitialX - mPullTarget.getLeft()))) {
                    mBeingDragged = true;
                }
                if (mBeingDragged) {
                    if (dy >= mAttacher.getRefreshDistance(getHeight())) {
                        showHeader(R.string.pull_to_refresh_release_label, false);
                    } else if (dy > 0) {
                        showHeader(R.string.pull_to_refresh_pull_label, false);
                    } else {
                        mHeaderView.setVisibility(View.GONE);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if (ev.getY() - mInitialY >= mAttacher.getRefreshDistance(getHeight())) {
                        startRefresh(mPullTarget != null ? mPullTarget : getContentView());
                    } else {
                        mHeaderView.setVisibility(View.GONE);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    mHeaderView.setVisibility(View.GONE);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The pull handling of one layout: the refresh listener, which children may be pulled, and
     * how each kind of child tells that it is at its top.
     */
    public static final class Attacher {

        private RefreshListener mRefreshListener;
        private final boolean mAllChildrenPullable;
        private final Map<Class<?>, ViewDelegate> mDelegates;
        private final int mTouchSlop;
        private final float mDensity;

        public Attacher(Activity activity, boolean allChildrenPullable, Map<Class<?>, ViewDelegate> delegates) {
            mAllChildrenPullable = allChildrenPullable;
            mDelegates = delegates == null ? new HashMap<Class<?>, ViewDelegate>()
                    : new LinkedHashMap<Class<?>, ViewDelegate>(delegates);
            mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
            mDensity = activity.getResources().getDisplayMetrics().density;
        }

        public void setRefreshListener(RefreshListener listener) {
            mRefreshListener = listener;
        }

        /**
         * How far a pull must go to start a refresh: a fifth of the layout, at least 64 dp.
         */
        float getRefreshDistance(int layoutHeight) {
            return Math.max(64 * mDensity, layoutHeight / 5f);
        }

        /**
         * Asks the delegate registered for the view's class; without one, lists and scroll views
         * are ready at their top and any other view when it cannot scroll up.
         */
        boolean isReadyForPull(View view, float x) {
            for (Map.Entry<Class<?>, ViewDelegate> entry : mDelegates.entrySet()) {
                if (entry.getKey().isInstance(view)) {
                    return entry.getValue().isReadyForPull(view, x);
                }
            }
            if (view instanceof AbsListView) {
                AbsListView list = (AbsListView) view;
                if (list.getCount() == 0 || list.getChildCount() == 0) {
                    return true;
                }
                return list.getFirstVisiblePosition() == 0
                        && list.getChildAt(0).getTop() >= list.getPaddingTop();
            }
            if (view instanceof ScrollView) {
                return view.getScrollY() <= 0;
            }
            return !view.canScrollVertically(-1);
        }
    }
}
