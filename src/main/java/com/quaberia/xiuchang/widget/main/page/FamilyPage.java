/*
 * Stacks three children in a frame: a family list filling the page, a floating tab bar pinned to
 * the top, and an empty-state view at the bottom, the last two starting invisible. The list
 * reports its scroll position back here. onListViewScroll then switches between the list's header
 * and the floating tab bar so that exactly one of them is visible. Tab presses are posted on the
 * event bus as FAMILY_TYPE_CHANGE, and the list calls scrollTabBarUpdate to keep the floating
 * bar's selection in step. Callbacks and refreshes go straight to the list.
 */
package com.quaberia.xiuchang.widget.main.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.Refreshable;
import com.quaberia.xiuchang.activity.SimpleCallback;
import com.quaberia.xiuchang.widget.ScrollableTabGroup;
import com.quaberia.xiuchang.widget.family.TabBarScrollListener;
import com.quaberia.xiuchang.widget.main.FamilyListView;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.widget.abc_pull_to_refresh.OnListViewScrollListener;

/**
 * 家族Page
 */
public class FamilyPage extends FrameLayout implements SimpleCallback, Refreshable, ScrollableTabGroup.OnTabChangedListener, TabBarScrollListener, EventListener, OnListViewScrollListener {

    private FamilyListView familyListView;

    private ScrollableTabGroup tabGroup;
    private FrameLayout emptyView;
    /**
     * The tab bar's height in pixels; it sizes the floating bar and is also the threshold at which
     * the two bars swap.
     */
    private int tabBarHeight;

    public FamilyPage(Context context) {
        super(context);
        initViews();
    }

    public FamilyPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        tabBarHeight = getResources().getDimensionPixelSize(R.dimen.scrollable_tab_height);
        familyListView = new FamilyListView(getContext());
        familyListView.setOnListViewScrollListener(this);
        familyListView.setFamilyType(0);
        // The list reports tab index changes back through scrollTabBarUpdate.
        familyListView.setTabBarListener(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Children are added in z-order: the list first, so the tab bar and the empty view draw
        // above it.
        addViewInLayout(familyListView, -1, params);

        tabGroup = (ScrollableTabGroup) View.inflate(getContext(), R.layout.family_main_page_tabbar, null);
        tabGroup.setBackgroundResource(R.drawable.family_details_tabbar_bg);
        tabGroup.setOnTabChangedListener(this);
        FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabBarHeight);
        headerParams.gravity = Gravity.TOP;
        addViewInLayout(tabGroup, -1, headerParams);
        // Stays hidden until the list header scrolls out of view.
        tabGroup.setVisibility(View.INVISIBLE);

        emptyView = (FrameLayout) View.inflate(getContext(), R.layout.family_list_empty_view, null);
        FrameLayout.LayoutParams emptyViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emptyViewParams.gravity = Gravity.BOTTOM;
        addViewInLayout(emptyView, -1, emptyViewParams);
        emptyView.setVisibility(View.INVISIBLE);
        // User info updates trigger UserSession2.refreshFamily in onDataChanged.
        EventBus.getInstance().register(EventType.USER_INFO_UPDATE, this, EventHelper.getDefault());
    }

    @Override
    public final void onCallback() {
        familyListView.onCallback();
    }

    @Override
    public final void refresh() {
        familyListView.refresh();
    }

    @Override
    public void onDataChanged(EventType type, Object event) {
        if (EventType.USER_INFO_UPDATE.equals(type)) {
            UserSession2.refreshFamily();
        }
    }

    @Override
    public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll events are ignored until both the tab group and the list header exist.
        if (tabGroup != null && familyListView.getHeadView() != null) {
            final int headerListY = familyListView.getHeadView().getBottom();
            // 列表头部的标签栏滚出可见区域后,显示悬浮的标签栏
            final boolean headerInVisible = headerListY <= tabBarHeight || firstVisibleItem > 0;
            tabGroup.setVisibility(headerInVisible ? VISIBLE : INVISIBLE);
            // This condition is the exact complement of the one above, so one bar is shown and the
            // other hidden.
            familyListView.getHeadView().setVisibility(headerListY > tabBarHeight && firstVisibleItem == 0 ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public void onTabChanged(ScrollableTabGroup tabHost, View view, int index) {
        // The index is only posted as the event payload; this page does not change the list
        // directly.
        EventBus.getInstance().post(EventType.FAMILY_TYPE_CHANGE, index);
    }

    @Override
    public void scrollTabBarUpdate(int tabBarTag) {
        // Sets the floating bar's selection to the index the list reports.
        tabGroup.setSelectedIndex(tabBarTag);
    }

}
