package com.lorrovio.lib.widget.abc_pull_to_refresh.listener;

import android.view.View;

/**
 * 加载更多监听器
 */
public interface OnLoadListener {
    /**
     * The list was scrolled to its end: the listener loads the next page and ends with
     * setLoadMoreEnabled(success). view is the load-more footer.
     */
    void onLoadStarted(View view);
}
