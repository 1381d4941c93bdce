package com.lorrovio.lib.constant.stat;

/**
 * Entries of the live room's bottom bar and menu; getLabel() is the label of the
 * "key_liveroom_bottom_popmenu_item_click" analytics event.
 */
public enum MenuClickLabel {
    RECHARGE("充值"),
    BROADCAST("广播"),
    SETTINGS("设置"),
    ADVICE_ME("意见反馈"),
    WONDER_GIFT("奇迹礼物"),
    SONG_ORDER("点歌"),
    MODIFY_NICKNAME("修改昵称"),
    SLOT_MACHINE_GAME("拼手气"),
    SEND_FEATHER("送羽毛"),
    GIFT_PANEL("礼物");

    private final String label;

    MenuClickLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
