package com.lorrovio.lib.constant.stat;

/**
 * Rank pages; getKey() is the map key under which a page's load result (value_succeed or
 * value_fail) goes with the "key_rank_page_click" analytics event.
 */
public enum StatKey {
    RANK_STAR("明星榜"),
    WEALTH_RANK("富豪榜"),
    GIFT_RANK("礼物榜"),
    WONDER_GIFT("奇迹礼物榜");

    private final String key;

    StatKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
