/*
 * A pull-to-refresh container that inflates a LoadListView, overlays a RequestHintView as the
 * list's empty view, and registers pull handling with the hosting Activity. Most setters forward
 * to the list (load-more, footer, scroll listeners) or to the hint view (texts and state). The
 * refresh and load-more calls update the list and the header and then call updateHint, which
 * chooses a hint state for an empty list from the first-load flag, the pull state, the network,
 * the login state and the list's load result. The hint view's retry callback ends whichever
 * operation is running.
 */
package com.lorrovio.lib.widget.abc_pull_to_refresh;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.widget.abc_pull_to_refresh.actionbarcompat.AbcPullToRefreshLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.base.PullToRefreshSetup;
import com.lorrovio.lib.widget.abc_pull_to_refresh.delegate.ViewDelegate;
import com.lorrovio.lib.widget.abc_pull_to_refresh.hint.AbsHintView;
import com.lorrovio.lib.widget.abc_pull_to_refresh.hint.HintController;
import com.lorrovio.lib.widget.abc_pull_to_refresh.hint.RequestHintView;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.LoadScrollListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.OnLoadListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.sdk.util.AppEnvironment.NetworkState;

public class RefreshLoadLayout extends AbcPullToRefreshLayout implements RequestHintView.RetryListener, HintController {

    /**
     * Package-private; assigned once in initLayout and never replaced.
     */
    LoadListView listView;

    /**
     * Holds the RequestHintView even when noHint is true, so setState and the text setters still
     * reach it though it is never attached.
     */
    private HintController hintView;

    /**
     * True until the first setRefreshing, finishRefresh or stopLoadMore; while true, an empty list
     * always shows LOADING.
     */
    private boolean firstLoad = true;

    public RefreshLoadLayout(Context context) {
        super(context);
        initLayout(context, false);
    }

