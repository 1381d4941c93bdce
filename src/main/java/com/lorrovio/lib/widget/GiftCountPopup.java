package com.lorrovio.lib.widget;

import android.content.Context;
import android.view.View;

import com.lorrovio.lib.R;

/**
 * The gift-count picker of the gift dialog: the usual counts (array gift_counts), each shown with
 * its meaning (array gift_count_labels).
 */
public class GiftCountPopup extends PickerPopup {
    private final int[] mCounts;
    private final String[] mLabels;
    private final OnCountSelectedListener mListener;

    public GiftCountPopup(Context context, OnCountSelectedListener listener) {
        super(context);
        mListener = listener;
        mCounts = context.getResources().getIntArray(R.array.gift_counts);
        mLabels = context.getResources().getStringArray(R.array.gift_count_labels);
        refreshRows();
    }

    /**
     * Opens the list over the anchor, width pixels wide and at most maxHeight pixels high (0 or
     * less: half the screen).
     */
    public void show(View anchor, int width, int maxHeight) {
        showAbove(anchor, width, maxHeight);
    }

    @Override
    protected int getRowCount() {
        return mCounts.length;
    }

    @Override
    protected String getRowText(int position) {
        return position < mLabels.length ? mLabels[position] : String.valueOf(mCounts[position]);
    }

    @Override
    protected void onRowPicked(int position) {
        if (mListener != null) {
            mListener.onCountSelected(mCounts[position]);
        }
    }

    public interface OnCountSelectedListener {
        void onCountSelected(int count);
    }
}
