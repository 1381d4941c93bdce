/*
 * Wraps one scrollable child (an AdapterView, ScrollView or WebView) with a pull-down refresh
 * header and a pull-up load-more footer. All sliding is done by changing a single value, the
 * header's top margin. The margin rests at -headerHeight; values above that reveal the header, and
 * values below it push the whole column up to reveal the footer. onInterceptTouchEvent records the
 * press point, the content's touch listener turns each move into a delta that canStartDrag,
 * onPullDown and onPullUp apply to the margin and the states, and onTouchRelease decides whether
 * to start a refresh or a load. A Handler animates the margin back to its resting values and
 * forces completion 10 seconds after the header enters REFRESHING; callers end work with
 * onRefreshComplete or completeLoadMore.
 */
package com.quaberia.xiuchang.widget.dragpulllist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quaberia.xiuchang.R;

/**
 * Implements RefreshTimeoutListener so the header it creates can ask it to schedule the timeout
 * message each time the header enters REFRESHING.
 */
public class DragRefreshPullLoadView extends LinearLayout implements PullRefreshHeader.RefreshTimeoutListener {
    /**
     * Animation message codes. DECREASE_HEADER settles a header pulled past fully shown back to
     * margin 0; INCREASE_HEADER and RESTORE_HEADER slide it back to -headerHeight, and only
     * RESTORE resets the state. DECREASE_FOOTER settles at -(headerHeight + footerHeight);
     * INCREASE_FOOTER and RESTORE_FOOTER slide back to -headerHeight, and only INCREASE resets the
     * footer.
     */
    private static final int MSG_DECREASE_HEADER = 1;
    private static final int MSG_DECREASE_FOOTER = 4;
    private static final int MSG_INCREASE_HEADER = 2;
    private static final int MSG_INCREASE_FOOTER = 6;
    private static final int MSG_RESTORE_HEADER = 3;
    private static final int MSG_RESTORE_FOOTER = 5;
    private static final int MSG_REFRESH_TIMEOUT = 7;
    /**
     * Pixels the margin moves per animation tick; with one tick every DECREASE_DELAY (50 ms) that
     * is about 700 px per second.
     */
    private static final int DECREASE_STEP = 35;
    /**
     * Milliseconds between the header entering REFRESHING and MSG_REFRESH_TIMEOUT forcing
     * completion.
     */
    private static final long REFRESH_TIMEOUT = 10 * 1000;
    private static final long DECREASE_DELAY = 50;

    /**
     * States shared by header and footer. In this class RELEASE_TO_END is set only on the footer,
     * meaning the footer is fully out but everything is already loaded.
     */
    public enum RefreshState {
        NORMAL, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, RELEASE_TO_END
    }

    /**
     * Values stored in pullDirection; its initial -1 matches neither, so onTouchRelease does
     * nothing before the first drag.
     */
    private static final int DIRECTION_DOWN = 1;
    private static final int DIRECTION_UP = 0;

    PullRefreshHeader headerView;// 刷新头部
    PullLoadFooterView footerView;// 加载更多
    View contentView;// 内容页面
    /**
     * Measured heights that define the margin ranges: -headerHeight is rest, 0 is header fully
     * shown, -(headerHeight + footerHeight) is footer fully shown.
     */
    int headerHeight;
    int footerHeight;
    RefreshListener refreshListener;
    LoadMoreListener loadMoreListener;// 加载更多监听器
    AllLoadedChecker allLoadedChecker;// 检查是否已全部加载
    /**
     * Raw screen Y of the previous touch event; it is reset on ACTION_DOWN and after every move,
     * so each move yields only the distance since the last event.
     */
    int pullStartY = -1;// 上拉或下拉的起始坐标
    /**
     * Set by canStartDrag; it also decides what onTouchRelease does.
     */
    int pullDirection = -1;// 上拉或下拉
    boolean refreshEnabled = true;// 是否允许下拉刷新
    boolean loadMoreEnabled = true;// 是否允许上拉加载更多
    /**
     * Chooses which empty-list message onRefreshComplete shows: the request-fail text when true,
     * the no-data text when false.
     */
    private boolean showRequestFail = true;
    private Context context;

    public DragRefreshPullLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // 设置根布局属性
        setOrientation(LinearLayout.VERTICAL);

