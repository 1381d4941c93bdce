/*
 * Two callbacks: success with no data, failure with an int error code.
 */
package com.lorrovio.lib.ui;

/**
 * @function 奖励领取监听器
 */
public interface DrawBonusListener {
    void onDrawBonusSuccess();

    void onDrawBonusError(int errorCode);
}
