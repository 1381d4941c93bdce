/*
 * Shows the song-ordering screen for one star as a two-page pager: page 0 is the request form,
 * page 1 the list of songs already ordered. The star id, level, live key, live flag and song price
 * come from the launching Intent, and the price falls back to a level-based tier when none is
 * given. Page swipes and tab taps keep ViewPager and ScrollableTabGroup in step, and every page
 * selection asks that page to reload through onCallback.
 */
package com.quaberia.xiuchang.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.widget.OrderedSongListView;
import com.quaberia.xiuchang.widget.ScrollableTabGroup;
import com.quaberia.xiuchang.widget.SongOrderRequestView;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.ui.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SongOrderActivity extends BaseSlideClosableActivity implements ViewPager.OnPageChangeListener,
        ScrollableTabGroup.OnTabChangedListener {

    /**
     * Default prices used when the Intent carries no song price, chosen by the star-level bounds
     * below.
     */
    private static final long COST_PER_SONG_500 = 500;
    private static final long COST_PER_SONG_1000 = 1000;
    private static final long COST_PER_SONG_1500 = 1500;

    private static final int STAR_LEVEL_4 = 4;
    private static final int STAR_LEVEL_10 = 10;

    private ScrollableTabGroup mTabGroup;
    private ViewPager mViewPager;
    private SongOrderRequestView mSongOrderRequestView;
    private OrderedSongListView mOrderedSongListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mObserverGroup = EventHelper.getDefault();
        setContentView(R.layout.layout_music_query);
        // Missing extras default to 0, null or false; a price of 0 counts as "not supplied".
        long starId = getIntent().getLongExtra("star_id", 0);
        int starLevel = getIntent().getIntExtra("star_level", 0);
        String liveIdKey = getIntent().getStringExtra("live_id_key");
        boolean isLive = getIntent().getBooleanExtra("is_live", false);
        long price = getIntent().getLongExtra("star_song_price", 0l);
        if (price == 0) {
            // Levels below 4 cost 500, 4 to 9 cost 1000, and 10 or more cost 1500; for example,
            // level 7 without a price extra gives 1000.
            if (starLevel < STAR_LEVEL_4) {
                price = COST_PER_SONG_500;
            } else if (starLevel < STAR_LEVEL_10) {
                price = COST_PER_SONG_1000;
            } else {
                price = COST_PER_SONG_1500;
            }
        }
        mSongOrderRequestView = (SongOrderRequestView) View.inflate(this, R.layout.song_order_request,
                null);
        mSongOrderRequestView.setupQuery(starId, price, liveIdKey, isLive);
        // ViewPager does not call onPageSelected for the first page shown, so the request page is
        // loaded here by hand.
        mSongOrderRequestView.onCallback();

        mOrderedSongListView = new OrderedSongListView(this);
        // Both pages share the live id key, so the request form and the ordered list refer to the
        // same live session.
        mOrderedSongListView.setRequestKey(liveIdKey);

        List<View> views = new ArrayList<View>();
        // Order matters: index 0 must be the request view and index 1 the list, matching the
        // branch in onPageSelected.
        views.add(mSongOrderRequestView);
        // Wrap the ordered song list in a full-size frame with a white background
        FrameLayout layout = new FrameLayout(mOrderedSongListView.getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(mOrderedSongListView);
        layout.setBackgroundColor(Color.WHITE);
        views.add(layout);
        mViewPager = (ViewPager) findViewById(R.id.song_request_pager);
        mViewPager.setAdapter(new ViewPagerAdapter<View>(views));
        mViewPager.setOnPageChangeListener(this);

        mTabGroup = (ScrollableTabGroup) findViewById(R.id.song_request_navigation);
        mTabGroup.setOnTabChangedListener(this);
        SyncHelper.reloadAll();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mTabGroup.setSelectedIndex(position);
        // Any position other than 0 reloads the ordered list, which is the only other page.
        if (position == 0) {
            mSongOrderRequestView.onCallback();
        } else {
            mOrderedSongListView.onCallback();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTabChanged(ScrollableTabGroup Group, View target, int position) {
        // The page is moved only when it differs from the tapped tab, so a tab that already
        // matches the page causes no page change and no extra reload.
        if (mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position);
        }

    }

}