        // 初始化头部刷新视图
        headerView = new PullRefreshHeader(this.context, this);
        // The header is measured before layout so its height is known here and the negative top
        // margin can hide it; with a 150 px header the margin becomes -150, just above the top
        // edge.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, headerHeight);
        layoutParams.topMargin = -headerHeight;// 预留位置给下拉刷新头部，将其放置在整个界面的顶部
        addView(headerView, layoutParams);
    }

    // 将整个下拉上布局向Y轴移动offsetY个单位
    private int moveHeaderBy(int offsetY) {
        // Returns the resulting margin. The clamps keep a down-drag from going below -headerHeight
        // into footer range and an up-drag from going above it; a rejected step changes nothing
        // rather than clamping, e.g. h=150, margin -140, down-drag, offset -20 gives -160 and
        // returns -140 unchanged.
        LayoutParams lParams = (LayoutParams) headerView.getLayoutParams();
        float newTopMargin = lParams.topMargin + offsetY;
        // 限制滑倒顶部时不能向上滑动，滑倒底部时不能向下滑动
        if (offsetY < 0 && pullDirection == DIRECTION_DOWN
                && newTopMargin < -headerHeight) {
            return lParams.topMargin;
        } else if (offsetY > 0 && pullDirection == DIRECTION_UP
                && newTopMargin > -headerHeight) {
            return lParams.topMargin;
        } else {
            lParams.topMargin = (int) newTopMargin;
            headerView.setLayoutParams(lParams);
            invalidate();
            return lParams.topMargin;
        }
    }

    /**
     * 测量View
     *
     * @param child
     */
    private static void measureView(View child) {
        // A view not yet added has no layout params, so MATCH_PARENT width and WRAP_CONTENT height
        // are assumed.
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }
        // The width spec is built from a parent size of 0, as no real parent size exists yet.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;
        int childHeightSpec;
        // A positive fixed height is measured exactly; anything else is UNSPECIFIED so the view
        // reports its natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec
                    .makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    // 设置刷新头部的状态
    private void setHeaderState(RefreshState state) {
        // When a refresh starts under an AdapterView, both empty-view messages are hidden so only
        // the header shows progress; onRefreshComplete turns one of them back on.
        headerView.setState(state);
        if (state == RefreshState.REFRESHING
                && contentView instanceof AdapterView) {
            View tipsText = findViewById(R.id.no_data_text);
            View retryText = findViewById(R.id.request_fail_text);
            if (tipsText != null) {
                tipsText.setVisibility(GONE);
            }
            if (retryText != null) {
                retryText.setVisibility(GONE);
            }
        }
    }

    // 设置头部的TopMargin，使图标重绘
    private void applyHeaderMargin(int topMargin) {
        // Sets the margin with no clamping, unlike moveHeaderBy; the animation and the touch
        // handler clamp the value themselves before calling this.
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.topMargin = topMargin;
        headerView.setLayoutParams(params);
        invalidate();
    }

    // 设置加载更多（底部）状态
    private void setFooterState(RefreshState state) {
        footerView.setPullState(state);
    }

    /**
     * Decides whether a move should drag the header or footer instead of scrolling the content,
     * and sets pullDirection as a side effect. The first two branches continue a drag once the
     * header or footer is partly out, whatever the content's scroll position. Otherwise the
     * content must sit at its top edge for offsetY > 0 or its bottom edge for offsetY < 0; an
     * offsetY of 0 passes neither check.
     */
    private static boolean canStartDrag(DragRefreshPullLoadView pullLoadView,
                                        int offsetY) {
        if (pullLoadView.contentView == null) {
            return false;
        }

        if (pullLoadView.getHeaderTopMargin() > -pullLoadView.headerHeight
                && pullLoadView.headerView.getState() != RefreshState.REFRESHING) {
            pullLoadView.pullDirection = DIRECTION_DOWN;
            return true;
        } else if (pullLoadView.getHeaderTopMargin() < -pullLoadView.headerHeight
                && pullLoadView.footerView.getPullState() != RefreshState.REFRESHING) {
            pullLoadView.pullDirection = DIRECTION_UP;
            return true;
        } else if (pullLoadView.contentView instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) pullLoadView.contentView;
            if (offsetY > 0) {
                View firstChild = adapterView.getChildAt(0);
                // An AdapterView with no child views counts as being at both edges.
                if (firstChild == null) {
                    pullLoadView.pullDirection = DIRECTION_DOWN;
                    return true;
                }
                if (adapterView.getFirstVisiblePosition() == 0
                        && firstChild.getTop() >= 0) {
                    if (pullLoadView.refreshEnabled
                            && pullLoadView.footerView.getPullState() != RefreshState.REFRESHING) {
                        pullLoadView.pullDirection = DIRECTION_DOWN;
                        return true;
                    }
                }
            } else if (offsetY < 0) {
                View lastChild = adapterView.getChildAt(adapterView
                        .getChildCount() - 1);
                if (lastChild == null) {
                    pullLoadView.pullDirection = DIRECTION_UP;
                    return true;
                }
                // Bottom edge means the last child's bottom is within this view's height and the
                // adapter's last item is visible.
                if (lastChild.getBottom() <= pullLoadView.getHeight()
                        && adapterView.getLastVisiblePosition() == adapterView
                        .getCount() - 1) {
                    if (pullLoadView.loadMoreEnabled
                            && pullLoadView.headerView.getState() != RefreshState.REFRESHING) {
                        pullLoadView.pullDirection = DIRECTION_UP;
                        return true;
                    }
                }
            }
        } else if (pullLoadView.contentView instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) pullLoadView.contentView;
            View child = scrollView.getChildAt(0);
            // A ScrollView without a child never starts a drag.
            if (child == null) {
                return false;
            }
            if (offsetY > 0 && scrollView.getScrollY() == 0) {
                if (pullLoadView.refreshEnabled
                        && pullLoadView.footerView.getPullState() != RefreshState.REFRESHING) {
                    pullLoadView.pullDirection = DIRECTION_DOWN;
                    return true;
                }
            } else if (offsetY < 0
                    && child.getMeasuredHeight() <= scrollView.getScrollY()
                    + pullLoadView.getHeight()) {
                if (pullLoadView.loadMoreEnabled
                        && pullLoadView.headerView.getState() != RefreshState.REFRESHING) {
                    pullLoadView.pullDirection = DIRECTION_UP;
                    return true;
                }
            }
        } else if (pullLoadView.contentView instanceof WebView) {
            WebView webView = (WebView) pullLoadView.contentView;
            if (offsetY > 0 && webView.getScrollY() == 0) {
                if (pullLoadView.refreshEnabled
                        && pullLoadView.footerView.getPullState() != RefreshState.REFRESHING) {
                    pullLoadView.pullDirection = DIRECTION_DOWN;
                    return true;
                }
            } else if (offsetY < 0
                    && (int) (webView.getContentHeight() * webView.getScale()) <= webView.getScrollY()
                    + pullLoadView.getHeight()) {
                if (pullLoadView.loadMoreEnabled
                        && pullLoadView.headerView.getState() != RefreshState.REFRESHING) {
                    pullLoadView.pullDirection = DIRECTION_UP;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Downward moves are halved to give resistance while upward moves apply in full, so pushing
     * back hides the header faster; a 30 px finger move down shifts the margin by 15.
     */
    private static void onPullDown(DragRefreshPullLoadView pullLoadView,
                                   int offsetY) {
        int move = pullLoadView.moveHeaderBy(offsetY > 0 ? (int) (offsetY * 0.5f)
                : offsetY);
        // At margin 0 or above the header is fully out, so the label switches to release; back
        // between -headerHeight and 0 it returns to pull, but only from NORMAL or
        // RELEASE_TO_REFRESH, so a REFRESHING header keeps its state.
        if (move >= 0
                && pullLoadView.headerView.getState() == RefreshState.PULL_TO_REFRESH) {
            pullLoadView.setHeaderState(RefreshState.RELEASE_TO_REFRESH);
        } else if (move < 0 // 第一次超过-headerHeight,手指抬起会回滚到-headerHeight，后继续下拉超过-headerHeight时，状态更新
                && move > -pullLoadView.headerHeight
                && (pullLoadView.headerView.getState() == RefreshState.NORMAL || pullLoadView.headerView
                .getState() == RefreshState.RELEASE_TO_REFRESH)) {
            pullLoadView.setHeaderState(RefreshState.PULL_TO_REFRESH);
        }
    }

    /**
     * Mirror of onPullDown: upward moves are halved and downward moves apply in full.
     */
    private static void onPullUp(DragRefreshPullLoadView pullLoadView,
                                 int offsetY) {
        int move = pullLoadView.moveHeaderBy(offsetY < 0 ? (int) (offsetY * 0.5f)
                : offsetY);
        // Margin magnitude at which the footer is fully shown; with h=150 and f=100 the margin
        // must reach -250 or lower.
        int space = pullLoadView.headerHeight + pullLoadView.footerHeight;
        if (Math.abs(move) >= space
                && (pullLoadView.footerView.getPullState() == RefreshState.PULL_TO_REFRESH || pullLoadView.footerView
                .getPullState() == RefreshState.RELEASE_TO_END)) {
            // With no checker set, everything counts as loaded, so the footer shows
            // RELEASE_TO_END.
            if (pullLoadView.allLoadedChecker != null ? pullLoadView.allLoadedChecker
                    .isAllLoaded(pullLoadView) : true) {// 已全部加载时
                pullLoadView.setFooterState(RefreshState.RELEASE_TO_END);
            } else {// 否则继续加载更多
                pullLoadView.setFooterState(RefreshState.RELEASE_TO_REFRESH);
            }
        } else if (Math.abs(move) < space
                && (pullLoadView.footerView.getPullState() == RefreshState.NORMAL || pullLoadView.footerView
                .getPullState() == RefreshState.RELEASE_TO_REFRESH)) {
            pullLoadView.setFooterState(RefreshState.PULL_TO_REFRESH);
        }
    }

    /**
     * The single position value from which all drag and animation logic reads the current offset.
     */
    final int getHeaderTopMargin() {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        return params.topMargin;
    }

    /**
     * Acts only in the direction of the last drag, and only if that direction is enabled.
     */
    private static void onTouchRelease(DragRefreshPullLoadView pullLoadView) {
        int topMargin = pullLoadView.getHeaderTopMargin();
        if (pullLoadView.pullDirection == DIRECTION_DOWN
                && pullLoadView.refreshEnabled) {// 下拉刷新操作
            // Header fully out: settle back to 0 and start the refresh, notifying the listener
            // only if not already refreshing.
            if (topMargin >= 0) {// 开始刷新
                pullLoadView.scrollHandler.sendMessage(Message.obtain(
                        pullLoadView.scrollHandler, MSG_DECREASE_HEADER));
                if (pullLoadView.headerView.getState() != RefreshState.REFRESHING) {
                    pullLoadView.setHeaderState(RefreshState.REFRESHING);
                    if (pullLoadView.refreshListener != null) {
                        pullLoadView.refreshListener
                                .onRefreshStarted(pullLoadView);
                    }
                }
            } else {// 还没有执行刷新，重新隐藏
                // Not pulled far enough: slide the header back; the header state is not reset
                // here.
                pullLoadView.scrollHandler.sendMessage(Message.obtain(
                        pullLoadView.scrollHandler, MSG_INCREASE_HEADER));
            }
        } else if (pullLoadView.pullDirection == DIRECTION_UP
                && pullLoadView.loadMoreEnabled) {// 上拉加载更多操作
            // Everything loaded: completeLoadMore slides the footer away and then sets it to
            // NORMAL.
            if (pullLoadView.footerView.getPullState() == RefreshState.RELEASE_TO_END) {// 已全部加载时
                pullLoadView.completeLoadMore();
            } else if (Math.abs(topMargin) >= pullLoadView.headerHeight
                    + pullLoadView.footerHeight) {// 开始加载更多
                pullLoadView.scrollHandler.sendMessage(Message.obtain(
                        pullLoadView.scrollHandler, MSG_DECREASE_FOOTER));
                if (pullLoadView.footerView.getPullState() != RefreshState.REFRESHING) {
                    pullLoadView.setFooterState(RefreshState.REFRESHING);
                    if (pullLoadView.loadMoreListener != null) {
                        pullLoadView.loadMoreListener.onLoadMoreStarted(pullLoadView);
                    }
                }
            } else {// 还没有执行刷新，重新隐藏
                // Not pulled far enough: slide back without changing the footer state.
                pullLoadView.scrollHandler.sendMessage(Message.obtain(
                        pullLoadView.scrollHandler, MSG_RESTORE_FOOTER));
            }
        }
    }

    /**
     * 刷新超时处理
     */
    @Override
    public final void onRefreshTimeout() {
        // Posts one delayed message per call; onRefreshComplete and completeLoadMore remove it if
        // the work ends first.
        scrollHandler.sendMessageDelayed(
                Message.obtain(scrollHandler, MSG_REFRESH_TIMEOUT),
                REFRESH_TIMEOUT);
    }

    /**
     * 视图滚动Handler
     */
    Handler scrollHandler = new Handler() {
        // Created during construction with the constructing thread's Looper. Each animation case
        // moves the margin one step, removes pending copies of its own message and reposts it, so
        // one loop per case runs until the target margin is reached.
        public void handleMessage(Message msg) {
            int curTopMargin = getHeaderTopMargin();
            switch (msg.what) {
                case MSG_DECREASE_HEADER:
                    // Example: margin 40 steps to 5, then to -30 clamped to 0, and the next tick
                    // stops because 0 is not above 0.
                    if (curTopMargin > 0) {
                        curTopMargin = curTopMargin - DECREASE_STEP;
                        if (curTopMargin < 0) {
                            curTopMargin = 0;
                        }
                        applyHeaderMargin(curTopMargin);
                        scrollHandler
                                .removeMessages(MSG_DECREASE_HEADER);
                        scrollHandler
                                .sendMessageDelayed(
                                        Message.obtain(scrollHandler,
                                                MSG_DECREASE_HEADER),
                                        DECREASE_DELAY);
                    }
                    break;
                case MSG_INCREASE_HEADER:
                    // Moves the margin down toward -headerHeight, hiding the header; the header
                    // state is left as it is.
                    if (curTopMargin > -headerHeight) {
                        curTopMargin = curTopMargin - DECREASE_STEP;
                        if (curTopMargin < -headerHeight) {
                            curTopMargin = -headerHeight;
                        }
                        applyHeaderMargin(curTopMargin);
                        scrollHandler
                                .removeMessages(MSG_INCREASE_HEADER);
                        scrollHandler
                                .sendMessageDelayed(
                                        Message.obtain(scrollHandler,
                                                MSG_INCREASE_HEADER),
                                        DECREASE_DELAY);
                    }
                    break;
                case MSG_RESTORE_HEADER:
                    // Same slide as above, but once the header is hidden it is set to NORMAL.
                    if (curTopMargin > -headerHeight) {
                        curTopMargin = curTopMargin - DECREASE_STEP;
                        if (curTopMargin < -headerHeight) {
                            curTopMargin = -headerHeight;
                        }
                        applyHeaderMargin(curTopMargin);
                        scrollHandler
                                .removeMessages(MSG_RESTORE_HEADER);
                        scrollHandler
                                .sendMessageDelayed(
                                        Message.obtain(scrollHandler,
                                                MSG_RESTORE_HEADER),
                                        DECREASE_DELAY);
                    } else {
                        setHeaderState(RefreshState.NORMAL);
                    }
                    break;
                case MSG_DECREASE_FOOTER:
                    // Raises a margin below the footer-shown value to exactly that value, e.g.
                    // h=150, f=100: -300 to -265 to -250.
                    if (curTopMargin < -(headerHeight + footerHeight)) {
                        curTopMargin = curTopMargin + DECREASE_STEP;
                        if (curTopMargin > -(headerHeight + footerHeight)) {
                            curTopMargin = -(headerHeight + footerHeight);
                        }
                        applyHeaderMargin(curTopMargin);
                        scrollHandler
                                .removeMessages(MSG_DECREASE_FOOTER);
                        scrollHandler
                                .sendMessageDelayed(
                                        Message.obtain(scrollHandler,
                                                MSG_DECREASE_FOOTER),
                                        DECREASE_DELAY);
                    }
                    break;
                case MSG_INCREASE_FOOTER:
                    // Slides the footer away up to -headerHeight and then sets the footer to
                    // NORMAL.
                    if (curTopMargin < -headerHeight) {
                        curTopMargin = curTopMargin + DECREASE_STEP;
                        if (curTopMargin > -headerHeight) {
                            curTopMargin = -headerHeight;
                        }
                        applyHeaderMargin(curTopMargin);
                        scrollHandler
                                .removeMessages(MSG_INCREASE_FOOTER);
                        scrollHandler
                                .sendMessageDelayed(
                                        Message.obtain(scrollHandler,
                                                MSG_INCREASE_FOOTER),
                                        DECREASE_DELAY);
                    } else {
                        setFooterState(RefreshState.NORMAL);
                    }
                    break;
                case MSG_RESTORE_FOOTER:
                    // Same slide without a state change, used when an up-drag is released too
                    // early.
                    if (curTopMargin < -headerHeight) {
                        curTopMargin = curTopMargin + DECREASE_STEP;
                        if (curTopMargin > -headerHeight) {
                            curTopMargin = -headerHeight;
                        }
                        applyHeaderMargin(curTopMargin);
                        scrollHandler
                                .removeMessages(MSG_RESTORE_FOOTER);
                        scrollHandler
                                .sendMessageDelayed(
                                        Message.obtain(scrollHandler,
                                                MSG_RESTORE_FOOTER),
                                        DECREASE_DELAY);
                    }
                    break;
                case MSG_REFRESH_TIMEOUT:// 刷新超时
                    // A running header refresh is ended first; otherwise a running footer load is
                    // ended.
                    scrollHandler
                            .removeMessages(MSG_REFRESH_TIMEOUT);
                    if (getState() == RefreshState.REFRESHING) {
                        onRefreshComplete();
                    } else if (footerView.getPullState() == RefreshState.REFRESHING) {
                        completeLoadMore();
                    }
                    break;
            }
        }
    };

    /**
     * 设置手动下拉刷新
     */
    public final void startRefresh() {
        // Shows the header at once at margin 0 with no animation; entering REFRESHING also
        // schedules the timeout through the header.
        if (refreshEnabled) {
            applyHeaderMargin(0);
            setHeaderState(DragRefreshPullLoadView.RefreshState.REFRESHING);
            if (refreshListener != null) {
                refreshListener.onRefreshStarted(this);
            }
        }
    }

    /**
     * 当一次下拉刷新操作完成时需要调用此方法
     */
    public final void onRefreshComplete() {
        // Cancels the timeout so it cannot fire for a finished refresh, then starts sliding the
        // header away.
        scrollHandler.removeMessages(MSG_REFRESH_TIMEOUT);
        scrollHandler.sendMessage(Message
                .obtain(scrollHandler, MSG_RESTORE_HEADER));
        // %tR formats the current time as 24-hour hours and minutes, appended to the last-refresh
        // label.
        headerView.setLastRefreshTime(getContext().getString(
                R.string.last_refresh_time)
                + String.format("%tR", System.currentTimeMillis()));
        // The state becomes NORMAL now; RESTORE_HEADER sets it again when the slide ends.
        setHeaderState(RefreshState.NORMAL);
        if (contentView instanceof AdapterView) {
            View tipsText = findViewById(R.id.no_data_text);
            View retryText = findViewById(R.id.request_fail_text);
            // Exactly one of the two texts becomes visible, chosen by showRequestFail; whether the
            // empty view itself appears is left to the AdapterView.
            if (retryText != null) {
                retryText.setVisibility(showRequestFail ? VISIBLE : GONE);
            }
            if (tipsText != null) {
                tipsText.setVisibility(!showRequestFail ? VISIBLE : GONE);
            }
        }
    }

    /**
     * 当一次加载更多操作完成时需要调用此方法
     */
    public final void completeLoadMore() {
        // Cancels the timeout; INCREASE_FOOTER slides the footer away and then resets it to
        // NORMAL.
        scrollHandler.removeMessages(MSG_REFRESH_TIMEOUT);
        scrollHandler.sendMessage(Message
                .obtain(scrollHandler, MSG_INCREASE_FOOTER));
    }

    /**
     * 获取头部刷新的状态
     */
    public final RefreshState getState() {
        // Reports the header state only; the footer state is read from footerView.
        return headerView.getState();
    }

    /**
     * 设置一个检查是否所有内容已全部加载的回调接口
     */
    public final void setAllLoadedChecker(AllLoadedChecker allLoadedChecker) {
        this.allLoadedChecker = allLoadedChecker;
    }

    /**
     * 设置下拉刷新监听器
     */
    public final void setRefreshListener(RefreshListener refreshListener) {
        // Null is rejected, so once a listener is set it cannot be cleared; the fields are still
        // null until a setter is called.
        if (refreshListener == null) {
            throw new IllegalArgumentException(
                    "OnDragRefreshListener can not be null");
        }
        this.refreshListener = refreshListener;
    }

    /**
     * 设置上拉加载监听器
     */
    public final void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        if (loadMoreListener == null) {
            throw new IllegalArgumentException(
                    "OnPullLoadListener can not be null");
        }
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Index 1 because the constructor already added the header at index 0, so the layout's
        // first child is the content.
        contentView = getChildAt(1);
        if (contentView != null
                && (contentView instanceof AdapterView
                || contentView instanceof ScrollView || contentView instanceof WebView)) {
            if (contentView instanceof AdapterView) {
                // The empty view is added right after the content, and the retry button inside it
                // starts a refresh.
                View emptyView = View.inflate(getContext(), R.layout.drag_pull_empty_view, null);
                this.addView(emptyView, new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                ((AdapterView) contentView).setEmptyView(emptyView);
                findViewById(R.id.request_fail_button)
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startRefresh();
                            }
                        });
            }
            // The listener sits on the content, so the content scrolls normally unless a drag
            // starts.
            contentView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int mY = (int) event.getRawY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            // Distance since the previous event, not since the press.
                            int tempY = mY - pullStartY;
                            int offsetY = getHeaderTopMargin() + tempY;
                            // While refreshing, pushing up slides the header away but never past
                            // -headerHeight; the footer case below is symmetric. This runs before
                            // canStartDrag, whose first branch refuses to continue a drag of a
                            // REFRESHING header.
                            if (tempY < 0
                                    && getState() == RefreshState.REFRESHING) {
                                if (offsetY < -headerHeight) {
                                    offsetY = -headerHeight;
                                }
                                applyHeaderMargin(offsetY);
                            }
                            if (tempY > 0
                                    && footerView.getPullState() == RefreshState.REFRESHING) {
                                if (offsetY > -headerHeight) {
                                    offsetY = -headerHeight;
                                }
                                applyHeaderMargin(offsetY);
                            }
                            // Updated before the checks so the next delta starts from this event.
                            pullStartY = mY;
                            if (canStartDrag(DragRefreshPullLoadView.this, tempY)) {
                                if (pullDirection == DIRECTION_DOWN
                                        && refreshEnabled) {
                                    onPullDown(DragRefreshPullLoadView.this, tempY);
                                } else if (pullDirection == DIRECTION_UP
                                        && loadMoreEnabled) {
                                    onPullUp(DragRefreshPullLoadView.this, tempY);
                                }
                                // Consuming the event stops the content from scrolling during the
                                // drag.
                                return true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Release and cancel are always evaluated, relying on pullDirection
                            // from the last drag.
                            onTouchRelease(DragRefreshPullLoadView.this);
                            break;
                    }
                    return false;
                }
            });

            // Added last, below the content, so the footer shows only when the margin goes below
            // -headerHeight.
            footerView = new PullLoadFooterView(context, this);
            measureView(footerView);
            footerHeight = footerView.getMeasuredHeight();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, footerView.getMeasuredHeight());
            this.addView(footerView, layoutParams);
        } else {
            throw new IllegalArgumentException(
                    "must contain a AdapterView or ScrollView or WebView in this layout!");
        }
        if (getChildCount() < 3) {
            throw new IllegalArgumentException(
                    "this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Records the press Y so the first move delta is measured from the press; it always
        // returns false, so events still reach the children.
        int mY = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pullStartY = mY;
                break;
        }
        return false;
    }

    /**
     * Read by the next onRefreshComplete.
     */
    public final void setShowRequestFail(boolean showRequestFail) {
        this.showRequestFail = showRequestFail;
    }

    /**
     * 下拉刷新的监听器
     */
    public static interface RefreshListener {
        /**
         * Listeners receive this view as their argument.
         */
        public void onRefreshStarted(View view);
    }

    /**
     * 上拉加载的监听器
     */
    public static interface LoadMoreListener {
        public void onLoadMoreStarted(View view);
    }

    /**
     * 检查是否已全部加载的回调接口
     */
    public static interface AllLoadedChecker {
        /**
         * Asked during an up-drag once the footer is fully out; true turns the footer to
         * RELEASE_TO_END, so releasing only slides it back.
         */
        public boolean isAllLoaded(View view);
    }

    public final void resetFooter() {
        // Both methods only forward to the footer's text setters.
        footerView.setLoadingText();
    }

    public final void hideFooter() {
        footerView.setAllLoadedText();
    }

    public final void enableLoadMore(){
        // The footer is shown again because loadMoreEnabled is now true.
        loadMoreEnabled = true;
        footerView.setVisibility(loadMoreEnabled ? View.VISIBLE : View.GONE);
    }
}
