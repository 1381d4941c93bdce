/*
 * Shows one wealth ranking, selected by a string key, as a pull-to-refresh list whose data is kept
 * in the app cache under "RankWealth_" plus that key. setRankKey must run first, and it seeds the
 * adapter from the cache. onCallback and refresh consult the same entry and its save time, and
 * onRefreshStarted fetches the ranking through WealthRankApi, caches it and redraws. Image events
 * either redraw the rows or blank each visible row's head image.
 */
package com.quaberia.xiuchang.widget.main;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.adapter.WealthRankAdapter;
import com.quaberia.xiuchang.activity.Refreshable;
import com.quaberia.xiuchang.activity.SimpleCallback;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.api.WealthRankApi;
import com.lorrovio.lib.constant.stat.StatKey;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.model.RankWealthResult;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.sdk.request.BaseResult;

import java.util.HashMap;

public class WealthRankListView extends RefreshLoadLayout implements
		SimpleCallback, Refreshable, EventListener, RefreshListener {
	private WealthRankAdapter adapter;
	/**
	 * Appended to "RankWealth_" for every cache lookup; a null key still concatenates, giving the
	 * key "RankWealth_null".
	 */
	private String rankKey;

	public WealthRankListView(Context context) {
		super(context);
		initView();
	}

	public WealthRankListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		ListView listView = getListView();
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(0x19000000));
		listView.setDividerHeight(1);
		listView.setFadingEdgeLength(0);
		listView.setVerticalScrollBarEnabled(false);
		setPullCallback(this);
		adapter = new WealthRankAdapter(getContext(), listView);
		listView.setAdapter(adapter);
		EventBus.getInstance().register(EventType.LOAD_IMAGE, this,
				EventHelper.getDefault());
		EventBus.getInstance().register(EventType.CLEAR_IMAGE, this,
				EventHelper.getDefault());
	}

	@Override
	public void onCallback() {
		// Acts only when this key has no cache entry and no load is running.
		if (CacheManager.getAppCache().get("RankWealth_" + rankKey) == null
				&& !isLoading()) {
			finishRefreshDelayed();
		}
	}

	public void setRankKey(String rankKey) {
		this.rankKey = rankKey;
		adapter.setData((RankWealthResult) CacheManager.getAppCache().get(
				"RankWealth_" + rankKey));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void refresh() {
		if (!isLoading()) {

			// Follows the same one-minute rule as the star lists: it refreshes when nothing is
			// cached or the entry was saved more than 60000 ms ago, for example saved at t and
			// checked at t+61000.
			boolean needRefresh = false;
			if (CacheManager.getAppCache().get("RankWealth_" + rankKey) != null) {
				String cacheKey = "RankWealth_" + rankKey;
				if (!(CacheManager.getAppCache().getSaveTime(cacheKey)
						+ 60000L >= System
						.currentTimeMillis())) {
					needRefresh = true;
				}
			} else {
				needRefresh = true;
			}
			if (needRefresh) {
				finishRefresh();
			}
		}
	}

	@Override
	public void onDataChanged(EventType eventType, Object eventObj) {
		if (EventType.LOAD_IMAGE.equals(eventType)) {
			adapter.notifyDataSetChanged();
		} else if (EventType.CLEAR_IMAGE.equals(eventType)) {
			// Only attached child rows are visited, and rows without a user_rank_head view are
			// skipped.
			int count = getListView().getChildCount();
			for (int i = 0; i < count; i++) {
				ImageView imageView = (ImageView) getListView().getChildAt(i).findViewById(
						R.id.user_rank_head);
				if (imageView != null) {
					imageView.setImageDrawable(null);
				}
			}
		}
	}

	@Override
	public void onRefreshStarted(View refreshView) {
		// The key is copied before the request, so a setRankKey call made during the request does
		// not change where the result is cached.
		final String key = rankKey;
		long startTime = System.currentTimeMillis();
		WealthRankApi.fetchRank(key).execute(new ResultCallback() {
			@Override
			public void onSuccess(BaseResult result) {
				RankWealthResult rankResult = (RankWealthResult) result;
				long finishTime = System.currentTimeMillis();
				// Caching under the requested key resets the save time that refresh checks.
				String cacheKey = "RankWealth_" + key;
				CacheManager.getAppCache().put(cacheKey, rankResult,
						86400000L);
				setRefreshing(true);
				adapter.setData(rankResult);
				adapter.notifyDataSetChanged();
				HashMap<String, String> statParam = new HashMap<String, String>();
				statParam.put(StatKey.WEALTH_RANK.getKey(),
						"value_succeed");
				com.umeng.a.c.a(getContext(),
						"key_rank_page_click", statParam, finishTime
								- startTime);
			}

			@Override
			public void onFailure(BaseResult result) {
				long finishTime = System.currentTimeMillis();
				setRefreshing(false);
				HashMap<String, String> statParam = new HashMap<String, String>();
				statParam.put(StatKey.WEALTH_RANK.getKey(),
						"value_fail");
				com.umeng.a.c.a(getContext(),
						"key_rank_page_click", statParam, finishTime
								- startTime);
			}
		});
	}
}
