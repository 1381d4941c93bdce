package com.lorrovio.lib.config.stats;

/**
 * Entries of the side menu; getValue() is the label of the "key_sliding_drawer_item_click"
 * analytics event.
 */
public enum SlidingDrawerItem {
    RANK_LIST("排行榜"),
    LIVE_PLAZA("直播广场"),
    FAMILY_PAGE("家族"),
    OFFICIAL_TOPIC("官方话题"),
    USER_SIMPLE_INFO("个人信息"),
    SETTINGS("设置");

    private final String value;

    SlidingDrawerItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
