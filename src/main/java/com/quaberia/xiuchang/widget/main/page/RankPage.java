/*
 * Ranking page with three swipeable rank views, kept in sync with a tab strip: star, wealth and
 * gift. onPageSelected maps the position to currentView, moves the tab marker, runs onCallback on
 * the new view and then notifies the optional PageSelectionListener. Host calls to onCallback and
 * refresh, and RANK_ID_CHANGED events from the EventBus, reach only currentView, and only when it
 * implements the matching interface.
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
import com.quaberia.xiuchang.widget.IndexChangeListener;
import com.quaberia.xiuchang.widget.ScrollableTabGroup;
import com.quaberia.xiuchang.widget.main.GiftRankView;
import com.quaberia.xiuchang.widget.main.StarRankView;
import com.quaberia.xiuchang.widget.main.WealthRankView;
import com.quaberia.xiuchang.widget.main.WonderGiftListView;
import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.ui.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行
 */
public class RankPage extends LinearLayout implements ViewPager.OnPageChangeListener, SimpleCallback, Refreshable,
        ScrollableTabGroup.OnTabChangedListener, EventListener {

    /**
     * 页面状态监听器
     */
    public interface PageSelectionListener {
        /**
         * Receives the new pager position after the page's own view and tab strip have been
         * updated.
         */
        public void onPageSelected2(int position);
    }

    private ScrollableTabGroup tabGroup;

    private ViewPager viewPager;

    private StarRankView starRankView;

    private WealthRankView wealthRankView;

    private GiftRankView giftRankView;

    private WonderGiftListView wonderGiftListView;

    /**
     * The rank view on screen. It starts as the star ranking, matching pager page 0.
     */
    private View currentView;

    /**
     * Optional; when null, page changes are not reported.
     */
    private PageSelectionListener pageListener;

    public RankPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onCallback() {
        if (currentView instanceof SimpleCallback) {
            ((SimpleCallback) currentView).onCallback();
        }
    }

    /**
     * 设置页面状态监听器
     * @param pListener
     */
    public final void setPageListener(PageSelectionListener pListener) {
        pageListener = pListener;
    }

    @Override
    public final void refresh() {
        if (currentView instanceof Refreshable) {
            ((Refreshable) currentView).refresh();
        }
    }

    @Override
    public void onDataChanged(EventType type, Object data) {
        // The event data is cast to Integer, so anything posting RANK_ID_CHANGED must pass an
        // Integer; other event types are ignored.
        if (EventType.RANK_ID_CHANGED.equals(type)) {
            if (currentView instanceof IndexChangeListener) {
                ((IndexChangeListener) currentView).onIndexChanged((Integer) data);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        starRankView = new StarRankView(getContext());
        // Only the star view is given a rank type here; the others are created without one.
        starRankView.bindRankType(Protocol.RankType.RANK_STAR_TOP);
        wealthRankView = new WealthRankView(getContext());
        giftRankView = new GiftRankView(getContext());
        wonderGiftListView = new WonderGiftListView(getContext());
        currentView = starRankView;
        // The list order defines the pager positions that onPageSelected maps back: 0 is star, 1
        // is wealth and 2 is gift.
        List<View> pages = new ArrayList<View>();
        pages.add(starRankView);
        pages.add(wealthRankView);
        pages.add(giftRankView);

        viewPager = (ViewPager) findViewById(R.id.id_main_page_pager);
        viewPager.setAdapter(new ViewPagerAdapter<View>(pages));
        viewPager.setOnPageChangeListener(this);

        tabGroup = (ScrollableTabGroup) findViewById(R.id.rank_navigation);
        tabGroup.setOnTabChangedListener(this);

        EventBus.getInstance().register(EventType.RANK_ID_CHANGED, this, EventHelper.getDefault());
    }

    @Override
    public void onPageSelected(int position) {
        // Positions outside the known cases fall back to the star view.
        switch (position) {
            case 0:
                currentView = starRankView;
                break;
            case 1:
                currentView = wealthRankView;
                break;
            case 2:
                currentView = giftRankView;
                break;
            case 3:
                currentView = wonderGiftListView;
                break;
            default:
                currentView = starRankView;
                break;

        }
        // The tab strip and currentView are updated before onCallback loads the new view, and the
        // listener is told last, once the page has already switched.
        tabGroup.setSelectedIndex(position);
        onCallback();

        // 通知界面状态发生变化
        if (pageListener != null) {
            pageListener.onPageSelected2(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onTabChanged(ScrollableTabGroup navigationGroup, View navigationItem, int position) {
        // setCurrentItem triggers onPageSelected, which performs the actual switch; the guard
        // skips it when that page is already shown.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
    }
}
