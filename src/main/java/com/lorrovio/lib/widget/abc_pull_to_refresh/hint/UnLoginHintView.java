/*
 * Hint asking the user to log in. It inflates its layout, shows a default message and lets
 * setHintText replace it.
 */
package com.lorrovio.lib.widget.abc_pull_to_refresh.hint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;

/**
 * 未登陆的提示视图
 */
public class UnLoginHintView extends AbsHintView {

    private static final int loginText = AppResources.string.unlogin_hint;
    private TextView hintText;

    public UnLoginHintView(Context context) {
        super(context);
    }

    public UnLoginHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initView(Context context) {
        addView(View.inflate(context, AppResources.layout.view_unlogin_hint, null));
        hintText = (TextView) findViewById(AppResources.id.unlogin_hint_text);
        // Default text until setHintText is called; both need the view to be inflated first.
        hintText.setText(loginText);
    }

    @Override
    public final void setHintText(String text) {
        hintText.setText(text);
    }
}
