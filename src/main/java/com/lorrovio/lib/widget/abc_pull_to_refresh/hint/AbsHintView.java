package com.lorrovio.lib.widget.abc_pull_to_refresh.hint;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the hint views shown in place of an empty list (no data, no network, failure, not logged
 * in). Each builds its content in initView, which the constructors call, and shows a text set
 * through setHintText.
 */
public abstract class AbsHintView extends FrameLayout {

    public AbsHintView(Context context) {
        super(context);
        initView(context);
    }

    public AbsHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates or builds the view's content. Called from the constructors.
     */
    public abstract void initView(Context context);

    public abstract void setHintText(String text);
}
