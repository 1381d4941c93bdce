/*
 * Hint shown after a failed request. It inflates its layout, shows a default failure message and
 * lets setHintText swap in other text.
 */
package com.lorrovio.lib.widget.abc_pull_to_refresh.hint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;

/**
 * 请求失败时的提示视图
 */
public class RequestFailHintView extends AbsHintView {

    private static final int failText = AppResources.string.request_fail_hint;
    private TextView hintText;

    public RequestFailHintView(Context context) {
        super(context);
    }

    public RequestFailHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initView(Context context) {
        addView(View.inflate(context, AppResources.layout.view_request_fail_hint, null));
        hintText = (TextView) findViewById(AppResources.id.request_fail_hint_text);
        // The default message holds until setHintText overwrites it.
        hintText.setText(failText);
    }

    @Override
    public final void setHintText(String text) {
        // Works only after initView has set hintText.
        hintText.setText(text);
    }
}
