/*
 * One callback with removal and remote-query flags plus the star id.
 */
package com.lorrovio.lib.ui;

/**
 * @function 收藏主播变化监听器
 */
public interface FavStarsListener {
    void onFavStarsChanged(boolean removed, boolean queryRemote, long starId);
}
