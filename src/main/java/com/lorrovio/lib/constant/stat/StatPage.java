package com.lorrovio.lib.constant.stat;

/**
 * Live plaza lists, first load and load-more; getKey() is the map key under which the load
 * result goes with the "key_live_plaza_status" analytics event.
 */
public enum StatPage {
    ALL_STAR_PAGE("全部主播"),
    RECOMMEND_STAR_PAGE("推荐主播"),
    ALL_RANK_STAR_PAGE("主播排名"),
    ALL_STAR_PAGE_MORE("全部主播加载更多"),
    RECOMMED_STAR_PAGE_MORE("推荐主播加载更多"),
    ALL_RANK_STAR_PAGE_MORE("主播排名加载更多");

    private final String key;

    StatPage(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
