package com.lorrovio.lib.widget.abc_pull_to_refresh.listener;

import android.view.View;

/**
 * 下拉刷新监听器
 */
public interface RefreshListener {
    /**
     * A refresh has started, by a pull or by the code; view is the view that was pulled, or the
     * layout's content. The listener loads the first page and ends with setRefreshing(success).
     */
    void onRefreshStarted(View view);
}
