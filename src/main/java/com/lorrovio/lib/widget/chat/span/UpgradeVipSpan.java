/*
 * Clickable span that starts the upgrade-VIP activity. The class is looked up from two candidate
 * names when the span is built, and a click does nothing if the lookup yields null. It keeps
 * ClickableSpan's default link look.
 */
package com.lorrovio.lib.widget.chat.span;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.lorrovio.lib.helper.AppHelper;

public final class UpgradeVipSpan extends ClickableSpan {

    private Class upgradeVipActivity;
    private Context context;

    public UpgradeVipSpan(Context context) {
        this.context = context;
        this.upgradeVipActivity = AppHelper.findAppClass("com.quaberia.xiuchang.activity.UpgradeVipActivity",
                "com.quaberia.xiuchang_hd.ui.UpgradeVipActivity");
    }

    @Override
    public final void onClick(View widget) {
        if (upgradeVipActivity != null) context.startActivity(new Intent(context, upgradeVipActivity));
    }
}
