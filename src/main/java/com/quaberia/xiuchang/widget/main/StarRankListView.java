/*
 * Shows one star ranking, chosen by rankType and subType, as a pull-to-refresh list backed by
 * RankRequestHelper's cache. setRankData must run first: it fixes the pair and seeds the adapter
 * from the cached rank. refresh and onCallback check that cache, and onRefreshStarted fetches the
 * rank, stores it under the key built from the same pair and redraws. Image events either redraw
 * the rows or blank their head images.
 */
package com.quaberia.xiuchang.widget.main;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.Refreshable;
import com.quaberia.xiuchang.activity.SimpleCallback;
import com.quaberia.xiuchang.adapter.StarRankAdapter;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.constant.stat.StatKey;
import com.lorrovio.lib.CacheStore.Protocol.RankType;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.RankRequestHelper;
import com.lorrovio.lib.model.RankStarResult;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.sdk.request.BaseResult;

import java.util.HashMap;

public class StarRankListView extends RefreshLoadLayout implements
		SimpleCallback, Refreshable, EventListener, RefreshListener {
	private StarRankAdapter adapter;
	private RankType rankType;
	private String subType;

	public StarRankListView(Context context) {
		super(context);
		initView();
	}

	public StarRankListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Only pull-to-refresh is wired; this list has no load-more listener and no paging.
	 */
	private void initView() {
		ListView listView = getListView();
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(0x19000000));
		listView.setDividerHeight(1);
		setFadingEdgeLength(0);
		setVerticalScrollBarEnabled(false);
		setPullCallback(this);
		adapter = new StarRankAdapter(getContext(), listView);
		listView.setAdapter(adapter);
		EventBus.getInstance().register(EventType.LOAD_IMAGE, this,
				EventHelper.getDefault());
		EventBus.getInstance().register(EventType.CLEAR_IMAGE, this,
				EventHelper.getDefault());
	}

	@Override
	public void onCallback() {
		// Acts only when no rank is cached for the current pair and nothing is loading.
		if (RankRequestHelper.getCachedRank(rankType, subType) == null
				&& !isLoading()) {
			finishRefreshDelayed();
		}
	}

	public void setRankData(RankType rankType, String subType) {
		this.rankType = rankType;
		this.subType = subType;
		adapter.setData(RankRequestHelper.getCachedRank(rankType, subType),
				rankType);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void refresh() {
		if (!isLoading()) {

			// Refreshes when nothing is cached or the entry is older than 60000 ms; a cache saved
			// at t and checked at t+90000 fails t+60000 ≥ t+90000, so it refreshes.
			boolean needRefresh = false;
			if (RankRequestHelper.getCachedRank(rankType, subType) != null) {
				String cacheKey = RankRequestHelper.buildRankKey(rankType,
						subType);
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
			// Only rows currently attached as children are visited, and rows without a
			// star_rank_head view are skipped.
			int count = getListView().getChildCount();
			for (int i = 0; i < count; i++) {
				ImageView imageView = (ImageView) getListView().getChildAt(i).findViewById(
						R.id.star_rank_head);
				if (imageView != null) {
					imageView.setImageDrawable(null);
				}
			}
		}
	}

	@Override
	public void onRefreshStarted(View refreshView) {
		long startTime = System.currentTimeMillis();
		RankRequestHelper.fetchRank(rankType, subType).execute(
				new ResultCallback() {
					@Override
					public void onSuccess(BaseResult result) {
						RankStarResult rankResult = (RankStarResult) result;
						long finishTime = System.currentTimeMillis();
						// The key is built from rankType and subType as they are when the response
						// arrives, not as they were when the request began.
						String cacheKey = RankRequestHelper.buildRankKey(
								rankType, subType);
						// Stored under the same key whose save time refresh reads, so the
						// one-minute window restarts here.
						CacheManager.getAppCache().put(cacheKey, rankResult,
								86400000L);
						setRefreshing(true);
						adapter.setData(rankResult, rankType);
						adapter.notifyDataSetChanged();
						HashMap<String, String> statParam = new HashMap<String, String>();
						statParam.put(StatKey.RANK_STAR.getKey(),
								"value_succeed");
						com.umeng.a.c.a(getContext(),
								"key_rank_page_click", statParam, finishTime
										- startTime);
					}

					@Override
					public void onFailure(BaseResult result) {
						long finishTime = System.currentTimeMillis();
						// A failure leaves the adapter's current data in place.
						setRefreshing(false);
						HashMap<String, String> statParam = new HashMap<String, String>();
						statParam.put(StatKey.RANK_STAR.getKey(),
								"value_fail");
						com.umeng.a.c.a(getContext(),
								"key_rank_page_click", statParam, finishTime
										- startTime);
					}
				});
	}
}
