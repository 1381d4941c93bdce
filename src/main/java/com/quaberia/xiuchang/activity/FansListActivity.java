/*
 * Shows a room's fan lists as pager pages kept in step with a tab strip. The room id from the
 * intent, 0 when absent, goes to FansListViewPager.initPages. Swiping selects the matching tab and
 * tapping a tab moves the pager.
 */
package com.quaberia.xiuchang.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.widget.FansListViewPager;
import com.quaberia.xiuchang.widget.ScrollableTabGroup;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;

public class FansListActivity extends BaseSlideClosableActivity implements ViewPager.OnPageChangeListener,
        ScrollableTabGroup.OnTabChangedListener {

    private ScrollableTabGroup mTabGroup;

    private FansListViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fans_rank);

        mViewPager = (FansListViewPager) findViewById(R.id.fans_list_pager);
        final long roomId = getIntent().getLongExtra("room_id", 0);
        mViewPager.initPages(roomId);
        mViewPager.setOnPageChangeListener(this);

        mTabGroup = (ScrollableTabGroup) findViewById(R.id.fans_list_navigation);
        mTabGroup.setOnTabChangedListener(this);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mTabGroup.setSelectedIndex(position);
    }

    @Override
    public void onTabChanged(ScrollableTabGroup host, View view, int currentIndex) {
        // Skips setCurrentItem when the pager is already on that page, as happens when the tab
        // change came from onPageSelected.
        if (mViewPager.getCurrentItem() != currentIndex) {
            mViewPager.setCurrentItem(currentIndex);
        }
    }

}
