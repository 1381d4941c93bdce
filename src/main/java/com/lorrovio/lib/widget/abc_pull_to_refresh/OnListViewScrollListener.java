package com.lorrovio.lib.widget.abc_pull_to_refresh;

import android.widget.AbsListView;

/**
 * A scroll listener that works with the list view and
 * provides more info about the scrolling view.
 */
public interface OnListViewScrollListener {

    /**
     * Parameters mirror AbsListView.OnScrollListener#onScroll.
     */
    void onListViewScroll(AbsListView absListView, int firstVisibleItem,
                          int visibleItemCount, int totalItemCount);
}
