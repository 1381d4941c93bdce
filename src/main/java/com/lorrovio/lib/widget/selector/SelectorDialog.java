/*
 * A dialog built from the dialog_selector layout, with a title and a ListSelector on its list
 * view. The dialog is passed as host so a selection dismisses it.
 */
package com.lorrovio.lib.widget.selector;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.widget.dialog.BaseDialog;

public final class SelectorDialog<T> extends BaseDialog {

    /**
     * Field initializers run after BaseDialog's constructor, so these lookups rely on that
     * constructor having set the layout.
     */
    private TextView titleView = (TextView) findViewById(AppResources.id.title);
    private ListSelector<T> list = new ListSelector<T>((ListView) findViewById(AppResources.id.list), this, null);

    public SelectorDialog(Context context, OnValueSelectedListener<T> listener) {
        super(context, AppResources.layout.dialog_selector);
        list.setListener(listener);
        // Tapping outside the dialog cancels it.
        setCanceledOnTouchOutside(true);
    }

    public final void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    public final void setTitleText(int textResId) {
        titleView.setText(textResId);
    }

    public final ListSelector<T> getList() {
        return list;
    }

}
