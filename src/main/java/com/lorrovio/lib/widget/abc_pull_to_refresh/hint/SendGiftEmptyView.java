/*
 * Recharge empty view for gift lists, with its own tip text.
 */
package com.lorrovio.lib.widget.abc_pull_to_refresh.hint;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;

/**
 * 礼物的空数据视图
 */
public class SendGiftEmptyView extends GoRechargeEmptyView {

    public SendGiftEmptyView(Context context) {
        super(context);
    }

    public SendGiftEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initView(Context context) {
        // The parent must inflate first so that the tip exists. The gift text then replaces the
        // layout's text, while any link and the recharge button stay wired.
        super.initView(context);
        ((TextView) findViewById(AppResources.id.go_recharge_tip)).setText(AppResources.string.send_gift_empty_hint);
    }
}
