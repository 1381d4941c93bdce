package com.lorrovio.lib.widget;

import android.widget.BaseAdapter;

/**
 * Base for simple list and grid adapters. Subclasses supply only getCount() and getView(); rows
 * are bound by position, so no item object is exposed and the row id is its position.
 */
public abstract class ItemAdapter extends BaseAdapter {

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
