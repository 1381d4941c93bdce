package com.lorrovio.lib.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A popup list of text rows shown above an anchor, for picking one value: the chat target, the
 * gift target, the gift count. Subclasses give the rows and act on the pick; the popup closes
 * after it.
 */
abstract class PickerPopup extends BasePopupWindow implements AdapterView.OnItemClickListener {
    private static final int ROW_PADDING_DP = 10;

    private final Context mContext;
    private final ListView mListView;
    private final RowAdapter mAdapter = new RowAdapter();

    PickerPopup(Context context) {
        super(context);
        mContext = context;
        mListView = new ListView(context);
        mListView.setOnItemClickListener(this);
        mListView.setBackgroundColor(Color.WHITE);
        setContentView(mListView);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    protected abstract int getRowCount();

    protected abstract String getRowText(int position);

    protected abstract void onRowPicked(int position);

    /**
     * Builds the rows; subclasses call it once their values are set (the list is not filled
     * before), and again after the values changed.
     */
    protected final void refreshRows() {
        if (mListView.getAdapter() == null) {
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the list with its bottom on the anchor's top. A width or maxHeight of 0 or less means
     * the anchor's width and half the screen; the list is no taller than its rows.
     */
    protected final void showAbove(View anchor, int width, int maxHeight) {
        if (width <= 0) {
            width = anchor.getWidth();
        }
        if (maxHeight <= 0) {
            maxHeight = mContext.getResources().getDisplayMetrics().heightPixels / 2;
        }
        mListView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
        int height = Math.min(mListView.getMeasuredHeight(), maxHeight);
        setWidth(width);
        setHeight(height);
        showAsDropDown(anchor, 0, -(anchor.getHeight() + height));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        onRowPicked(position);
    }

    private final class RowAdapter extends ItemAdapter {
        @Override
        public int getCount() {
            return getRowCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(mContext);
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_PADDING_DP,
                        mContext.getResources().getDisplayMetrics());
                row.setPadding(padding, padding, padding, padding);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                row.setTextColor(Color.DKGRAY);
                row.setSingleLine(true);
            }
            row.setText(getRowText(position));
            return row;
        }
    }
}
