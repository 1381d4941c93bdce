/*
 * Clickable text with the UserSpan look and no user info; a click opens login, but only for a
 * logged-out user.
 */
package com.lorrovio.lib.widget.chat.span;

import android.content.Context;
import android.view.View;

import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;

public final class LoginSpan extends UserSpan {

    public LoginSpan(Context context, int color) {
        super(context, color);
    }

    @Override
    public final void onClick(View widget) {
        if (!AccountUtils.isLoggedIn()) {
            AppHelper.openLogin(context);
        }
    }
}
