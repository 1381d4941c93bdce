/*
 * Shows the official topics of one label as a list that is pulled to refresh and grows a page at a
 * time. A refresh asks for page 1 and replaces the shown topics. A load-more asks for the page
 * after the one the adapter's result holds and merges the new page onto it, so that result carries
 * both the rows and the paging position. A failed request leaves the rows as they are. A tap on a
 * row opens OfficialCommentsActivity for that topic.
 */
package com.quaberia.xiuchang.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaberia.xiuchang.activity.OfficialCommentsActivity;
import com.quaberia.xiuchang.activity.SimpleCallback;
import com.quaberia.xiuchang.adapter.OfficialTopicAdapter;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.ResultMerger;
import com.lorrovio.lib.model.OfficialTopicListResult;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.LoadScrollListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.OnLoadListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.sdk.request.RequestBuilder;

/**
 * 官方话题列表. The topics of one category (its label is the request key; "" lists every
 * category), pulled to refresh and loaded a page at a time. Tapping a topic opens its comments.
 */
public class OfficialTopicListView extends RefreshLoadLayout implements SimpleCallback, RefreshListener,
        OnLoadListener, LoadScrollListener, AdapterView.OnItemClickListener {

    /**
     * Sent as "size" with every request and stamped on every result, so each page asks for the
     * same count.
     */
    private static final int PAGE_SIZE = 20;

    private OfficialTopicAdapter mAdapter;
    /**
     * Sent as "label" with each request; it is never null, because setRequestKey turns null into
     * "".
     */
    private String mRequestKey = "";
    /**
     * Taken from the last page that loaded and reported through isAllLoaded; a failed request
     * leaves it unchanged.
     */
    private boolean mAllLoaded;

    public OfficialTopicListView(Context context) {
        super(context);
        initView();
    }

    public OfficialTopicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        ListView listView = getListView();
        // A cache colour hint of 0 is transparent, so the list's background shows through while it
        // scrolls.
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        mAdapter = new OfficialTopicAdapter(listView);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        setPullCallback(this);
        setOnLoadListener(this);
        setOnScrollListener(this);
    }

    /**
     * The category label whose topics this list shows; "" for all of them.
     */
    public final void setRequestKey(String requestKey) {
        mRequestKey = requestKey == null ? "" : requestKey;
    }

    /**
     * The list was shown: it loads when it has nothing yet.
     */
    @Override
    public final void onCallback() {
        // finishRefreshDelayed runs only when the adapter has no rows and nothing is loading, so
        // showing the list again keeps rows it already has.
        if (mAdapter.getCount() == 0 && !isLoading()) {
            finishRefreshDelayed();
        }
    }

    @Override
    public final boolean isAllLoaded() {
        return mAllLoaded;
    }

    @Override
    public void onRefreshStarted(View view) {
        requestTopics(1, true);
    }

    @Override
    public void onLoadStarted(View view) {
        OfficialTopicListResult current = mAdapter.getResult();
        // The next page follows the adapter's page: with page 2 shown it asks for page 3, and with
        // no result yet it asks for page 1.
        requestTopics(current == null ? 1 : current.getPage() + 1, false);
    }

    private void requestTopics(final int page, final boolean refresh) {
        new RequestBuilder<OfficialTopicListResult>(OfficialTopicListResult.class, ApiConfig.getBaseUrl(),
                "topic/official_list").add("label", mRequestKey).add("page", page).add("size", PAGE_SIZE)
                .execute(new ResultCallback<OfficialTopicListResult>() {
                    @Override
                    public void onSuccess(OfficialTopicListResult result) {
                        // The new result gets the requested page and size before isAllDataLoaded
                        // is read from it.
                        result.setPage(page);
                        result.setSize(PAGE_SIZE);
                        mAllLoaded = result.isAllDataLoaded();
                        // A refresh replaces the list; a further page is appended to it.
                        OfficialTopicListResult merged = ResultMerger.merge(
                                refresh ? null : mAdapter.getResult(), result);
                        // The merged result keeps the requested page, so the next load-more goes
                        // on from it: after a refresh shows page 1, the next load asks for page 2.
                        merged.setPage(page);
                        merged.setSize(PAGE_SIZE);
                        mAdapter.setResult(merged);
                        mAdapter.notifyDataSetChanged();
                        if (refresh) {
                            setRefreshing(true);
                        } else {
                            setLoadMoreEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(OfficialTopicListResult result) {
                        if (refresh) {
                            setRefreshing(false);
                        } else {
                            // A failed further page turns load-more off.
                            setLoadMoreEnabled(false);
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OfficialTopicListResult result = mAdapter.getResult();
        // The tap is ignored when nothing is loaded yet or when the position is outside the
        // result's data list.
        if (result == null || position < 0 || position >= result.getDataList().size()) {
            return;
        }
        OfficialTopicListResult.Data data = result.getDataList().get(position);
        Intent intent = new Intent(getContext(), OfficialCommentsActivity.class);
        intent.putExtra("topic_id", data.getId());
        intent.putExtra("topic_title", data.getTitle());
        getContext().startActivity(intent);
    }
}
