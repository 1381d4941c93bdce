/*
 * Callback receiving a chosen option's data, plus the hosting Dialog or PopupWindow, either of
 * which may be null.
 */
package com.lorrovio.lib.widget.selector;

import android.app.Dialog;
import android.widget.PopupWindow;

public interface OnValueSelectedListener<T> {

    public void onValueSelected(Dialog dialog, PopupWindow popupWindow, int position, String text, String description, long value, T object);

}
