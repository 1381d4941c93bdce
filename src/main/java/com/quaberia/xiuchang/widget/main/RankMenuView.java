/*
 * Holds three popup menus stacked in one frame, and only one of them is visible at a time.
 * initViews reads a horizontal offset from the theme, then builds each menu with that offset and
 * centred gravity, and binds it to a string array together with EventType.RANK_ID_CHANGED. Only
 * rankMenu starts out visible. When RankPage reports a selected page through onPageSelected2, the
 * page position decides which menu is shown.
 */
package com.quaberia.xiuchang.widget.main;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.widget.PopupMenuView;
import com.quaberia.xiuchang.widget.main.page.RankPage;
import com.lorrovio.lib.event.EventType;

import java.util.Arrays;

/**
 * 排行滚动菜单栏控件.
 */

public class RankMenuView extends FrameLayout implements RankPage.PageSelectionListener {

    private PopupMenuView rankMenu;
    private PopupMenuView rankIdMenu; // 排行榜次级菜单
    private PopupMenuView weekRankMenu; // 周星排行菜单

    public RankMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RankMenuView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // All three menus fill the same frame, and visibility chooses which
        // one shows.
        final FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        Resources.Theme theme = context.getTheme();
        // Every branch below assigns offset, so all three menus get the same value, which is 0
        // when the theme lookup fails.
        int offset;
        if (theme != null) {
            // Reads styleable index 4 as a pixel dimension and uses it as the horizontal offset. It
            // falls back to 0 when the theme or the attribute array is null.
            TypedArray a = theme.obtainStyledAttributes(R.attr.popupMenuBackground, R.styleable.PopupMenuView);
            if (a != null) {
                offset = a.getDimensionPixelOffset(4, 0);
                // The TypedArray is recycled right after its one read, so it is not used past this
                // point.
                a.recycle();
            } else
                offset = 0;
        } else
            offset = 0;

        // 排行榜次级菜单
        rankMenu = new PopupMenuView(getContext());
        // Binds the rank_id array to this menu, the same array that rankIdMenu receives.
        rankMenu.setOffsetX(offset);
        rankMenu.setCenterGravity();
        rankMenu.bind(Arrays.asList(getResources().getStringArray(R.array.rank_id)), EventType.RANK_ID_CHANGED);
        // addViewInLayout adds the child without requesting a new layout, which is enough here
        // since the constructor is still running.
        addViewInLayout(rankMenu, -1, flp);

        // 排行榜次级菜单
        rankIdMenu = new PopupMenuView(getContext());
        rankIdMenu.setOffsetX(offset);
        rankIdMenu.setCenterGravity();
        rankIdMenu.bind(Arrays.asList(getResources().getStringArray(R.array.rank_id)), EventType.RANK_ID_CHANGED);
        addViewInLayout(rankIdMenu, -1, flp);
        // Hidden from the start, so the first state matches page position 0, where only rankMenu
        // shows.
        rankIdMenu.setVisibility(View.GONE);

        // 周星排行菜单
        weekRankMenu = new PopupMenuView(getContext());
        weekRankMenu.setOffsetX(offset);
        weekRankMenu.setCenterGravity();
        // Only this menu is bound to the week_rank_id array.
        weekRankMenu.bind(Arrays.asList(getResources().getStringArray(R.array.week_rank_id)), EventType.RANK_ID_CHANGED);
        addViewInLayout(weekRankMenu, -1, flp);
        weekRankMenu.setVisibility(View.GONE);
    }

    @Override
    public final void onPageSelected2(int position) {
        // All three are hidden first so that at most one shows. For position 2 only weekRankMenu
        // becomes visible, and a position outside 0 to 2 leaves all three hidden.
        rankMenu.setVisibility(View.GONE);
        rankIdMenu.setVisibility(View.GONE);
        weekRankMenu.setVisibility(View.GONE);
        switch (position) {
            case 0:
                rankMenu.setVisibility(View.VISIBLE);
                break;
            case 1:
                rankIdMenu.setVisibility(View.VISIBLE);
                break;
            case 2:
                weekRankMenu.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
