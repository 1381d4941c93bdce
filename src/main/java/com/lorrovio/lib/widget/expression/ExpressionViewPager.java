/*
 * Splits the emoticon names from a string array resource into pages of 27. It creates one
 * ExpressionGridView per page. Each grid gets the full name list for delete matching, its own
 * slice, and the slice start as drawable offset. setMaxLength and bindEditText apply to every
 * grid.
 */
package com.lorrovio.lib.widget.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.ui.adapter.ViewPagerAdapter;
import com.lorrovio.lib.widget.NestedViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 表情（动画）页面容器
 */
public class ExpressionViewPager extends NestedViewPager {

    private List<ExpressionGridView> grids;

    public ExpressionViewPager(Context context) {
        super(context);
        setupPages();
    }

    public ExpressionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPages();
    }

    private void setupPages() {
        final int col = 7;
        final int row = 4;
        // 每页最后一格为退格键
        final int pageSize = col * row - 1;

        List<String> emojiNames = Arrays.asList(getResources().getStringArray(AppResources.array.expressions));
        // Rounds up: 60 names give ceil(60/27) = 3 pages. An empty array gives none.
        int pageCount = (int) Math.ceil((double) emojiNames.size() / pageSize);
        grids = new ArrayList<ExpressionGridView>(pageCount);

        for (int i = 0; i < pageCount; i++) {
            ExpressionGridView grid = new ExpressionGridView(getContext());
            int min = i * pageSize;
            // Clamps the last page. With 60 names, page 2 covers 54 to 59, which is 6 emoticons.
            int max = Math.min(min + pageSize, emojiNames.size());
            // subList is a view backed by emojiNames, not a copy.
            grid.setEmojiData(emojiNames, emojiNames.subList(min, max), min);
            grids.add(grid);
        }

        setAdapter(new ViewPagerAdapter<ExpressionGridView>(grids));
    }

    public final void setMaxLength(int maxLength) {
        for (ExpressionGridView grid : grids) {
            grid.setMaxLength(maxLength);
        }
    }

    public final void bindEditText(EditText editText) {
        for (ExpressionGridView grid : grids) {
            grid.bindEditText(editText);
        }
    }

}
