/*
 * Page with two swipeable lists, favourite stars first and recently visited stars second, kept in
 * step with a tab strip. onPageSelected records the visible list in currentView, lets that list
 * load through onCallback and moves the tab marker, while onTabChanged moves the pager. Host calls
 * to onCallback and refresh reach only the visible list, and only when it implements the matching
 * interface.
 */
package com.quaberia.xiuchang.widget.main.page;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.Refreshable;
import com.quaberia.xiuchang.activity.SimpleCallback;
import com.quaberia.xiuchang.widget.ScrollableTabGroup;
import com.quaberia.xiuchang.widget.main.MyFavStarListView;
import com.quaberia.xiuchang.widget.main.MyRecentlyStarListView;
import com.lorrovio.lib.ui.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的秀客
 */
public class MyStarPage extends LinearLayout implements ViewPager.OnPageChangeListener, SimpleCallback, Refreshable,
        ScrollableTabGroup.OnTabChangedListener {

    private ScrollableTabGroup tabGroup;

    private ViewPager viewPager;

    private MyFavStarListView favStarList;

    private MyRecentlyStarListView recentStarList;

    /**
     * The list currently on screen. It starts as the favourites list, since the pager opens at
     * page 0.
     */
    private View currentView;

    public MyStarPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onCallback() {
        if (currentView instanceof SimpleCallback) {
            ((SimpleCallback) currentView).onCallback();
        }
    }

    @Override
    public final void refresh() {
        if (currentView instanceof Refreshable) {
            ((Refreshable) currentView).refresh();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The order in which pages are added fixes the index mapping used in onPageSelected: 0 is
        // favourites and 1 is recent.
        favStarList = new MyFavStarListView(getContext());
        currentView = favStarList;
        recentStarList = new MyRecentlyStarListView(getContext());
        List<View> pageList = new ArrayList<View>();
        pageList.add(favStarList);
        pageList.add(recentStarList);

        viewPager = (ViewPager) findViewById(R.id.my_star_page_container);
        viewPager.setAdapter(new ViewPagerAdapter<View>(pageList));
        viewPager.setOnPageChangeListener(this);

        tabGroup = (ScrollableTabGroup) findViewById(R.id.my_star_navigation);
        tabGroup.setOnTabChangedListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        // Positions other than 0 and 1 leave currentView unchanged; the adapter holds only two
        // pages.
        if (position == 0) {
            currentView = favStarList;
        } else if (position == 1) {
            currentView = recentStarList;
        }
        if (currentView instanceof SimpleCallback) {
            ((SimpleCallback) currentView).onCallback();
        }
        tabGroup.setSelectedIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onTabChanged(ScrollableTabGroup navigationGroup, View navigationItem, int position) {
        // The check skips setCurrentItem when the pager already shows that page, for instance when
        // the tab change came from onPageSelected.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }

    }
}
