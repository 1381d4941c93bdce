/*
 * Pull-to-refresh list of families with a header view, shown by one of four ranking types and
 * backed by an app cache. A refresh gesture fetches page 1 with 30 entries, saves it and rebinds
 * the adapter. Load-more works out the next page of 10, skips the request if the cache already
 * reaches it, and otherwise merges new entries into the cached list by id. familyType is the
 * shared state that picks both the cache key and the request's rank parameters. It is changed
 * through setFamilyType, mostly from a FAMILY_TYPE_CHANGE event that also moves the tab bar and
 * calls refresh.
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
import com.quaberia.xiuchang.adapter.BaseListAdapter;
import com.quaberia.xiuchang.adapter.FamilyListAdapter;
import com.quaberia.xiuchang.widget.family.TabBarScrollListener;
import com.lorrovio.lib.api.ApiClient;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.FamilyListUtil;
import com.lorrovio.lib.helper.PreferenceHolder;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.model.FamilyListResult;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.OnLoadListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.LoadScrollListener;
import com.lorrovio.sdk.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class FamilyListView extends RefreshLoadLayout implements SimpleCallback, Refreshable, EventListener, OnLoadListener, LoadScrollListener, RefreshListener {

    /**
     * The list supplied by the pull-to-refresh layout; the header is added as its first row.
     */
    private ListView listView;

    private FamilyListAdapter adapter;

    /**
     * Picks the cache key and rank parameters for every request; starts as ALL_FAMILY.
     */
    private Protocol.FamilyType familyType = Protocol.FamilyType.ALL_FAMILY;

    /**
     * True when the last response returned fewer entries than requested (30 on refresh, 10 on
     * load-more); reported through isAllLoaded.
     */
    private boolean allLoaded = false;

    private FamilyPageHeadView headView;

    /**
     * May stay null; family type events then skip the tab bar update.
     */
    private TabBarScrollListener tabBarListener;

    public FamilyListView(Context context) {
        super(context);
        this.initViews();
    }

    public FamilyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    /**
     * The header is added before setAdapter, which older Android ListView versions require. The
     * view registers itself on the event bus for four event types, handled in onDataChanged.
     */
    private void initViews() {
        this.listView = this.getListView();
        this.listView.setCacheColorHint(0);
        this.listView.setDivider(new ColorDrawable(0x19000000));
        this.listView.setDividerHeight(1);
        this.listView.setFadingEdgeLength(0);
        this.listView.setVerticalScrollBarEnabled(false);
        this.listView.setSelector(R.drawable.transparent);
        this.hideFooterView();
        this.showLoadMore();
        // The casts pick the listener interface explicitly, because this class implements several
        // of them.
        this.setOnLoadListener((OnLoadListener) this);
        this.setPullCallback((RefreshListener) this);
        this.setOnScrollListener((LoadScrollListener) this);
        this.setFooterText(this.getResources().getString(R.string.loading));
        this.headView = (FamilyPageHeadView) View.inflate(this.getContext(), R.layout.family_page_header_view, null);
        this.listView.addHeaderView(this.headView);
        this.adapter = new FamilyListAdapter(this.getContext(), this.listView);
        this.listView.setAdapter(this.adapter);
        EventBus.getInstance().register(EventType.LOAD_IMAGE, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.CLEAR_IMAGE, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.FAMILY_TYPE_CHANGE, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.MY_FAMILY_DATA_CHANGED, this, EventHelper.getDefault());
    }

    /**
     * Rebinds the adapter from the cached list for the current type. With no cached list, it only
     * ends the refresh after a delay, and only when no load is running.
     */
    @Override
    public final void onCallback() {
        if (FamilyListUtil.loadFamilyList(this.familyType) != null) {
            this.adapter.setListResult(FamilyListUtil.loadFamilyList(this.familyType));
            this.adapter.notifyDataSetChanged();
        } else if (!this.isLoading()) {
            this.finishRefreshDelayed();
        }
    }

    /**
     * Only updates the header and the type; the caller must refresh or reload to show the new
     * type's data. Mapping: 1 is SUPPORT_RANK_FAMILY, 2 is STAR_RANK_FAMILY, 3 is
     * WEALTH_RANK_FAMILY, and any other value, such as 0 or 5, is ALL_FAMILY.
     */
    public final void setFamilyType(int familyType) {
        this.headView.initFamilyListCount();
        this.headView.selectTab(familyType);
        switch (familyType) {
            case 1:
                this.familyType = Protocol.FamilyType.SUPPORT_RANK_FAMILY;
                break;
            case 2:
                this.familyType = Protocol.FamilyType.STAR_RANK_FAMILY;
                break;
            case 3:
                this.familyType = Protocol.FamilyType.WEALTH_RANK_FAMILY;
                break;
            default:
                this.familyType = Protocol.FamilyType.ALL_FAMILY;
                break;
        }
    }

    public final void setTabBarListener(TabBarScrollListener tabBarListener) {
        this.tabBarListener = tabBarListener;
    }

    @Override
    public final void refresh() {
        // a cached list younger than one minute is shown without reloading
        if (FamilyListUtil.loadFamilyList(this.familyType) == null || CacheManager.getAppCache().getSaveTime(FamilyListUtil.getCacheKey(this.familyType)) + 60000L < System.currentTimeMillis()) {
            // When the cache is missing or older than a minute and no load is running, the refresh
            // just ends without rebinding. During a load, whatever the cache holds, possibly null,
            // is bound.
            if (!this.isLoading()) {
                this.finishRefresh();
                return;
            }
            this.headView.refresh();
            this.adapter.setListResult(FamilyListUtil.loadFamilyList(this.familyType));
            this.adapter.notifyDataSetChanged();
        } else {
            // A cache under a minute old is bound directly.
            this.headView.refresh();
            this.adapter.setListResult(FamilyListUtil.loadFamilyList(this.familyType));
            this.adapter.notifyDataSetChanged();
        }
    }

    public final BaseListAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public boolean isAllLoaded() {
        return this.allLoaded;
    }

    public final View getHeadView() {
        return this.headView;
    }

    @Override
    public void onDataChanged(EventType type, Object data) {
        // A redraw of every row lets newly loaded icons show.
        if (EventType.LOAD_IMAGE.equals(type)) {
            this.adapter.notifyDataSetChanged();
        } else if (EventType.CLEAR_IMAGE.equals(type)) {
            // Only rows now attached to the list are visited, and any child without an R.id.icon
            // view is skipped.
            final int count = this.listView.getChildCount();
            for (int i = 0; i < count; i++) {
                final ImageView imgv = (ImageView) this.listView.getChildAt(i).findViewById(R.id.icon);
                if (imgv != null) {
                    imgv.setImageDrawable(null);
                }
            }
        } else if (EventType.FAMILY_TYPE_CHANGE.equals(type)) {
            // The payload must be an Integer tab index. setFamilyType runs before refresh, so
            // refresh reads the new type.
            final Integer familyType = (Integer) data;
            if (this.tabBarListener != null) {
                this.tabBarListener.scrollTabBarUpdate(familyType);
            }
            this.setFamilyType(familyType);
            this.refresh();
        } else if (EventType.MY_FAMILY_DATA_CHANGED.equals(type)) {
            this.headView.refresh();
        }
    }

    @Override
    public void onLoadStarted(View view) {
        // Example: page 1 with size 30 gives k = 30, so page is 3 and page 4 is requested next; k
        // = 25 would round up to 3 as well.
        int page = 1;
        if (this.adapter.getListResult() != null) {
            // number of pages of 10 covered by the items loaded so far
            final int k = this.adapter.getListResult().getPage() * this.adapter.getListResult().getSize();
            page = k % 10 == 0 ? k / 10 : k / 10 + 1;
        }
        final int page2 = page + 1;
        // If the cached list already reaches page2, it is bound and no request is made.
        if (CacheManager.getAppCache().contains(FamilyListUtil.getCacheKey(this.familyType))) {
            final FamilyListResult result = (FamilyListResult) CacheManager.getAppCache().get(FamilyListUtil.getCacheKey(this.familyType));
            if (result.getPage() >= page2) {
                this.adapter.setListResult(result);
                this.setLoadMoreEnabled(true);
                return;
            }
        }
        // The last argument is 1 for WEALTH_RANK_FAMILY and -1 for every other type.
        ApiClient.getFamilyList(10, page2, FamilyListUtil.getRankType(this.familyType), (this.familyType == Protocol.FamilyType.WEALTH_RANK_FAMILY) ? 1 : -1).execute(new ResultCallback() {
            @Override
            public final void onSuccess(BaseResult result) {
                final FamilyListResult res = (FamilyListResult) result;
                FamilyListResult result2;
                // New entries are appended to the cached result's list only if their id isn't
                // there yet, so overlapping pages don't repeat rows. With no cache, the response
                // is used as is.
                if (CacheManager.getAppCache().contains(FamilyListUtil.getCacheKey(FamilyListView.this.familyType))) {
                    result2 = (FamilyListResult) CacheManager.getAppCache().get(FamilyListUtil.getCacheKey(FamilyListView.this.familyType));
                    final List<FamilyListResult.Data> temp = result2.getDataList();
                    final List<Long> ids = new ArrayList<>();
                    for (final FamilyListResult.Data data : temp) {
                        ids.add(data.getId());
                    }
                    for (final FamilyListResult.Data data : res.getDataList()) {
                        if (!ids.contains(data.getId())) {
                            temp.add(data);
                        }
                    }
                } else {
                    result2 = res;
                }
                // Rewriting page and size to page2 and 10 keeps the next page number right; for
                // example, page2 = 4 gives k = 40, so the next request is for page 5.
                result2.setPage(page2);
                result2.setSize(10);
                // Decided from the response alone: fewer than 10 new entries means there is no
                // further page.
                FamilyListView.this.allLoaded = (res.getDataList().size() < 10);
                FamilyListUtil.saveFamilyList(FamilyListView.this.familyType, result2);
                FamilyListView.this.setLoadMoreEnabled(true);
                FamilyListView.this.getAdapter().setListResult(result2);
                FamilyListView.this.getAdapter().notifyDataSetChanged();
            }

            @Override
            public final void onFailure(BaseResult result) {
                // Load-more is turned off after a failure; the toast shows only while the view is
                // on screen.
                FamilyListView.this.setLoadMoreEnabled(false);
                if (FamilyListView.this.isShown()) {
                    ToastUtils.showToastRes(R.string.internet_error, 0);
                }
            }
        });
    }

    @Override
    public void onRefreshStarted(View view) {
        this.headView.refresh();
        // Always asks for page 1 with 30 entries, whatever is cached, and passes the response to
        // saveFamilyList for the current type.
        ApiClient.getFamilyList(30, 1, FamilyListUtil.getRankType(this.familyType), (this.familyType == Protocol.FamilyType.WEALTH_RANK_FAMILY) ? 1 : -1).execute(new ResultCallback() {
            @Override
            public final void onSuccess(BaseResult result) {
                final FamilyListResult res = (FamilyListResult) result;
                FamilyListUtil.saveFamilyList(FamilyListView.this.familyType, res);
                // The total count is stored in preferences under "family_list_size" and shown in
                // the header.
                PreferenceHolder.getPrefs().edit().putInt("family_list_size", res.getCount()).apply();
                FamilyListView.this.headView.setAllFamilyCount(res.getCount());
                // Page 1 with size 30 makes the next load-more start at page 4: 30 / 10 = 3, plus
                // one.
                res.setPage(1);
                res.setSize(30);
                FamilyListView.this.setRefreshing(true);
                FamilyListView.this.getAdapter().setListResult(res);
                FamilyListView.this.allLoaded = (res.getDataList().size() < 30);
                FamilyListView.this.getAdapter().notifyDataSetChanged();
            }

            @Override
            public final void onFailure(BaseResult result) {
                FamilyListView.this.setRefreshing(false);
                if (FamilyListView.this.isShown()) {
                    ToastUtils.showToastRes(R.string.internet_error, 0);
                }
            }
        });
    }
}
