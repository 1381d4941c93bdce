/*
 * A popup window holding a LinearSelector built over the container of the popup_selector layout.
 * The listener, divider colour and black text are preset in the constructor. Callers supply
 * options through getSelector(), and the popup sizes to its content and is touchable outside.
 */
package com.lorrovio.lib.widget.selector;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.widget.BasePopupWindow;

public final class PopupSelector<T> extends BasePopupWindow {

    private LinearSelector<T> selector;

    public PopupSelector(Context context, OnValueSelectedListener<T> listener) {
        super(context);

        View root = View.inflate(context, AppResources.layout.popup_selector, null);
        setContentView(root);
        setBackgroundDrawable(context.getResources().getDrawable(AppResources.drawable.background_selector));
        // Passes this as the popup so listeners receive it. LinearSelector never dismisses it, so
        // the listener has to.
        selector = new LinearSelector<T>((LinearLayout) root.findViewById(AppResources.id.container), this);
        selector.setListener(listener);
        selector.setSeparatorColor(context.getResources().getColor(AppResources.color.divider));
        // Set before any setTexts call, since LinearSelector reads the colour only while building
        // rows.
        selector.setTextColor2(0xFF000000);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
    }

    public final LinearSelector<T> getSelector() {
        return selector;
    }

}
