/*
 * A ListView adapter with no data of its own. Its count and each row come from the owning
 * ListSelector's arrays at call time, with texts preferred over text ids. The row layout depends
 * on the list's choice mode, and icons appear only outside single-choice mode.
 */
package com.lorrovio.lib.widget.selector;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.widget.ItemAdapter;

public final class OptionAdapter extends ItemAdapter {

    private ListSelector owner;

    public OptionAdapter(ListSelector owner) {
        this.owner = owner;
    }

    @Override
    public final int getCount() {
        int[] ids = owner.getTextIds();
        String[] texts = owner.getTexts();
        // Uses the length of texts, else of ids, else 0.
        return texts != null ? texts.length : (ids != null ? ids.length : 0);
    }

    @Override
    public final View getView(int position, View contentView, ViewGroup parent) {
        int[] ids = owner.getTextIds();
        String[] texts = owner.getTexts();
        int[] iconIds = owner.getImageIds();
        ListView list = owner.getListView();

        if (contentView == null) {
            // The layout is chosen only on inflation, so recycled rows keep the layout they were
            // created with.
            contentView = View.inflate(list.getContext(), list.getChoiceMode() == ListView.CHOICE_MODE_SINGLE ? AppResources.layout.selector_item_single_choice : AppResources.layout.selector_item, null);
        }
        if (owner.getItemBackgroundRes() != 0) {
            contentView.setBackgroundResource(owner.getItemBackgroundRes());
        }
        if (texts != null) {
            ((TextView) contentView.findViewById(AppResources.id.text)).setText(texts[position]);
        } else if (ids != null) {
            ((TextView) contentView.findViewById(AppResources.id.text)).setText(ids[position]);
        }

        if (owner.getTextSize() != 0) {
            ((TextView) contentView.findViewById(AppResources.id.text)).setTextSize(owner.getTextSize());
        }
        if (owner.getTextColor() != 0) {
            ((TextView) contentView.findViewById(AppResources.id.text)).setTextColor(owner.getTextColor());
        }
        // Applied after the plain colour, so a colour list overrides textColor when both are set.
        if (owner.getTextColorList() != null) {
            ((TextView) contentView.findViewById(AppResources.id.text)).setTextColor(owner.getTextColorList());
        }
        // Single-choice rows skip icons. Visibility is only ever set to VISIBLE here.
        if (iconIds != null && list.getChoiceMode() != ListView.CHOICE_MODE_SINGLE) {
            ImageView icon = (ImageView) contentView.findViewById(AppResources.id.icon);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(iconIds[position]);
        }
        return contentView;
    }

}