    public RefreshLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, false);
    }

    public RefreshLoadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context, false);
    }

    /**
     * @param context context
     * @param noHint  是否无提示
     */
    public RefreshLoadLayout(Context context, boolean noHint) {
        super(context);
        initLayout(context, noHint);
    }

    /**
     * @param context context
     * @param noHint  是否无提示
     */
    private void initLayout(Context context, boolean noHint) {
        ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The cast requires the root of this layout to be a LoadListView.
        listView = (LoadListView) View.inflate(context, AppResources.layout.refresh_load_list, null);
        this.addView(listView, viewParams);

        RequestHintView view = new RequestHintView(getContext());
        view.setRetryListener(this);
        // With noHint the hint view is neither added nor set as the list's empty view, so an empty
        // list shows nothing.
        if (!noHint) {
            this.addView(view, viewParams);
            listView.setEmptyView(view);
        }
        hintView = view;

        // Every constructor ends here, so a non-Activity context, such as an application context,
        // makes construction throw IllegalArgumentException.
        if (context instanceof Activity) {
            PullToRefreshSetup.from((Activity) context)
                    .allChildrenArePullable()
                    .useViewDelegate(FrameLayout.class, new ViewDelegate() {
                        @Override
                        public final boolean isReadyForPull(View view, float x) {
                            return true;
                        }
                    })
                    .useViewDelegate(LinearLayout.class, new ViewDelegate() {
                        @Override
                        public final boolean isReadyForPull(View view, float x) {
                            return true;
                        }
                    })
                    .useViewDelegate(ImageView.class, new ViewDelegate() {
                        @Override
                        public final boolean isReadyForPull(View view, float x) {
                            return true;
                        }
                    })
                    .useViewDelegate(TextView.class, new ViewDelegate() {
                        @Override
                        public final boolean isReadyForPull(View view, float x) {
                            return true;
                        }
                    })
                    .useViewDelegate(Button.class, new ViewDelegate() {
                        @Override
                        public final boolean isReadyForPull(View view, float x) {
                            return true;
                        }
                    })
                    .setup(this);
        } else {
            throw new IllegalArgumentException("RefreshLoadLayout context must be activity!");
        }

    }

    @Override
    public final void setState(Protocol.HintState state) {
        // Goes to the hint view even when it was never attached.
        hintView.setState(state);

    }

    /**
     * 设置加载监听器
     *
     * @param l listener
     */
    public final void setOnLoadListener(OnLoadListener l) {
        listView.setOnLoadListener(l);
    }

    /**
     * 设置滚动监听器
     *
     * @param l listener
     */
    public final void setOnScrollListener(LoadScrollListener l) {
        listView.setLoadScrollListener(l);
    }

    /**
     * Sets the refresh listener on the pull-to-refresh attacher.
     *
     * @param refrseshListener listener
     */
    public final void setPullCallback(RefreshListener refrseshListener) {
        getAttacher().setRefreshListener(refrseshListener);
    }

    /**
     * set out listView scroll listener
     *
     * @param listener listener
     */
    public final void setOnListViewScrollListener(OnListViewScrollListener listener) {
        listView.setOnListViewScrollListener(listener);
    }

    @Override
    public final void setNoDataView(AbsHintView noDataView) {
        hintView.setNoDataView(noDataView);
    }

    /**
     * 正在加载状态
     *
     * @param refreshing 加载状态
     */
    @Override
    public final void setRefreshing(boolean refreshing) {
        // Cleared before updateHint below, so the flag alone no longer forces LOADING; LOADING
        // still shows while pulling is enabled and the refresh is not complete.
        if (firstLoad) {
            firstLoad = false;
        }

        listView.setRefreshing(refreshing);

        // The header indicator only follows when pulling is enabled; the list's own state is set
        // either way.
        if (isPullEnabled()) {
            super.setRefreshing(refreshing);
        }

        // Runs for both true and false.
        listView.showLoadMore();

        updateHint();
    }

    @Override
    public final void setNoDataText(int resid) {
        hintView.setNoDataText(resid);
    }

    @Override
    public final void setNoDataText(String s) {
        hintView.setNoDataText(s);
    }

    /**
     * 是否支持加载更多
     *
     * @param enable enable
     */
    public final void setLoadMoreEnabled(boolean enable) {
        listView.setLoadMoreEnabled(enable);
    }


    @Override
    public final void setLoadingText(int resid) {
        hintView.setLoadingText(resid);
    }

    @Override
    public final void setLoadingText(String s) {
        hintView.setLoadingText(s);
    }

    @Override
    public final void setFailText(int resid) {
        hintView.setFailText(resid);
    }

    @Override
    public final void setFailText(String s) {
        hintView.setFailText(s);
    }

    @Override
    public final void finishRefresh() {
        // updateHint comes after both the list and the base refresh are stopped, so its
        // isRefreshComplete check follows the base call.
        listView.stopLoadMore();
        super.finishRefresh();
        updateHint();
        // Cleared after updateHint, so a first finishRefresh with no earlier setRefreshing still
        // shows LOADING for an empty list.
        firstLoad = false;
    }

    @Override
    public final void setAccessRestrictText(int resid) {
        hintView.setAccessRestrictText(resid);
    }

    @Override
    public final void setAccessRestrictText(String s) {
        hintView.setAccessRestrictText(s);
    }

    public final ListView getListView() {
        return listView;
    }

    /**
     * 设置FooterTag的文字
     *
     * @param text text
     */
    public final void setFooterText(String text) {
        listView.setFooterText(text);
    }

    /**
     * delayed finish refresh
     */
    public final void finishRefreshDelayed() {
        // View.postDelayed runs finishRefresh on the UI thread about 250 ms later.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                finishRefresh();
            }
        }, 250);
    }

    /**
     * Starts loading after a short delay.
     */
    public final void startLoadDelayed() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Starts the list's loading, hides its load-more footer and clears the header
                // indicator, so only the list shows progress.
                listView.startLoading();
                hideLoadMore();
                setHeaderRefreshing(false);
            }
        }, 250);
    }

    /**
     * 结束加载事件
     */
    public final void stopLoadMore() {
        listView.stopLoadMore();
        setHeaderRefreshing(false);
        updateHint();
        // As in finishRefresh, clearing after updateHint means a first call on an empty list still
        // shows LOADING.
        firstLoad = false;
    }

    /**
     * 显示加载LoadMore
     */
    public final void showLoadMore() {
        listView.showLoadMore();
    }

    /**
     * 隐藏加载更多
     */
    public final void hideLoadMore() {
        // The same list call that stopLoadMore starts with, but without the header and hint
        // updates.
        listView.stopLoadMore();
    }

    public final void showFooterView() {
        listView.showFooterView();
    }

    public final void hideFooterView() {
        listView.hideFooterView();
    }

    /**
     * 更新提示文字
     */
    public final void updateHint() {
        // Nothing changes when the list has items, because the hint view only serves as the empty
        // view.
        if (listView.isListEmpty()) {
            // 下拉刷新的首次加载和加载更多的顶部view显示网络加载状态
            if (firstLoad || (isPullEnabled() && !isRefreshComplete())) {
                setState(Protocol.HintState.LOADING);
            } else {

                // The network is checked before the login and the load result; for example an
                // empty list, with firstLoad false, pulling enabled, the refresh complete, the
                // network up, a load error and no logged-in user, gives ACCESS_RESTRICT.
                if (!NetworkState.isNetworkConnected()) {
                    // 网络异常
                    setState(Protocol.HintState.WIFI_OFF);
                } else {

                    // 没有权限获取数据（出现加载错误 并且 没有登录用户）
                    if (listView.hasLoadError() && !AccountUtils.isLoggedIn()) {
                        setState(Protocol.HintState.ACCESS_RESTRICT);
                    } else if (listView.isLoadSuccess()) {
                        // 加载成功 但数据为空
                        setState(Protocol.HintState.NO_DATA);
                    } else {
                        // 加载错误
                        setState(Protocol.HintState.FAILED);
                    }
                }
            }
        }
    }

    /**
     * 重试
     */
    @Override
    public final void onRetry() {
        // Both branches end in updateHint, so after a retry the hint reflects the state as it now
        // stands.
        if (isPullRefreshing()) {
            finishRefresh();
        } else {
            stopLoadMore();
        }
    }
}
