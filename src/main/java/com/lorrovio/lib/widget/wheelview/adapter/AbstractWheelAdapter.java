package com.lorrovio.lib.widget.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the items of a WheelView. The wheel is told through notifyDataChanged() when the
 * items change.
 */
public abstract class AbstractWheelAdapter {
    private final List<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();

    public abstract int getCount();

    /**
     * The view of one item; convertView is the view shown there before, or null.
     */
    public abstract View getView(int position, View convertView, ViewGroup parent);

    public void registerDataSetObserver(DataSetObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservers.remove(observer);
    }

    protected void notifyDataChanged() {
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(mObservers)) {
            observer.onChanged();
        }
    }
}
