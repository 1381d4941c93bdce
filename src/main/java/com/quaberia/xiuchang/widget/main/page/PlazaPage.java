/*
 * Home plaza page holding five swipeable lists, kept in sync with a tab strip: all rooms,
 * recommended, star ranking, favourites and recent. A banner is attached as the list header of the
 * first page. Every onCallback or refresh reloads the banners as well as passing the call on to
 * the visible page. A page switch updates currentView from the pages list and then runs
 * onCallback, so each switch both notifies the new page and reloads the banners.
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
import com.quaberia.xiuchang.widget.main.BannerView;
import com.quaberia.xiuchang.widget.main.MyFavStarListView;
import com.quaberia.xiuchang.widget.main.MyRecentlyStarListView;
import com.quaberia.xiuchang.widget.main.RoomListView;
import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.ui.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页 广场
 */
public class PlazaPage extends LinearLayout implements ViewPager.OnPageChangeListener, SimpleCallback, Refreshable,
        ScrollableTabGroup.OnTabChangedListener {

    private ViewPager viewPager;

    private ScrollableTabGroup tabGroup;

    private View currentView;

    /**
     * Built in the constructor, so it already exists when onFinishInflate adds it as a header.
     */
    private BannerView bannerView;

    private List<View> pages;

    public PlazaPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        bannerView = new BannerView(getContext());
    }

    @Override
    public final void onCallback() {
        if (currentView instanceof SimpleCallback) {
            ((SimpleCallback) currentView).onCallback();
        }
        if (bannerView != null) {
            bannerView.loadBanners();
        }
    }

    @Override
    public final void refresh() {
        if (currentView instanceof Refreshable) {
            ((Refreshable) currentView).refresh();
        }
        if (bannerView != null) {
            bannerView.loadBanners();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RoomListView noneStarList = new RoomListView(getContext(), (byte) 0);
        noneStarList.setCategory(Protocol.RoomListType.ALL);
        // The first list both carries the banner as its header and is registered as the banner's
        // close listener.
        bannerView.setOnCloseListener(noneStarList);
        noneStarList.getListView().addHeaderView(bannerView);
        currentView = noneStarList;
        RoomListView commendStarList = new RoomListView(getContext());
        commendStarList.setCategory(Protocol.RoomListType.RECOMMEND);
        RoomListView rankStarList = new RoomListView(getContext());
        rankStarList.setCategory(Protocol.RoomListType.ALL_RANK_STAR);
        MyFavStarListView myFavStarListView = new MyFavStarListView(getContext());
        MyRecentlyStarListView myRecentlyStarListView = new MyRecentlyStarListView(getContext());
        // The index of each view in this list is its tab index; onPageSelected looks up
        // currentView by this order.
        pages = new ArrayList<View>();
        pages.add(noneStarList);
        pages.add(commendStarList);
        pages.add(rankStarList);
        pages.add(myFavStarListView);
        pages.add(myRecentlyStarListView);

        viewPager = (ViewPager) findViewById(R.id.id_main_page_pager);
        viewPager.setAdapter(new ViewPagerAdapter<View>(pages));
        viewPager.setOnPageChangeListener(this);

        tabGroup = (ScrollableTabGroup) findViewById(R.id.star_navigation);
        tabGroup.setOnTabChangedListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        // Syncs the tab strip first, then switches currentView and runs onCallback, which also
        // reloads the banners on every page change.
        if (tabGroup.getSelectedIndex() != position) {
            tabGroup.setSelectedIndex(position);
        }
        currentView = pages.get(position);
        onCallback();
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onTabChanged(ScrollableTabGroup navigationGroup, View navigationItem, int position) {
        // Moving the pager fires onPageSelected, which finishes the switch; the guard skips the
        // move when the pager is already on that page.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }

    }
}
