/*
 * Hint shown when the network is off. It inflates its layout, shows a default message and lets
 * setHintText replace it.
 */
package com.lorrovio.lib.widget.abc_pull_to_refresh.hint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;

/**
 * 网络异常时的提示视图
 */
public class WifiOffHintView extends AbsHintView {

    private static final int wifiOffText = AppResources.string.wifi_off_hint;
    private TextView hintText;

    public WifiOffHintView(Context context) {
        super(context);
    }

    public WifiOffHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initView(Context context) {
        addView(View.inflate(context, AppResources.layout.view_wifi_off_hint, null));
        hintText = (TextView) findViewById(AppResources.id.wifi_off_hint_text);
        // Default message until setHintText runs; hintText is null before initView.
        hintText.setText(wifiOffText);
    }

    @Override
    public final void setHintText(String text) {
        hintText.setText(text);
    }
}
