/*
 * Binds SelectorBase option data to a ListView through OptionAdapter, which reads this selector's
 * arrays on every row request. Background and divider setters apply to the list at once when given
 * a nonzero value. An item click skips header views, reports the option, then dismisses whichever
 * dialog or popup hosts the selector.
 */
package com.lorrovio.lib.widget.selector;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

public final class ListSelector<T> extends SelectorBase<T> implements AdapterView.OnItemClickListener {

    private ListView listView;
    private OptionAdapter adapter;

    public ListSelector(ListView listView, Dialog dialog, PopupWindow popupWindow) {
        super(dialog, popupWindow);
        this.listView = listView;
        // The adapter keeps this selector as its data source.
        adapter = new OptionAdapter(this);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(this);
    }

    @Override
    public final void setBackgroundRes(int res) {
        super.setBackgroundRes(res);
        if (res != 0) {
            listView.setBackgroundResource(res);
        }
    }

    @Override
    public final void setTexts(String[] texts) {
        super.setTexts(texts);
        // Makes the list rebuild its rows from the new texts.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void setSeparatorRes(int res) {
        super.setSeparatorRes(res);
        if (res != 0) {
            listView.setDivider(listView.getResources().getDrawable(res));
        }
    }

    @Override
    public final void setSeparatorColor(int color) {
        super.setSeparatorColor(color);
        // 0 means unset, so a colour value of 0 cannot be applied as a divider here.
        if (color != 0) {
            listView.setDivider(new ColorDrawable(color));
        }
    }

    @Override
    public final void setSeparatorHeight(int height) {
        super.setSeparatorHeight(height);
        if (height != 0) {
            listView.setDividerHeight(height);
        }
    }

    public final ListView getListView() {
        return listView;
    }

    /**
     * OptionAdapter picks its row layout from the choice mode only when inflating, so call this
     * before rows are created.
     */
    public final void enableSingleChoice() {
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // Shifts past header views. With 1 header, list position 3 becomes option 2.
            int realPosition = position - listView.getHeaderViewsCount();
            if (realPosition < 0 || realPosition >= adapter.getCount()) {
                // Header or footer clicks return without dismissing. This check only runs when a
                // listener is set.
                return;
            }
            listener.onValueSelected(dialog, popupWindow,
                    realPosition,
                    this.texts == null ? (textIds == null ? "" : listView.getContext().getString(textIds[realPosition])) : this.texts[realPosition],
                    this.descriptions == null ? "" : this.descriptions[realPosition],
                    this.values == null ? 0 : this.values[realPosition],
                            this.objects == null ? null : this.objects[realPosition]);
        }
        // Dismissal follows the callback, and happens even with no listener.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

}
