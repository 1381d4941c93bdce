/*
 * Supplies the cells of one emoticon grid page. There are always 28 cells. Positions below count
 * show the animated emoticon at offset + position, cell 27 shows the delete icon, and any other
 * cell is cleared.
 */
package com.lorrovio.lib.widget.expression;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.EmoticonDrawables;
import com.lorrovio.lib.widget.ItemAdapter;
import com.lorrovio.lib.widget.gif.GifView;

/**
 * 显示表情（动画）的Grid的Adapter
 */
public final class ExpressionAdapter extends ItemAdapter {

    private Context context;
    /**
     * Global index of this page's first emoticon, added to each cell position to pick the
     * drawable.
     */
    private int offset;
    /**
     * Number of emoticon cells on this page. ExpressionViewPager passes at most 27, so cell 27
     * stays free for delete.
     */
    private int count;

    public ExpressionAdapter(Context context, int offset, int count) {
        this.context = context;
        this.offset = offset;
        this.count = count;
    }

    @Override
    public final int getCount() {
        // 28 cells fill the 7-column grid as 4 rows.
        return 28;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, AppResources.layout.expression_item, null);
        }

        GifView gif = (GifView) convertView.findViewById(AppResources.id.gif);
        // Checked before the delete case. For example, offset 27 and position 3 load emoticon 30.
        if (position < count) {
            int index = offset + position;
            gif.setGifSource(EmoticonDrawables.getDrawable(context, index));
        } else if (position == 27) {
            AppHelper.setImageResourceSafe(gif, AppResources.drawable.expression_delete);
        } else {
            // Recycled views would otherwise keep the image of an earlier cell.
            gif.setImageDrawable(null);
        }

        return convertView;
    }

}
