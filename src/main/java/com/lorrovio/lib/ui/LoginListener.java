/*
 * Callbacks: one gets the login BaseResult, one signals authorization failure.
 */
package com.lorrovio.lib.ui;

import com.lorrovio.sdk.request.BaseResult;

/**
 * @function 登录监听器
 */
public interface LoginListener {
    void onLoginFinished(BaseResult result);

    void onAuthorizeFailure();
}
