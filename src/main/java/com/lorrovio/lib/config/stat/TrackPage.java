package com.lorrovio.lib.config.stat;

/**
 * Rows of the settings screen; getValue() is the label of the "key_settings_page_item_click"
 * analytics event.
 */
public enum TrackPage {
    MODIFY_PASSWORD("修改密码"),
    STAR_NOTIFY("主播开播提醒"),
    ABOUT_TTXIU("关于"),
    LOGOUT("退出登录"),
    BROADCAST_TRACK("广播跑道"),
    GIFT_TRACK("礼物跑道"),
    ENTERY_MESSAGE("进场消息");

    private final String value;

    TrackPage(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
