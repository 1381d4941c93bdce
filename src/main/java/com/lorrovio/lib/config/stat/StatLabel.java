package com.lorrovio.lib.config.stat;

/**
 * Entries of the live room's top menu; getLabel() is the label of the
 * "key_liveroom_top_popmenu_item_click" analytics event.
 */
public enum StatLabel {
    FOCUS_STAR("关注主播"),
    STAR_ZONE("主播空间"),
    SHARE_LIVE("分享直播"),
    ADD_SHORTCUT("添加到桌面");

    private final String label;

    StatLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
