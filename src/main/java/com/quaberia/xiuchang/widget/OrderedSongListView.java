package com.quaberia.xiuchang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.quaberia.xiuchang.activity.SimpleCallback;
import com.quaberia.xiuchang.adapter.OrderedSongsAdapter;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.model.OrderedSongsResult;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.sdk.util.AppEnvironment;

/**
 * The songs viewers ordered in one live show (song/ordered/{liveIdKey}), each with its state:
 * agreed, refused or waiting. It reloads each time its page is shown, and on a pull.
 */
public class OrderedSongListView extends RefreshLoadLayout implements SimpleCallback, RefreshListener {
    private OrderedSongsAdapter adapter;
    private String requestKey;

    public OrderedSongListView(Context context) {
        super(context);
        initList();
    }

    public OrderedSongListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initList();
    }

    private void initList() {
        ListView lv = getListView();
        lv.setCacheColorHint(0);
        lv.setFadingEdgeLength(0);
        lv.setVerticalScrollBarEnabled(false);
        setLoadMoreEnabled(false);
        setPullCallback(this);

        adapter = new OrderedSongsAdapter(getContext(), lv);
        lv.setAdapter(adapter);
    }

    /**
     * The live show whose orders are listed (the room's live id key).
     */
    public final void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    /**
     * Orders change while the show runs, so every call loads the list again.
     */
    @Override
    public final void onCallback() {
        startLoadDelayed();
    }

    @Override
    public void onRefreshStarted(View view) {
        new com.lorrovio.sdk.request.RequestBuilder<OrderedSongsResult>(OrderedSongsResult.class, ApiConfig.getBaseUrl(), "song/ordered")
                .add(requestKey)
                .add("qd", AppEnvironment.RequestParams.getParams().get("f"))
                .execute(new ResultCallback<OrderedSongsResult>() {
                    @Override
                    public void onSuccess(OrderedSongsResult result) {
                        adapter.setResult(result);
                        adapter.notifyDataSetChanged();
                        setRefreshing(true);
                    }

                    @Override
                    public void onFailure(OrderedSongsResult result) {
                        setRefreshing(false);
                    }
                });
    }
}
