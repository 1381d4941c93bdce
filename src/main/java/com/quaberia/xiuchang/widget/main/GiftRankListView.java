/*
 * Pull-to-refresh list of gift rankings for one rank key. Results are cached in the app cache
 * under "RankGift_" plus the key. The adapter is filled from that cache in setRankKey and from
 * fresh results in onRefreshStarted. setRankKey has to run before refresh, onCallback or a pull,
 * because each of these builds the cache key from rankKey and onRefreshStarted calls
 * rankKey.equals. LOAD_IMAGE events redraw the rows, and CLEAR_IMAGE events empty the image views
 * of the rows on screen.
 */
package com.quaberia.xiuchang.widget.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.adapter.GiftStarRankAdapter;
import com.quaberia.xiuchang.activity.Refreshable;
import com.quaberia.xiuchang.activity.SimpleCallback;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.constant.stat.StatKey;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.model.RankGiftStarResult;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;

import java.util.HashMap;

public class GiftRankListView extends RefreshLoadLayout implements SimpleCallback, Refreshable, EventListener,
		RefreshListener {
	/**
	 * Serves as both the suffix of the cache key and the selector of the request in
	 * onRefreshStarted.
	 */
	private String rankKey;
	private GiftStarRankAdapter adapter;
	private ListView listView;

	public GiftRankListView(Context context) {
		super(context);
		setupListView();
	}

	public GiftRankListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupListView();
	}

	/**
	 * Called from both constructors. Every instance registers itself for LOAD_IMAGE and
	 * CLEAR_IMAGE.
	 */
	private void setupListView() {
		listView = getListView();
		listView.setBackgroundColor(Color.parseColor(""));
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(0x19000000));
		listView.setDividerHeight(1);
		listView.setFadingEdgeLength(0);
		listView.setVerticalScrollBarEnabled(false);

		setPullCallback(this);

		adapter = new GiftStarRankAdapter(getContext(), listView);
		listView.setAdapter(adapter);

		EventBus.getInstance().register(EventType.LOAD_IMAGE, this, EventHelper.getDefault());
		EventBus.getInstance().register(EventType.CLEAR_IMAGE, this, EventHelper.getDefault());
	}

	@Override
	public final void onCallback() {
		// Acts only when nothing is cached for this key and no load is running; in every other
		// case the call has no effect.
		if (CacheManager.getAppCache().get("RankGift_" + rankKey) == null) {
			if (!isLoading()) {
				finishRefreshDelayed();
			}
		}
	}

	/**
	 * The cached ranking is handed to the adapter even when it is null, so a key with no cached
	 * data shows whatever the adapter does with a null result.
	 */
	public final void setRankKey(String rankKey) {
		this.rankKey = rankKey;
		adapter.setRankType(rankKey);
		adapter.setRankResult((RankGiftStarResult) CacheManager.getAppCache().get(
				"RankGift_" + rankKey));
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void refresh() {
		// Worked example: for an entry saved at 1,000 ms the check passes from 61,001 ms onward. A
		// load that is already running skips the check entirely.
		if (!isLoading()) {
			// Reload when nothing is cached or the cached ranking is older than a minute
			if (CacheManager.getAppCache().get("RankGift_" + rankKey) == null
					|| CacheManager.getAppCache().getSaveTime("RankGift_" + rankKey)
							+ 60000L < System
								.currentTimeMillis()) {
				finishRefresh();
			}
		}
	}

	@Override
	public void onDataChanged(EventType eventType, Object data) {
		if (EventType.LOAD_IMAGE.equals(eventType)) {
			adapter.notifyDataSetChanged();
		} else if (EventType.CLEAR_IMAGE.equals(eventType)) {
			// Only the rows currently attached to the list are visited. Each row may hold a gift
			// icon and up to three rank containers, and the head image of each container is
			// cleared when that container is present.
			int childCount = listView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				ImageView child = (ImageView) listView.getChildAt(i).findViewById(R.id.rank_gift_icon);
				if (child != null)
					child.setImageDrawable(null);

				View fristRank = listView.getChildAt(i).findViewById(R.id.id_rank_1);
				if (fristRank != null) {
					child = (ImageView) fristRank.findViewById(R.id.star_rank_head);
					child.setImageDrawable(null);
				}
				View sencondRank = listView.getChildAt(i).findViewById(R.id.id_rank_2);
				if (sencondRank != null) {
					child = (ImageView) sencondRank.findViewById(R.id.star_rank_head);
					child.setImageDrawable(null);
				}
				View thirdRank = listView.getChildAt(i).findViewById(R.id.id_rank_3);
				if (thirdRank != null) {
					child = (ImageView) thirdRank.findViewById(R.id.star_rank_head);
					child.setImageDrawable(null);
				}
			}
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		// Start time of this pull, used below to measure how long the request took.
		final long startTime = System.currentTimeMillis();
		ResultCallback<BaseResult> resultCallback = new ResultCallback<BaseResult>() {
			@Override
			public void onSuccess(BaseResult result) {
				final RankGiftStarResult rankGiftStarResult = (RankGiftStarResult) result;

				long fTime = System.currentTimeMillis();
				// The entry is kept for 86400000 ms, which is 24 hours. refresh() still treats it
				// as stale after one minute.
				CacheManager.getAppCache().put("RankGift_" + GiftRankListView.this.rankKey,
						rankGiftStarResult,
						86400000L);

				GiftRankListView.this.setRefreshing(true);

				adapter.setRankResult(rankGiftStarResult);
				adapter.notifyDataSetChanged();

				// The outcome map carries value_succeed or value_fail under the GIFT_RANK key. It
				// is passed together with the elapsed milliseconds, fTime - startTime.
				HashMap<String, String> appearance = new HashMap<String, String>();
				appearance.put(StatKey.GIFT_RANK.getKey(), "value_succeed");
				com.umeng.a.c.a(GiftRankListView.this.getContext(), "key_rank_page_click", appearance,
						(fTime - startTime));
			}

			@Override
			public void onFailure(BaseResult result) {
				long fTime = System.currentTimeMillis();
				GiftRankListView.this.setRefreshing(false);

				HashMap<String, String> appearance = new HashMap<String, String>();
				appearance.put(StatKey.GIFT_RANK.getKey(), "value_fail");
				com.umeng.a.c.a(GiftRankListView.this.getContext(), "key_rank_page_click", appearance,
						(fTime - startTime));
			}
		};
		// The rank key picks between two requests. One is the rank path on the base URL, whose
		// parameters include a count of 10. The other is gift_rank/latest.js, which carries the
		// current time as a parameter.
		if (rankKey.equals("")) {
			RequestBuilder<BaseResult> requestBuilder = new RequestBuilder<>(RankGiftStarResult.class,
					ApiConfig.getBaseUrl(), "rank");
			requestBuilder.add("").add(Integer.valueOf(10)).execute(resultCallback);
		} else {
			RequestBuilder<BaseResult> requestBuilder = new RequestBuilder<>(
					RankGiftStarResult.class, "", "gift_rank/latest.js");
			requestBuilder.add("", Long.valueOf(System.currentTimeMillis())).execute(resultCallback);
		}
	}

}
