/*
 * Lays selector options out as views inside a given LinearLayout. setTexts rebuilds the container
 * with one inflated row per text and a separator view between rows. Styling fields from
 * SelectorBase are read only while rows are built, so they must be set before setTexts to affect
 * them. A row click reports position, text, description, value and object to the listener, and
 * this class does not dismiss the popup itself.
 */
package com.lorrovio.lib.widget.selector;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;

public final class LinearSelector<T> extends SelectorBase<T> {

    LinearLayout container;

    public LinearSelector(LinearLayout container, PopupWindow popupWindow) {
        // No dialog, so listeners receive a null dialog.
        super(null, popupWindow);
        this.container = container;
    }

    @Override
    public final void setBackgroundRes(int res) {
        super.setBackgroundRes(res);
        // A resource of 0 is treated as unset and leaves the container unchanged.
        if (res != 0) {
            container.setBackgroundResource(res);
        }
    }

    @Override
    public final void setTexts(String[] texts) {
        super.setTexts(texts);
        // texts must be non-null here because its length is read.
        int count = texts.length;
        container.removeAllViews();
        for (int i = 0; i < count; i++) {
            // Separators only go between rows, so n rows get n − 1 lines.
            if (i != 0) {
                View line = new View(container.getContext());
                // This default colour is replaced by separatorRes if set, and separatorColor is
                // applied last, so it wins over both.
                line.setBackgroundColor(0xFF332838);
                if (separatorRes != 0) {
                    line.setBackgroundResource(separatorRes);
                }
                if (separatorColor != 0) {
                    line.setBackgroundColor(separatorColor);
                }
                // The separator is 1 px high when no height was set.
                container.addView(line, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, separatorHeight != 0 ? separatorHeight : 1));
            }

            // Final copy captured by the click listener below.
            final int position = i;
            View view = View.inflate(container.getContext(), AppResources.layout.selector_item, null);
            if (this.itemBackgroundRes != 0) {
                view.setBackgroundResource(this.itemBackgroundRes);
            }
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    // Values are read from the arrays at click time, with texts preferred over
                    // textIds. descriptions, values and objects, when set, need an entry for every
                    // row.
                    if (listener != null) {
                        listener.onValueSelected(dialog, popupWindow,
                                position,
                                LinearSelector.this.texts == null ? (LinearSelector.this.textIds == null ? "" : container.getContext().getString(LinearSelector.this.textIds[position])) : LinearSelector.this.texts[position],
                                LinearSelector.this.descriptions == null ? "" : LinearSelector.this.descriptions[position],
                                LinearSelector.this.values == null ? 0 : LinearSelector.this.values[position],
                                        LinearSelector.this.objects == null ? null : LinearSelector.this.objects[position]);
                    }
                }
            });
            int[] ids = getTextIds();
            String[] texts2 = getTexts();
            int[] imageIds = getImageIds();
            // Texts take precedence over text resource ids.
            if (texts2 != null) {
                ((TextView) view.findViewById(AppResources.id.text)).setText(texts2[i]);
            } else if (ids != null) {
                ((TextView) view.findViewById(AppResources.id.text)).setText(ids[i]);
            }
            // A value of 0 means unset and keeps the layout's own styling.
            if (this.textSize != 0) {
                ((TextView) view.findViewById(AppResources.id.text)).setTextSize(this.textSize);
            }
            if (this.textColor != 0) {
                ((TextView) view.findViewById(AppResources.id.text)).setTextColor(this.textColor);
            }
            if (this.gravity != 0) {
                ((TextView) view.findViewById(AppResources.id.text)).setGravity(this.gravity);
            }
            // The icon is made visible only when imageIds is set, which then needs an entry per
            // row.
            if (imageIds != null) {
                ImageView img = (ImageView) view.findViewById(AppResources.id.icon);
                img.setVisibility(View.VISIBLE);
                img.setImageResource(imageIds[i]);
            }
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

}
