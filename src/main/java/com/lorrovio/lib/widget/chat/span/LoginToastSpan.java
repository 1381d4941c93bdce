/*
 * Clickable text drawn like UserSpan. A logged-out user who taps it sees a login-required toast
 * and is sent to login; a logged-in user is sent to recharge.
 */
package com.lorrovio.lib.widget.chat.span;

import android.content.Context;
import android.view.View;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.ToastUtils;

public final class LoginToastSpan extends UserSpan {

    public LoginToastSpan(Context context, int color) {
        super(context, color);
    }

    @Override
    public final void onClick(View widget) {
        if (!AccountUtils.isLoggedIn()) {
            ToastUtils.showToastRes(AppResources.string.login_required_toast, 0);
            AppHelper.openLogin(context);
        } else {
            AppHelper.openRecharge(context);
        }
    }
}
