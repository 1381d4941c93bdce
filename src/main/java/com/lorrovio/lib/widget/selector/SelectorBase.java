/*
 * Shared option state for the selectors. It holds parallel arrays indexed by option position, plus
 * styling values where 0 or null means unset. Subclasses override the non-final setters to apply
 * styling to their views, and read the fields directly when building rows or reporting a click.
 */
package com.lorrovio.lib.widget.selector;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.widget.PopupWindow;

public class SelectorBase<T> {

    /**
     * The host window passed to listeners. Either field may be null.
     */
    protected Dialog dialog;
    protected PopupWindow popupWindow;
    protected OnValueSelectedListener<T> listener;
    /**
     * texts take precedence over textIds wherever both are read.
     */
    protected String[] texts;
    protected int[] textIds;
    protected int[] imageIds;
    protected String[] descriptions;
    /**
     * Reported as 0 when no values are set.
     */
    protected long[] values;
    /**
     * Reported as null when no objects are set.
     */
    protected T[] objects;
    protected int backgroundRes;
    protected int itemBackgroundRes;
    protected int separatorRes;
    protected int separatorColor;
    protected int separatorHeight;
    protected int textColor;
    protected ColorStateList textColorList;
    protected int textSize;
    protected int gravity;

    public SelectorBase(Dialog dialog, PopupWindow popupWindow) {
        this.dialog = dialog;
        this.popupWindow = popupWindow;
    }

    /**
     * The base setters only store values, and subclasses apply them.
     */
    public void setBackgroundRes(int res) {
        backgroundRes = res;
    }

    public void setSeparatorRes(int res) {
        separatorRes = res;
    }

    public void setSeparatorColor(int color) {
        separatorColor = color;
    }

    public void setSeparatorHeight(int height) {
        separatorHeight = height;
    }

    public final void setListener(OnValueSelectedListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Overridden to rebuild or refresh rows after storing.
     */
    public void setTexts(String[] texts) {
        this.texts = texts;
    }

    public final int[] getTextIds() {
        return textIds;
    }

    public final String[] getTexts() {
        return texts;
    }

    public final void setImageIds(int[] ids) {
        this.imageIds = ids;
    }

    public final int[] getImageIds() {
        return imageIds;
    }

    public final void setObjects(T[] objects) {
        this.objects = objects;
    }

    public final void setItemBackgroundRes(int res) {
        this.itemBackgroundRes = res;
    }

    public final int getItemBackgroundRes() {
        return itemBackgroundRes;
    }

    public final void setTextColor2(int color) {
        this.textColor = color;
    }

    public final int getTextColor() {
        return textColor;
    }

    public final void setTextColorList(ColorStateList list) {
        this.textColorList = list;
    }

    public final ColorStateList getTextColorList() {
        return textColorList;
    }

    public final int getTextSize() {
        return textSize;
    }

    public final void setGravity2(int gravity) {
        this.gravity = gravity;
    }

}
