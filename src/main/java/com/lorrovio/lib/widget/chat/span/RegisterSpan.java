/*
 * Clickable text drawn like UserSpan that opens the register activity for a logged-out user; a
 * click does nothing when logged in.
 */
package com.lorrovio.lib.widget.chat.span;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;

public final class RegisterSpan extends UserSpan {

    /**
     * Looked up by AppHelper.findAppClass from two candidate names for each new span; when the
     * lookup yields null, a click does nothing.
     */
    private Class registerActivity = AppHelper.findAppClass("com.quaberia.xiuchang.activity.RegisterActivity",
            "com.quaberia.xiuchang_hd.ui.RegisterActivity");

    public RegisterSpan(Context context, int color) {
        super(context, color);
    }

    @Override
    public final void onClick(View widget) {
        if (!AccountUtils.isLoggedIn()) {
            if (registerActivity != null) context.startActivity(new Intent(context, registerActivity));
        }
    }
}
