/*
 * Hosts a two-page ViewPager of notices and reminders under a scrollable tab bar and keeps the two
 * in step. A swipe selects the matching tab through the page listener, and a tab change moves the
 * pager through onTabChanged. Each side checks the current index before setting it, so one change
 * does not bounce back as a second update.
 */
package com.quaberia.xiuchang.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.fragment.NoticeFragment;
import com.quaberia.xiuchang.fragment.RemindFragment;
import com.quaberia.xiuchang.widget.ScrollableTabGroup;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;

import java.util.ArrayList;

/**
 * 通知提醒页面，ViewPager 与标签栏联动
 */
public class NoticeRemindActivity extends BaseSlideClosableActivity implements ScrollableTabGroup.OnTabChangedListener {
    private ViewPager mViewPager;
    private ScrollableTabGroup mTabGroup;
    /**
     * Boolean extra read by the notice and remind pages: reload even when a list is cached.
     */
    public static final String FORCE_REFRESH = "force_refresh";
    /**
     * Only onPageSelected acts; scroll progress and scroll state changes are ignored.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (mTabGroup.getSelectedIndex() != position) {
                mTabGroup.setSelectedIndex(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_remind);
        //noinspection ConstantConditions
        mViewPager = (ViewPager) findViewById(R.id.notice_remind_viewpager);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        mTabGroup = (ScrollableTabGroup) findViewById(R.id.notice_remind_tabs);
        mTabGroup.setOnTabChangedListener(this);
        // Page 0 the notices, page 1 the reminders, as the tabs.
        final ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new NoticeFragment());
        fragments.add(new RemindFragment());
        // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
        // that position, so after the activity is recreated, restored fragments may be shown
        // instead of the ones in this list.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
    }

    @Override
    public void onTabChanged(ScrollableTabGroup tabGroup, View view, int index) {
        // The guard skips the call when the pager is already on that page, which is the case when
        // the tab change came from onPageSelected.
        if (mViewPager.getCurrentItem() != index) {
            mViewPager.setCurrentItem(index);
        }
    }
}
