/*
 * Pager of three lists for a room: live audience, monthly fans rank and total fans rank. initPages
 * must be called once before use; it builds the pages, sets the adapter, installs an internal page
 * listener and subscribes to click-to-switch events. A listener set through
 * setOnPageChangeListener is only stored and is fed by that internal forwarder. On each page
 * selection the forwarder also triggers the page's first load and posts FANS_PAGE_CHANGE.
 */
package com.quaberia.xiuchang.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.widget.live.center.AudienceListView;
import com.lorrovio.lib.CacheStore.Protocol.RoomInfo;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.ui.adapter.ViewPagerAdapter;
import com.lorrovio.lib.widget.NestedViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FansListViewPager extends NestedViewPager implements EventListener
{
	private AudienceListView audienceList;
	private FansRankListView monthFansList;
	private FansRankListView totalFansList;
	/**
	 * Caller's listener; the forwarder calls it after its own work, and null means there is none.
	 */
	private ViewPager.OnPageChangeListener pageListener;

	public FansListViewPager(Context context)
	{
		super(context);
	}

	public FansListViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * remar is passed unchanged to both fans-rank pages as their rank mark; only the audience page
	 * starts loading here, the other two wait until they are selected.
	 */
	public final void initPages(long remar)
	{
		// 直播中的观众
		audienceList = new AudienceListView(getContext());
		audienceList.setNoDataText(R.string.no_audience_live);

		audienceList.updateHint();
		audienceList.showLoadMore();
		// Only the first page refreshes at once, since it is the page shown at start and
		// onPageSelected is not fired for it initially.
		audienceList.refreshDelayed();

		// 月度粉丝排名
		monthFansList = new FansRankListView(getContext());
		monthFansList.setNoDataText(R.string.no_fans_month);
		monthFansList.setRankParams(RoomInfo.MONTH, remar);
		monthFansList.updateHint();
		monthFansList.showLoadMore();

		// 总粉丝排名
		totalFansList = new FansRankListView(getContext());
		totalFansList.setNoDataText(R.string.no_fans_total);
		totalFansList.setRankParams(RoomInfo.TOTAL, remar);
		totalFansList.updateHint();
		totalFansList.showLoadMore();

		List<View> list = new ArrayList<View>();
		// The order here fixes the page indexes used by onPageSelected and CLICK_TO_SWITCH_FANS: 0
		// is audience, 1 is month, 2 is total.
		Collections.addAll(list, audienceList, monthFansList, totalFansList);

		// 得到PageAdapter
		ViewPagerAdapter<View> pageAdapter = new ViewPagerAdapter<View>(list);

		// 设置适配器
		setAdapter(pageAdapter);

		// 设置Pager之间的联动
		super.setOnPageChangeListener(new PageChangeForwarder());

		// 注册事件
		EventBus.getInstance().register(EventType.CLICK_TO_SWITCH_FANS, this, EventHelper.getDefault());
	}

	private final class PageChangeForwarder implements ViewPager.OnPageChangeListener
	{
		@Override
		public final void onPageScrollStateChanged(int state)
		{
			if (pageListener != null)
				pageListener.onPageScrollStateChanged(state);
		}

		@Override
		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			if (pageListener != null)
				pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public final void onPageSelected(int position)
		{
			// onCallback starts a load only when that page's list is empty, so coming back to a
			// filled page does not fetch it again.
			if (position == 0)
			{
				audienceList.onCallback();
				audienceList.updateHint();
			}
			else if (position == 1)
			{
				monthFansList.onCallback();
				monthFansList.updateHint();
			}
			else if (position == 2)
			{
				totalFansList.onCallback();
				totalFansList.updateHint();
			}

			EventBus.getInstance().post(EventType.FANS_PAGE_CHANGE, position);

			if (pageListener != null)
				pageListener.onPageSelected(position);
		}
	}

	/**
	 * Replaces rather than adds, so a second call drops the earlier listener; it works before or
	 * after initPages because the forwarder reads the field on each event.
	 */
	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		this.pageListener = listener;
	}

	@Override
	public void onDataChanged(EventType type, Object data)
	{
		if (EventType.CLICK_TO_SWITCH_FANS.equals(type))
		{
			// 点击标签切换Page
			int nextItem = (Integer) data;

			if (nextItem != getCurrentItem())
				setCurrentItem(nextItem);
		}
	}
}
