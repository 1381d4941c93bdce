package com.lorrovio.lib.constant.stat;

/**
 * Items of the star-coin center; getCode() is the label of the "key_star_coin_center_item_click"
 * analytics event.
 */
public enum StatItem {
    AWARD_MISSION("奖励任务"),
    DAILY_ATTENDANCE("每日签到"),
    UPGRAD_VIP("升级VIP"),
    MOUNT_MALL("座驾商城"),
    RECHARGE_RECORD("充值记录"),
    COST_RECORD("消费记录"),
    RECEIVE_GIFT_RECORD("收礼记录"),
    RECHARGE("充值");

    private final String code;

    StatItem(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
