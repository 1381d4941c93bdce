/*
 * Hint shown when a list has no data. It inflates its layout to fill itself and shows a default
 * message that setHintText can replace.
 */
package com.lorrovio.lib.widget.abc_pull_to_refresh.hint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;

/**
 * 无数据时的无数据提示视图
 */
public class NoDataHintView extends AbsHintView {

    /**
     * A string resource id, resolved when setText(int) applies it.
     */
    private static final int emptyText = AppResources.string.no_data_hint;
    private TextView hintText;

    public NoDataHintView(Context context) {
        super(context);
    }

    public NoDataHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initView(Context context) {
        View rootView = View.inflate(context, AppResources.layout.view_no_data_hint, null);
        // addViewInLayout skips the layout request that addView would make, so requestLayout
        // follows. MATCH_PARENT makes the inflated root fill this view.
        addViewInLayout(rootView, -1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        requestLayout();
        hintText = (TextView) findViewById(AppResources.id.no_data_hint_text);
        // Default text until setHintText is called.
        hintText.setText(emptyText);
    }

    @Override
    public final void setHintText(String text) {
        // Needs initView to have run, since hintText is null until then.
        hintText.setText(text);
    }
}
