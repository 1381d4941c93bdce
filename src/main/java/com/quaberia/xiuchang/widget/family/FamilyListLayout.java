/*
 * Shows one of three family lists (topics, stars or members) in a pull-to-refresh list beneath a
 * family details header, and switches between them when the tab changes. A FamilyListLoader
 * fetches pages for its current ListType and reports back through onLoadSucceeded and
 * onLoadFailed. Those callbacks copy the loader's cached result into that type's lazily created
 * adapter and update the overlaid empty view. The loader's type is the shared state: selectTab
 * writes it, and refresh, showType and onLoadStarted read it to pick the adapter and hint text.
 * Pull-to-refresh asks for page 1 with 20 items, and load-more derives the next page from the
 * adapter's item count at 10 per page.
 */
package com.quaberia.xiuchang.widget.family;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.FamilyDetailsActivity;
import com.quaberia.xiuchang.activity.Refreshable;
import com.quaberia.xiuchang.adapter.BaseListAdapter;
import com.quaberia.xiuchang.adapter.FamilyMemberAdapter;
import com.quaberia.xiuchang.adapter.FamilyStarAdapter;
import com.quaberia.xiuchang.adapter.FamilyTopicAdapter;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.CacheStore.Protocol.ListType;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.model.BaseListResult;
import com.lorrovio.lib.model.FamilyInfoResult;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.OnLoadListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.LoadScrollListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;

