/*
 * Hosts one of four rank lists in a frame and swaps which one is shown according to a tab index.
 * Callbacks and refreshes are forwarded only to the list that is currently on screen. All four
 * lists are built up front and kept, so returning to a tab reuses the same list instance along
 * with whatever it has already loaded.
 */
package com.quaberia.xiuchang.widget.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaberia.xiuchang.activity.Refreshable;
import com.quaberia.xiuchang.activity.SimpleCallback;
import com.quaberia.xiuchang.widget.IndexChangeListener;

/**
 * 排行-消费榜
 */
public class WealthRankView extends FrameLayout implements SimpleCallback, Refreshable, IndexChangeListener {

    private WealthRankListView totalRankList;//总榜
    private WealthRankListView wealthRankList;
    private WealthRankListView monthRankList;//月榜
    private WealthRankListView anchorRankList;

    /**
     * The only list attached as a child at any time; onCallback and refresh reach this list alone.
     */
    private WealthRankListView currentRankList;//显示页

    public WealthRankView(Context context) {
        super(context);
        initViews();
    }

    public WealthRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        wealthRankList = new WealthRankListView(getContext());
        wealthRankList.setRankKey("");
        anchorRankList = new WealthRankListView(getContext());
        anchorRankList.setRankKey("");
        monthRankList = new WealthRankListView(getContext());
        monthRankList.setRankKey("month");
        totalRankList = new WealthRankListView(getContext());
        totalRankList.setRankKey("total");

        // The wealth list is the initial page, which matches the default branch of onIndexChanged.
        currentRankList = wealthRankList;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // addViewInLayout adds the child without requesting a layout pass, which is enough during
        // construction.
        addViewInLayout(currentRankList, -1, params);
    }

    @Override
    public final void onCallback() {
        currentRankList.onCallback();
    }

    @Override
    public final void onIndexChanged(int index) {
        // The previous list is detached first so that exactly one list is a child. Index 0, or any
        // value outside 1..3 such as 7, falls to the default wealth list.
        removeAllViews();
        switch (index) {
            case 1:
                currentRankList = anchorRankList;
                break;
            case 2:
                currentRankList = monthRankList;
                break;
            case 3:
                currentRankList = totalRankList;
                break;
            default:
                currentRankList = wealthRankList;
                break;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addViewInLayout(currentRankList, -1, params);
        // The newly shown list gets onCallback at once so it can bring its state up to date right
        // after the switch.
        currentRankList.onCallback();
    }


    @Override
    public final void refresh() {
        currentRankList.refresh();
    }
}
