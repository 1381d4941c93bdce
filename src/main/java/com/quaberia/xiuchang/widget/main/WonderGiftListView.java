/*
 * A pull-to-refresh list of historical special gifts, backed by an app-cache entry under
 * "RankWonderGift". That entry seeds the adapter at construction and is replaced on each
 * successful fetch. A pull fires onRefreshStarted, which requests page 0 with 7 entries, caches
 * the result for a day and rebinds the adapter. refresh() and onCallback() call the layout's
 * finishRefresh variants only when their cache condition holds and no load is running. Image load
 * and clear events from the event bus either redraw the rows or strip their images.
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
import com.quaberia.xiuchang.adapter.WonderRankAdapter;
import com.quaberia.xiuchang.activity.Refreshable;
import com.quaberia.xiuchang.activity.SimpleCallback;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.constant.stat.StatKey;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.model.HistoryWonderGiftResult;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;

import java.util.HashMap;

public class WonderGiftListView extends RefreshLoadLayout implements SimpleCallback, Refreshable, EventListener, RefreshListener {

    private ListView listView;
    private WonderRankAdapter rankAdapter;

    public WonderGiftListView(Context context) {
        super(context);
        initViews();
    }

    public WonderGiftListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        listView = getListView();
        listView.setBackgroundColor(Color.parseColor(""));
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(419430400));// 分割线
        listView.setDividerHeight(1);
        setFadingEdgeLength(0);
        setVerticalScrollBarEnabled(false);
        // Registers this view so that a user pull calls onRefreshStarted.
        setPullCallback(this);

        rankAdapter = new WonderRankAdapter(getContext(), listView);
        // Seeds the adapter from the cache so rows can appear before any fetch; when the cache is
        // empty, null is passed straight in.
        rankAdapter.setWonderGiftResult((HistoryWonderGiftResult) CacheManager.getAppCache().get("RankWonderGift"));
        listView.setAdapter(rankAdapter);
        EventBus.getInstance().register(EventType.LOAD_IMAGE, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.CLEAR_IMAGE, this, EventHelper.getDefault());
    }

    @Override
    public final void onCallback() {
        // Acts only when nothing is cached and no load is running; with cached data, this call
        // does nothing.
        if (CacheManager.getAppCache().get("RankWonderGift") == null && !isLoading()) {
            finishRefreshDelayed();
        }
    }

    /** 没有在刷新,并且没有缓存数据或缓存超过1分钟时才进行刷新 */
    @Override
    public final void refresh() {
        // The cache entry counts as stale 60,000 ms after its save time: an entry saved at t
        // passes this check at t+60,001. The success path keeps entries for 86,400,000 ms, so
        // within a day the one-minute check is what decides.
        if ((!isLoading()) && (CacheManager.getAppCache().get("RankWonderGift") == null ||
                CacheManager.getAppCache().getSaveTime("RankWonderGift") + 1 * 60 * 1000 < System.currentTimeMillis())) {
            finishRefresh();
        }
    }

    @Override
    public void onDataChanged(EventType type, Object event) {

        // LOAD_IMAGE redraws every row so newly loaded images get bound; CLEAR_IMAGE walks only
        // the row views currently attached to the list.
        if (EventType.LOAD_IMAGE.equals(type)) {
            rankAdapter.notifyDataSetChanged();
        } else if (EventType.CLEAR_IMAGE.equals(type)) {
            int childCount = listView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // A row may lack any of the three image views, so each lookup is null-checked on
                // its own.
                ImageView giftIcon = (ImageView) listView.getChildAt(i).findViewById(R.id.rank_gift_icon);
                if (giftIcon != null) {
                    giftIcon.setImageDrawable(null);
                }
                ImageView starHead = (ImageView) listView.getChildAt(i).findViewById(R.id.star_head);
                if (starHead != null) {
                    starHead.setImageDrawable(null);
                }
                ImageView userHead = (ImageView) listView.getChildAt(i).findViewById(R.id.user_head);
                if (userHead != null) {
                    userHead.setImageDrawable(null);
                }
            }
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // Taken before the request is built, so the elapsed time covers the whole round trip.
        final long startTime = System.currentTimeMillis();
        // Always asks for the first page of 7 entries; this view requests no page beyond 0.
        new RequestBuilder<HistoryWonderGiftResult>(HistoryWonderGiftResult.class, ApiConfig.getBaseUrl(), "show/history_special_gift")
                .add("page", 0).add("size", 7)
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(BaseResult baseResult) {
                        HistoryWonderGiftResult result = (HistoryWonderGiftResult) baseResult;
                        final long endTime = System.currentTimeMillis();
                        // 缓存结果一天
                        CacheManager.getAppCache().put("RankWonderGift", result, 86400000L);
                        setRefreshing(true);
                        // The adapter is switched to the new result and then notified, so the list
                        // re-renders from it.
                        rankAdapter.setWonderGiftResult(result);
                        rankAdapter.notifyDataSetChanged();
                        // The map holds the WONDER_GIFT stat key with a success marker and is
                        // passed along with the elapsed milliseconds.
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(StatKey.WONDER_GIFT.getKey(), "value_succeed");
                        com.umeng.a.c.a(getContext(), "key_rank_page_click", map, endTime - startTime);
                    }

                    @Override
                    public void onFailure(BaseResult baseResult) {

                        final long endTime = System.currentTimeMillis();
                        // On failure, the adapter and the cache are left untouched, so previously
                        // shown rows stay.
                        setRefreshing(false);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(StatKey.WONDER_GIFT.getKey(), "value_fail");
                        com.umeng.a.c.a(getContext(), "key_rank_page_click", map, endTime - startTime);
                    }
                });
    }

}
