package com.lorrovio.lib.ui;

/**
 * @function 验证码确认监听器
 */
public interface AuthCodeConfirmListener {
    /**
     * Called with the non-empty code the user typed, after the input dialog has closed.
     */
    void onAuthCodeConfirmed(String authCode);
}
