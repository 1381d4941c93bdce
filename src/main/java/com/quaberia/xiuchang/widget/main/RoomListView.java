/*
 * Shows a pull-to-refresh, load-more list of live rooms for one RoomListType category, and keeps
 * the adapter, a per-category cache and event-driven redraws in step. setCategory must run first:
 * it fixes the category that every cache key and request uses, and it seeds the adapter from
 * RoomCache. A pull calls onRefreshStarted, which for the ALL category first fetches a top-star
 * list, strips offline entries and hands it to loadRooms to merge with page one of 50 rooms.
 * Reaching the end calls onLoadStarted, which derives the next 10-room page from the adapter's
 * current result and then either reuses a cache entry that already reaches that page or requests
 * the page and merges it.
 */
package com.quaberia.xiuchang.widget.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.quaberia.xiuchang.LiveViewHelper;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.Refreshable;
import com.quaberia.xiuchang.activity.SimpleCallback;
import com.quaberia.xiuchang.adapter.LiveRoomListAdapter;
import com.quaberia.xiuchang.adapter.StarRoomListAdapter;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.api.RoomApi;
import com.lorrovio.lib.constant.stat.StatPage;
import com.lorrovio.lib.CacheStore.Protocol.RoomListType;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.ResultMerger;
import com.lorrovio.lib.helper.RoomCache;
import com.lorrovio.lib.helper.StarStateSync;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.model.RoomListResult;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.OnLoadListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.LoadScrollListener;
import com.lorrovio.sdk.request.BaseResult;

import java.util.HashMap;
import java.util.Iterator;

