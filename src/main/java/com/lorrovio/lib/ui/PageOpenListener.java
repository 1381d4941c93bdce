package com.lorrovio.lib.ui;

import com.lorrovio.lib.CacheStore;

/**
 * @function 跳转到某页面监听器
 */
public interface PageOpenListener {
    /**
     * The page argument names which CacheStore.Protocol.PageType to open.
     */
    void onOpenPageRequested(CacheStore.Protocol.PageType page);
}
