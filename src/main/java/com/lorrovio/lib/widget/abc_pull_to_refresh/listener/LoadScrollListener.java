package com.lorrovio.lib.widget.abc_pull_to_refresh.listener;

/**
 * Asked by the list, when it is scrolled to its end, whether another page remains to be loaded.
 */
public interface LoadScrollListener {
    /**
     * True once the last page has been loaded, so no further load-more is started.
     */
    boolean isAllLoaded();
}