public final class FamilyListLayout extends RefreshLoadLayout implements
        Refreshable, FamilyListLoader.LoadCallback, EventListener, OnLoadListener, LoadScrollListener, RefreshListener {

    /**
     * The list supplied by RefreshLoadLayout; every adapter is bound to it in turn.
     */
    private ListView listView;
    /**
     * An overlay that is sized and toggled by showEmptyView to show either the loading hint or the
     * no-data hint.
     */
    private FrameLayout emptyView;

    private FamilyDetailsHeaderView headerView;

    private FamilyTopicAdapter topicAdapter;
    private FamilyStarAdapter starAdapter;
    private FamilyMemberAdapter memberAdapter;

    /**
     * Its type decides which list is shown and fetched, and its cache holds the results the
     * adapters display.
     */
    private FamilyListLoader dataLoader;
    /**
     * Set from the last page flag of each successful load and returned by isAllLoaded.
     */
    private boolean allLoaded = false;

    public FamilyListLayout(Context context, long familyId, ListType type) {
        super(context, true);
        // The loader is given this layout as its callback, so finished requests come back through
        // onLoadSucceeded or onLoadFailed.
        dataLoader = new FamilyListLoader(this);
        dataLoader.setFamilyId(familyId);
        dataLoader.setType(type);

        this.listView = getListView();
        this.listView.setCacheColorHint(Color.TRANSPARENT);
        this.listView.setDivider(new ColorDrawable(0x19000000));
        this.listView.setDividerHeight(0);
        this.listView.setFadingEdgeLength(0);
        this.listView.setVerticalScrollBarEnabled(false);
        this.listView.setSelector(R.drawable.transparent);
        hideFooterView();
        showLoadMore();
        // This layout handles its own load, pull and scroll gestures, which reach onLoadStarted
        // and onRefreshStarted.
        setOnLoadListener(this);
        setPullCallback(this);
        setOnScrollListener(this);
        setFooterText(getResources().getString(R.string.loading));

        // The empty view is added as a direct child of this layout rather than to the list, so it
        // stays fixed over the list area.
        emptyView = (FrameLayout) View.inflate(getContext(), R.layout.family_list_empty_view, null);
        emptyView.setVisibility(View.INVISIBLE);
        addView(emptyView);
        headerView = (FamilyDetailsHeaderView) View.inflate(getContext(),
                R.layout.family_details_header_view, null);
        // As a list header it scrolls with the list and stays in place when setAdapter swaps the
        // adapter.
        this.listView.addHeaderView(headerView);

        // selectTab(0) resets the loader to FAMILY_TOPIC, replacing the type set above, and
        // showType then binds the topic adapter.
        selectTab(0);
        showType(dataLoader.getType());

        EventBus.getInstance().register(EventType.FAMILY_DETAILS_TYPE_CHANGE, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.FAMILY_NEW_COMMENT_REPLY, this, EventHelper.getDefault());
    }

    public FamilyDetailsHeaderView getHeaderView() {
        return headerView;
    }

    public void loadFamilyDetails(long familyId) {
        headerView.loadFamilyDetails(familyId);
    }

    @Override
    public void refresh() {
        ListType type = dataLoader.getType();
        BaseListResult cachedResult = (BaseListResult) dataLoader.getCachedResult(type);
        if (cachedResult == null) {
            if (!isLoading()) {
                showType(type);
                finishRefresh();
            }
        } else {
            adapterFor(type).setListResult(cachedResult);
            showType(type);
            adapterFor(type).notifyDataSetChanged();
            showEmptyView(cachedResult, emptyHintFor(type));
        }
    }

    @Override
    public boolean isAllLoaded() {
        return allLoaded;
    }

    @Override
    public void onDataChanged(EventType eventType, Object data) {
        if (EventType.FAMILY_DETAILS_TYPE_CHANGE.equals(eventType)) {
            int id = (Integer) data;
            if (PermissionChecker.getInstance().getTopActivity() instanceof TabBarScrollListener) {
                ((TabBarScrollListener) PermissionChecker.getInstance().getTopActivity()).scrollTabBarUpdate(id);
            }
            selectTab(id);
            refresh();
        } else if (EventType.FAMILY_NEW_COMMENT_REPLY.equals(eventType)) {
            finishRefresh();
        }
    }

    @Override
    public void onLoadSucceeded(boolean isLoadingMore, boolean isLastPage, ListType type) {
        allLoaded = isLastPage;
        if (dataLoader.getCachedResult(type) != null) {
            adapterFor(type).setListResult((BaseListResult) dataLoader.getCachedResult(type));
            adapterFor(type).notifyDataSetChanged();
            showEmptyView((BaseListResult) dataLoader.getCachedResult(type), emptyHintFor(type));
        }
        // The tab titles get topic, star and member counts from the FamilyInfoResult cached under
        // the loader's cache key, but only when this layout's context is FamilyDetailsActivity
        // itself.
        FamilyInfoResult result = (FamilyInfoResult) CacheManager.getAppCache().get(dataLoader.getCacheKey());
        if (getContext() instanceof FamilyDetailsActivity) {
            if (result != null && result.getData() != null) {
                ((FamilyDetailsActivity) getContext()).updateTabItemTitle(
                        result.getData().getTopicCount(), result.getData().getStarCount(),
                        result.getData().getMemberCount());
            }
        }
        // Which control is reset depends on whether the finished request was a load-more or a
        // refresh.
        if (isLoadingMore) {
            setLoadMoreEnabled(true);
        } else {
            setRefreshing(true);
        }
    }

    @Override
    public void onLoadFailed(boolean isLoadingMore, ListType type) {
        if (isLoadingMore) {
            setLoadMoreEnabled(true);
        } else {
            setRefreshing(true);
            showEmptyView(new BaseListResult(), emptyHintFor(type));
        }
    }

    /**
     * Index 1 maps to stars and 2 to members. Every other value, 0 or out of range such as 5, maps
     * to topics. The header highlights the same index.
     */
    private void selectTab(int index) {
        headerView.selectTab(index);
        switch (index) {
            case 1:
                dataLoader.setType(ListType.FAMILY_STAR);
                break;
            case 2:
                dataLoader.setType(ListType.FAMILY_MEMBER);
                break;
            default:
                dataLoader.setType(ListType.FAMILY_TOPIC);
                break;
        }
    }

    /**
     * A null result means nothing has loaded yet, so the loading hint is shown; an empty list
     * shows the no-data hint with textResId. The overlay fills the space below the header and is
     * anchored to the bottom. For example, a 1200 px layout with a 400 px header gives an 800 px
     * overlay.
     */
    private void showEmptyView(BaseListResult result, int textResId) {
        if (result == null || result.getDataList().size() == 0) {
            int emptyHeight = getHeight() - headerView.getHeight();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                    emptyHeight);
            params.gravity = Gravity.BOTTOM;
            emptyView.setLayoutParams(params);
            emptyView.setVisibility(View.VISIBLE);

            if (result == null) {
                emptyView.findViewById(R.id.id_loading_hint_view).setVisibility(View.VISIBLE);
                emptyView.findViewById(R.id.no_data_hint_view).setVisibility(View.INVISIBLE);
            } else if (result.getDataList().size() == 0) {
                emptyView.findViewById(R.id.id_loading_hint_view).setVisibility(View.INVISIBLE);
                emptyView.findViewById(R.id.no_data_hint_view).setVisibility(View.VISIBLE);
                ((TextView) emptyView.findViewById(R.id.id_empty_data_toast)).setText(getResources()
                        .getString(textResId));
            }
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each type's adapter is built on first use and kept, so switching tabs keeps the data already
     * loaded for each list. Types other than star and member fall back to the topic adapter.
     */
    private BaseListAdapter adapterFor(ListType type) {
        switch (type) {
            case FAMILY_STAR:
                if (starAdapter == null) {
                    starAdapter = new FamilyStarAdapter(getContext(), listView);
                }
                return starAdapter;
            case FAMILY_MEMBER:
                if (memberAdapter == null) {
                    memberAdapter = new FamilyMemberAdapter(getContext(), listView,
                            dataLoader.familyId);
                }
                return memberAdapter;
            case FAMILY_TOPIC:
            default:
                if (topicAdapter == null) {
                    topicAdapter = new FamilyTopicAdapter(getContext(), listView);
                }
                return topicAdapter;
        }
    }

    private static int emptyHintFor(ListType type) {
        switch (type) {
            case FAMILY_STAR:
                return R.string.family_star_list_empty_hint;
            case FAMILY_MEMBER:
                return R.string.family_member_list_empty_hint;
            case FAMILY_TOPIC:
            default:
                return R.string.family_topic_list_empty_hint;
        }
    }

    private void showType(ListType type) {
        // Before any load, the adapter's own getListResult decides whether the loading or the
        // no-data hint appears.
        getListView().setAdapter(adapterFor(type));
        showEmptyView(adapterFor(type).getListResult(), emptyHintFor(type));
    }

    @Override
    public void onRefreshStarted(View view) {
        // A refresh always restarts from page 1 with 20 items, not the 10-item pages used by
        // load-more.
        dataLoader.loadPage(false, 1, 20);
    }

    @Override
    public void onLoadStarted(View view) {
        // For example, 20 items from a refresh give 20 / 10 = 2, and page++ then requests page 3.
        // 25 items give 2 plus 1 for the partial page, then page 4. With no data yet, page ends as
        // 2.
        int page = 1;
        // 按每页10条计算已加载的页数，再请求下一页
        if ((adapterFor(dataLoader.getType()).getListResult() != null)
                && (adapterFor(dataLoader.getType()).getListResult().getDataList() != null)) {
            int dateLenght = adapterFor(dataLoader.getType()).getListResult().getDataList().size();
            if (dateLenght % 10 == 0) {
                page = dateLenght / 10;
            } else {
                page = (dateLenght / 10) + 1;
            }
        }
        page++;
        dataLoader.loadPage(true, page, 10);
    }
}
