/*
 * Shows room search results in a pull-to-refresh list that can also load more pages. startSearch
 * stores the search type and target, and this view's own refresh and load-more listener methods
 * read them to request page 1 or the next page from SearchApi. A refresh goes to refreshCallback,
 * which replaces the adapter's result; a load-more goes to loadMoreCallback, which merges the new
 * page into that result. Both callbacks set allLoaded, which isAllLoaded reports. The adapter's
 * result object carries the page and size used to work out the next page number, and reset empties
 * that result in place.
 */
package com.quaberia.xiuchang.widget.search;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.adapter.LiveRoomListAdapter;
import com.quaberia.xiuchang.adapter.LiveThreeRoomsAdapter;
import com.quaberia.xiuchang.adapter.StarRoomListAdapter;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.api.SearchApi;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.config.statistics.SearchTypeStatistic;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.ResultMerger;
import com.lorrovio.lib.helper.RoomCache;
import com.lorrovio.lib.helper.StarStateSync;
import com.lorrovio.lib.model.RoomListResult;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.OnLoadListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.LoadScrollListener;
import com.lorrovio.sdk.request.BaseResult;

import java.util.HashMap;

public class SearchResultView extends RefreshLoadLayout implements
		OnLoadListener, LoadScrollListener, RefreshListener {
	/**
	 * Null until startSearch runs; while it is null, both listener methods skip the network
	 * request.
	 */
	private SearchType searchType;
	private Object searchTarget;
	private StarRoomListAdapter adapter;
	/**
	 * Only a local holder inside reset; the list itself belongs to the adapter.
	 */
	private RoomListResult roomListResult;

	/**
	 * Copied from the last successful response of either callback.
	 */
	private boolean allLoaded = false;
	/**
	 * Always set to 10 just before a request; the callbacks write it into the result's size, so
	 * onLoadStarted can derive the next page from page × size.
	 */
	private int pageSize = 0;
	/**
	 * Page number of the request in flight; loadMoreCallback stores it in the merged result.
	 */
	private int page = 0;

	public SearchResultView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public SearchResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SearchResultView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		this.setBackgroundColor(getResources().getColor(R.color.main_bg));
		ListView listView = getListView();

		listView.setCacheColorHint(0);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setVerticalScrollBarEnabled(false);

		// The casts make explicit which listener role this view registers itself under, since it
		// implements all three.
		this.setPullCallback((RefreshListener) this);

		setOnScrollListener((LoadScrollListener) this);
		setOnLoadListener((OnLoadListener) this);
		setLoadingText(R.string.search_process_tips);
		setAccessRestrictText(R.string.loagin_negative_prompt);
		setNoDataText(R.string.search_empty_tips);
		setFailText(R.string.search_action_wrong_tips);

		// Both adapters share the StarRoomListAdapter type, so the rest of the class works the
		// same whichever layout is chosen.
		if (ApiConfig.useThreeRoomsLayout()) {
			adapter = new LiveThreeRoomsAdapter(getContext(), listView);
		} else {
			adapter = new LiveRoomListAdapter(getContext(), listView);
		}
		listView.setAdapter(adapter);
	}

	public final void reset() {
		// Clears the adapter's list in place instead of replacing the result, so the adapter keeps
		// the same object, and the next onLoadStarted still reads its page and size.
		roomListResult = adapter.getRoomListResult();
		if (roomListResult != null) {
			roomListResult.getDataList().clear();
			roomListResult = null;
			adapter.notifyDataSetChanged();
		}
		setVisibility(View.INVISIBLE);
	}

	/**
	 * Records what to search for and starts a refresh, whose onRefreshStarted sends the request
	 * for page 1; onLoadStarted uses the same fields. For ROOM_TYPE the target must be a Long.
	 */
	public final void startSearch(Object target, SearchType searchType) {
		this.searchType = searchType;
		this.searchTarget = target;
		stopLoadMore();
		finishRefresh();
	}

	@Override
	public boolean isAllLoaded() {
		return allLoaded;
	}

	@Override
	public void onLoadStarted(View loadView) {
		int loadedPage = 1;
		// With no search there is nothing to load, so load-more is re-enabled and no request is
		// sent.
		if (searchType == null) {
			setLoadMoreEnabled(true);
		} else {
			if (adapter.getRoomListResult() != null) {
				// Counts how many 10-item pages are already shown by rounding page × size up to a
				// multiple of 10, then asks for the page after that. After a refresh (page 1, size
				// 10), totalItem is 10, loadedPage is 1 and page 2 is requested. A result holding
				// page 2 and size 10 gives 20, so page 3 comes next. With no result yet, page 2 is
				// requested.
				int totalItem = adapter.getRoomListResult().getPage()
						* adapter.getRoomListResult().getSize();
				if (totalItem % 10 == 0) {
					loadedPage = totalItem / 10;
				} else {
					loadedPage = (totalItem / 10) + 1;
				}
			}
			page = loadedPage + 1;
			pageSize = 10;
			switch (searchType) {
			case KEY_TYPE:
				// String.valueOf accepts any target; a null target is sent as the text "null".
				SearchApi.searchByKeyword(String.valueOf(searchTarget), page).execute(loadMoreCallback);
				break;
			case ROOM_TYPE:
				SearchApi.searchByRoomId((Long) searchTarget, page).execute(loadMoreCallback);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		if (searchType == null) {
			// The Handler is bound to the calling thread's Looper, so setRefreshing(true) runs on
			// that thread 1000 ms later, and no request is sent.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setRefreshing(true);
				}
			}, 1000);
		} else {
			// A refresh always restarts from page 1 and goes to refreshCallback, which replaces
			// the list rather than merging into it.
			page = 1;
			pageSize = 10;
			switch (searchType) {
			case KEY_TYPE:
				SearchApi.searchByKeyword(String.valueOf(searchTarget), page).execute(refreshCallback);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("搜索类型", SearchTypeStatistic.KEY_WORD_TYPE.getValue());
				com.umeng.a.c.a(getContext(), "key_search_statistic", map);
				com.umeng.a.c.c(getContext(),
						"key_search_statistic", "搜索时长");
				break;
			case ROOM_TYPE:
				// A target that is not a Long fails the cast here; the exception is caught and
				// printed, so no request is sent and neither callback runs.
				try {
					SearchApi.searchByRoomId((Long) searchTarget, page).execute(refreshCallback);

					HashMap<String, String> map2 = new HashMap<String, String>();
					map2.put("搜索类型", SearchTypeStatistic.KEY_ID_TYPE.getValue());
					com.umeng.a.c.a(getContext(), "key_search_statistic", map2);
					com.umeng.a.c.c(getContext(),
							"key_search_statistic", "搜索时长");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// TAG_TYPE lands here: no request is sent, so neither callback runs for it.
			default:
				break;
			}
		}
	}

	private ResultCallback<RoomListResult> loadMoreCallback = new ResultCallback<RoomListResult>() {
		@Override
		public void onSuccess(RoomListResult rlr) {
			// RoomCache.save and the two sync helpers below receive this newly fetched page alone,
			// not the merged list.
			rlr.setSize(pageSize);
			allLoaded = rlr.isAllDataLoaded();
			RoomCache.save(rlr);

			RoomListResult result;
			// An empty adapter has nothing to merge with, so the first loaded page becomes the
			// whole result.
			if (adapter.getCount() > 0) {
				result = ResultMerger.merge(adapter.getRoomListResult(),
						rlr);
			} else {
				result = rlr;
			}
			// page and pageSize are the values onLoadStarted set for this request, so the next
			// onLoadStarted advances from here.
			result.setPage(page);
			result.setSize(pageSize);
			setLoadMoreEnabled(true);
			adapter.setRoomListResult(result);
			adapter.notifyDataSetChanged();
			AppHelper.syncRecentlyViewed(rlr);
			StarStateSync.syncRoomStatus(rlr);
		}

		@Override
		public void onFailure(RoomListResult errorResult) {
			// A failed page turns load-more off.
			setLoadMoreEnabled(false);
		}
	};

	private ResultCallback<RoomListResult> refreshCallback = new ResultCallback<RoomListResult>() {
		@Override
		public void onSuccess(RoomListResult result) {
			RoomCache.save(result);
			AppHelper.syncRecentlyViewed(result);
			StarStateSync.syncRoomStatus(result);
			// Page 1 with size 10 makes the next onLoadStarted request page 2.
			result.setPage(1);
			result.setSize(pageSize);
			allLoaded = result.isAllDataLoaded();
			setRefreshing(true);

			adapter.setRoomListResult(result);
			adapter.notifyDataSetChanged();

			getContext();
			com.umeng.a.c.a("key_search_statistic", "搜索时长");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("搜索结果", "value_succeed");
			com.umeng.a.c.a(getContext(), "key_search_statistic", map);
		}

		@Override
		public void onFailure(RoomListResult errorResult) {
			// On failure the adapter keeps whatever result it already had.
			setRefreshing(false);

			getContext();
			com.umeng.a.c.a("key_search_statistic", "搜索时长");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("搜索结果", "value_fail");
			com.umeng.a.c.a(getContext(), "key_search_statistic", map);
		}
	};

	public enum SearchType {
		TAG_TYPE(0), KEY_TYPE(1), ROOM_TYPE(2);
		private int value;

		private SearchType(int value) {
			this.value = value;
		}
	}
}