public class RoomListView extends RefreshLoadLayout implements SimpleCallback,
		Refreshable, BannerView.OnCloseListener, EventListener, OnLoadListener,
		LoadScrollListener, RefreshListener {
	/**
	 * Declared as StarRoomListAdapter, but initView assigns a LiveRoomListAdapter, and every later
	 * call goes through this field.
	 */
	private StarRoomListAdapter adapter;
	private ListView listView;
	private boolean pendingFavRefresh = true;// 尝试在获取了收藏信息后更新一次ListView
	/**
	 * Stays null until setCategory runs; onLoadStarted and the stat switches dereference it, so
	 * loading before setCategory throws a NullPointerException.
	 */
	private RoomListType category;
	public RoomListView(Context context) {
		super(context);
		initView();
	}

	/**
	 * Behaves exactly like the context-only constructor; the byte argument is ignored.
	 */
	public RoomListView(Context context, byte unused) {
		super(context);
		initView();
	}

	public RoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Wires this view as the load, pull and scroll listener, so the layout drives onLoadStarted
	 * and onRefreshStarted; the five event registrations route image and favourite events to
	 * onDataChanged.
	 */
	private void initView() {
		listView = getListView();
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setVerticalScrollBarEnabled(false);
		setOnLoadListener(this);
		setPullCallback(this);
		setOnScrollListener(this);
		adapter = new LiveRoomListAdapter(getContext(), listView);
		listView.setAdapter(adapter);
		EventBus.getInstance().register(EventType.LOAD_IMAGE, this,
				EventHelper.getDefault());
		EventBus.getInstance().register(EventType.CLEAR_IMAGE, this,
				EventHelper.getDefault());
		EventBus.getInstance().register(EventType.REQUEST_FAV_STAR_SUCCESS,
				RoomListView.this, EventHelper.getDefault());
		EventBus.getInstance().register(EventType.ADD_FOLLOWING_SUCCESS, this,
				EventHelper.getDefault());
		EventBus.getInstance().register(EventType.DEL_FAVORITE_STAR, this,
				EventHelper.getDefault());
	}

	@Override
	public void onCallback() {
		// Acts only when this category has no cached list and no load is running, so a view that
		// already has cached data is left as it is.
		if (RoomCache.get(category) == null && !isLoading()) {
			finishRefreshDelayed();
		}
	}

	@Override
	public void onClose(BannerView container) {
		// A header removal is attempted only when the list has at least one header.
		if (listView.getHeaderViewsCount() > 0) {
			listView.removeHeaderView(container);
		}
	}

	public void setCategory(RoomListType category) {
		this.category = category;
		adapter.setCategory(category);
		// Shows cached rooms at once, before any network request; a null cache value is passed to
		// the adapter as it is.
		adapter.setRoomListResult(RoomCache.get(category));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void refresh() {
		if (!isLoading()) {
			boolean needRefresh = true;
			// Skips the refresh when the cache holds a list saved within the last 60000 ms; for
			// example, saved at t and checked at t+30000 gives t+60000 ≥ t+30000, so nothing
			// happens.
			if (RoomCache.get(category) != null && CacheManager.getAppCache().getSaveTime(category.getKey())
					+ 60000L >= System.currentTimeMillis()) {
				needRefresh = false;
			}
			if (needRefresh) {
				finishRefreshDelayed();
			}
		}
	}

	/**
	 * Set from isAllDataLoaded by both the load-more and the refresh success callbacks, and
	 * reported through isAllLoaded.
	 */
	private boolean allLoaded = false;

	@Override
	public boolean isAllLoaded() {
		return allLoaded;
	}

	@Override
	public void onDataChanged(EventType eventType, Object eventObj) {
		if (EventType.LOAD_IMAGE.equals(eventType)) {
			adapter.notifyDataSetChanged();
		} else if (EventType.CLEAR_IMAGE.equals(eventType)) {
			LiveViewHelper.clearListImages(listView);
		} else if ((EventType.REQUEST_FAV_STAR_SUCCESS.equals(eventType) && pendingFavRefresh)
				|| EventType.ADD_FOLLOWING_SUCCESS.equals(eventType)
				|| EventType.DEL_FAVORITE_STAR.equals(eventType)) {
			// The favourite-list event redraws only once, while pendingFavRefresh is still true;
			// follow and delete events redraw every time, and any of the three clears the flag.
			pendingFavRefresh = false;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadStarted(View loadView) {
		// Derives the last page shown as ceil(page*size/10), so results of either size map onto
		// 10-room pages. After a refresh (page 1, size 50), roomCount is 50, page is 5 and
		// targetPage is 6. After that load (page 6, size 10), roomCount is 60 and targetPage is 7.
		// With no result yet, page stays 1 and targetPage is 2.
		int page = 1;
		if (adapter.getRoomListResult() != null) {
			int roomCount = adapter.getRoomListResult().getPage()
					* adapter.getRoomListResult().getSize();
			page = roomCount % 10 == 0 ? roomCount / 10 : (roomCount / 10 + 1);
		}
		final int targetPage = page + 1;
		if (CacheManager.getAppCache().contains(category.getKey())) {
			RoomListResult cachedListResult = (RoomListResult) CacheManager
					.getAppCache().get(category.getKey());
			// A cached list that already reaches targetPage is shown instead of making a request,
			// and load-more stays enabled.
			if (cachedListResult.getPage() >= targetPage) {
				setLoadMoreEnabled(true);
				adapter.setRoomListResult(cachedListResult);
				adapter.notifyDataSetChanged();
				return;
			}
		}

		long startTime = System.currentTimeMillis();
		AppHelper.roomListRequest(category, targetPage, 10).execute(
				new ResultCallback() {
					@Override
					public void onSuccess(BaseResult result) {
						RoomListResult listResult = (RoomListResult) result;
						// The size is set to 10 to match the 10 rooms asked for in the request.
						listResult.setSize(10);
						allLoaded = listResult.isAllDataLoaded();
						long finishTime = System.currentTimeMillis();
						RoomCache.save(listResult);
						// Starts as the new page alone, and becomes the merge of the cached list
						// with it when the category has a cache entry.
						RoomListResult mergedResult = listResult;
						// 合并缓存和新拿到的数据为当前数据
						if (CacheManager.getAppCache().contains(
								category.getKey())) {
							RoomListResult cachedListResult = (RoomListResult) CacheManager
									.getAppCache().get(category.getKey());
							mergedResult = ResultMerger.merge(
									cachedListResult, listResult);
						}
						// Stamping targetPage and size 10 on the merged list lets the next
						// onLoadStarted step on from it: page 7 with size 10 yields roomCount 70
						// and a next target of 8.
						mergedResult.setPage(targetPage);
						mergedResult.setSize(10);
						RoomCache.save(category, mergedResult);
						setLoadMoreEnabled(true);
						adapter.setRoomListResult(mergedResult);
						adapter.notifyDataSetChanged();
						AppHelper.syncRecentlyViewed(listResult);
						StarStateSync.syncRoomStatus(listResult);
						HashMap<String, String> statParam = new HashMap<String, String>();
						// Defaults to the ALL_STAR more-page key; only RECOMMEND and ALL_RANK_STAR
						// override it, and every other category keeps the default.
						StatPage key = StatPage.ALL_STAR_PAGE_MORE;
						switch (category) {
						case RECOMMEND:
							key = StatPage.RECOMMED_STAR_PAGE_MORE;
							break;
						case ALL_RANK_STAR:
							key = StatPage.ALL_RANK_STAR_PAGE_MORE;
							break;
						}
						statParam.put(key.getKey(), "value_succeed");
						com.umeng.a.c.a(getContext(),
								"key_live_plaza_status", statParam,
								finishTime - startTime);
					}

					@Override
					public void onFailure(BaseResult result) {
						long finishTime = System.currentTimeMillis();
						// Turns load-more off after a failed page; the toast appears only while
						// this view is on screen.
						setLoadMoreEnabled(false);
						if (isShown()) {
							ToastUtils.showToastRes(R.string.internet_error, 0);
						}
						HashMap<String, String> statParam = new HashMap<String, String>();
						StatPage key = StatPage.ALL_STAR_PAGE_MORE;
						switch (category) {
						case RECOMMEND:
							key = StatPage.RECOMMED_STAR_PAGE_MORE;
							break;
						case ALL_RANK_STAR:
							key = StatPage.ALL_RANK_STAR_PAGE_MORE;
							break;
						}
						statParam.put(key.getKey(), "value_fail");
						com.umeng.a.c.a(getContext(),
								"key_live_plaza_status", statParam,
								finishTime - startTime);
					}
				});
	}

	/**
	 * 刷新列表
	 */
	private void loadRooms(final RoomListResult topStarResult) {
		// Requests page 1 with 50 rooms and merges topStarResult with it; topStarResult is null
		// for every category except ALL.
		long startTime = System.currentTimeMillis();
		AppHelper.roomListRequest(category, 1, 50).execute(new ResultCallback() {
			@Override
			public void onSuccess(BaseResult result) {
				RoomListResult listResult = (RoomListResult) result;
				long finishTime = System.currentTimeMillis();
				listResult = ResultMerger
						.merge(topStarResult, listResult);
				RoomCache.save(listResult);
				RoomCache.save(category, listResult);
				// Page 1 and size 50 are stamped after saving, so the next onLoadStarted computes
				// 50 rooms, page 5, and asks for page 6.
				listResult.setPage(1);
				listResult.setSize(50);
				allLoaded = listResult.isAllDataLoaded();
				setRefreshing(true);
				adapter.setRoomListResult(listResult);
				adapter.notifyDataSetChanged();
				AppHelper.syncRecentlyViewed(listResult);
				StarStateSync.syncRoomStatus(listResult);
				HashMap<String, String> statParam = new HashMap<String, String>();
				StatPage key = StatPage.ALL_STAR_PAGE;
				switch (category) {
				case RECOMMEND:
					key = StatPage.RECOMMEND_STAR_PAGE;
					break;
				case ALL_RANK_STAR:
					key = StatPage.ALL_RANK_STAR_PAGE;
					break;
				}
				statParam.put(key.getKey(), "value_succeed");
				com.umeng.a.c.a(getContext(),
						"key_live_plaza_status", statParam, finishTime
								- startTime);
			}

			@Override
			public void onFailure(BaseResult result) {
				long finishTime = System.currentTimeMillis();
				setRefreshing(false);
				if (isShown()) {
					ToastUtils.showToastRes(R.string.internet_error, 0);
				}
				HashMap<String, String> statParam = new HashMap<String, String>();
				StatPage key = StatPage.ALL_STAR_PAGE;
				switch (category) {
				case RECOMMEND:
					key = StatPage.RECOMMEND_STAR_PAGE;
					break;
				case ALL_RANK_STAR:
					key = StatPage.ALL_RANK_STAR_PAGE;
					break;
				}
				statParam.put(key.getKey(), "value_fail");
				com.umeng.a.c.a(getContext(),
						"key_live_plaza_status", statParam, finishTime
								- startTime);
			}
		});
	}

	@Override
	public void onRefreshStarted(View refreshView) {
		// Only the ALL category fetches the top-star list first; loadRooms runs from that
		// callback, so the 50-room request starts only after the first one returns.
		if (category == RoomListType.ALL) {
			UserSession2.requestWonderGift();
			RoomApi.getRoomList(4).execute(new ResultCallback() {
				@Override
				public void onSuccess(BaseResult result) {
					removeNotLiveStar((RoomListResult) result);
					loadRooms((RoomListResult) result);
				}

				@Override
				public void onFailure(BaseResult result) {
					// A failure takes the same path as a success, passing the failure result
					// through the same cast and filtering.
					removeNotLiveStar((RoomListResult) result);
					loadRooms((RoomListResult) result);
				}
			});
		} else {
			loadRooms(null);
		}
	}

	private static void removeNotLiveStar(RoomListResult topStarResult) {
		// Removes offline entries in place through the iterator, which avoids the
		// ConcurrentModificationException that a list remove during iteration would raise; the
		// caller's list is changed.
		Iterator<RoomListResult.Data> iterator = topStarResult.getDataList().iterator();
		while (iterator.hasNext()) {
			RoomListResult.Data data = iterator.next();
			if (!data.getIsLive()) {
				iterator.remove();
			}
		}
	}
}
