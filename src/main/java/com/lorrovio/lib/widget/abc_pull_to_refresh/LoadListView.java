package com.lorrovio.lib.widget.abc_pull_to_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorrovio.lib.widget.abc_pull_to_refresh.actionbarcompat.AbcPullToRefreshLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.LoadScrollListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.OnLoadListener;

/**
 * ListView that loads its next page by itself: scrolled to its end, it asks the LoadScrollListener
 * whether pages remain and then calls OnLoadListener.onLoadStarted, showing a LoadViewFooter until
 * the load ends through setLoadMoreEnabled(success). It remembers whether the last load worked, so
 * the enclosing RefreshLoadLayout can tell an empty result from a failure.
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * State of the load-more footer.
     */
    public enum LoadState {
        NORMAL, LOADING, FAILED
    }

    private LoadViewFooter footer;
    private boolean footerAttached;

    private OnLoadListener onLoadListener;
    private LoadScrollListener loadScrollListener;
    private OnListViewScrollListener listViewScrollListener;

    /** Scrolling to the end may start a load-more. */
    private boolean loadMoreEnabled = true;
    /** Load-more was turned off by a failure; the user's next scroll turns it on again. */
    private boolean pausedByFailure;
    /** A load-more is running. */
    private boolean loadingMore;
    private boolean loadSuccess;
    private boolean loadError;

    public LoadListView(Context context) {
        super(context);
        init(context);
    }

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        footer = new LoadViewFooter(context);
        addFooterView(footer, null, false);
        footerAttached = true;
        super.setOnScrollListener(this);
    }

    public final void setOnLoadListener(OnLoadListener l) {
        onLoadListener = l;
    }

    public final void setLoadScrollListener(LoadScrollListener l) {
        loadScrollListener = l;
    }

    public final void setOnListViewScrollListener(OnListViewScrollListener l) {
        listViewScrollListener = l;
    }

    /**
     * A refresh of the list ended; success says whether it worked.
     */
    public final void setRefreshing(boolean success) {
        loadSuccess = success;
        loadError = !success;
        loadingMore = false;
        footer.resetStatus();
    }

    /**
     * Lets scrolling to the end start load-more again.
     */
    public final void showLoadMore() {
        loadMoreEnabled = true;
        pausedByFailure = false;
    }

    /**
     * Ends a load-more. After a success, load-more stays on; after a failure it pauses until the
     * user scrolls again, so a failing page is not requested over and over.
     */
    public final void setLoadMoreEnabled(boolean success) {
        loadingMore = false;
        loadSuccess = success;
        loadError = !success;
        footer.setStatus(success ? LoadState.NORMAL : LoadState.FAILED);
        footer.hide();
        loadMoreEnabled = success;
        pausedByFailure = !success;
        updateEmptyView();
    }

    /**
     * Stops showing a running load-more.
     */
    public final void stopLoadMore() {
        loadingMore = false;
        footer.resetStatus();
    }

    /**
     * Loads the list from its first page: the enclosing pull-to-refresh layout starts a refresh.
     */
    public final void startLoading() {
        loadSuccess = false;
        loadError = false;
        footer.resetStatus();
        if (getParent() instanceof AbcPullToRefreshLayout) {
            ((AbcPullToRefreshLayout) getParent()).finishRefresh();
        }
    }

    /**
     * Text shown in the footer; the running load-more shows its own text.
     */
    public final void setFooterText(String text) {
        footer.setHintText(text);
    }

    /**
     * Puts the load-more footer back at the end of the list.
     */
    public final void showFooterView() {
        if (!footerAttached) {
            addFooterView(footer, null, false);
            footerAttached = true;
        }
    }

    /**
     * Removes the load-more footer; pages still load, without the footer row.
     */
    public final void hideFooterView() {
        if (footerAttached) {
            removeFooterView(footer);
            footerAttached = false;
        }
    }

    /**
     * True when the adapter holds no rows besides headers and footers.
     */
    public final boolean isListEmpty() {
        ListAdapter adapter = getAdapter();
        if (adapter == null) {
            return true;
        }
        return adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount() <= 0;
    }

    public final boolean hasLoadError() {
        return loadError;
    }

    public final boolean isLoadSuccess() {
        return loadSuccess;
    }

    /**
     * Called when the adapter's data changed: the enclosing layout recomputes its hint, and the
     * empty view follows the data.
     */
    public final void updateEmptyView() {
        View emptyView = getEmptyView();
        if (emptyView != null) {
            boolean empty = isListEmpty();
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            setVisibility(empty ? View.GONE : View.VISIBLE);
        }
        if (getParent() instanceof RefreshLoadLayout) {
            ((RefreshLoadLayout) getParent()).updateHint();
        }
    }

    private boolean isParentRefreshing() {
        return getParent() instanceof AbcPullToRefreshLayout && ((AbcPullToRefreshLayout) getParent()).isLoading();
    }

    private void startLoadMore() {
        loadingMore = true;
        footer.setStatus(LoadState.LOADING);
        if (footerAttached) {
            footer.showLoading();
        }
        onLoadListener.onLoadStarted(footer);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL && pausedByFailure) {
            pausedByFailure = false;
            loadMoreEnabled = true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (listViewScrollListener != null) {
            listViewScrollListener.onListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (atEnd && loadMoreEnabled && !loadingMore && onLoadListener != null && !isListEmpty()
                && !isParentRefreshing()
                && (loadScrollListener == null || !loadScrollListener.isAllLoaded())) {
            startLoadMore();
        }
    }
}
