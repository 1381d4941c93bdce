package com.quaberia.xiuchang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.quaberia.xiuchang.activity.SimpleCallback;
import com.quaberia.xiuchang.adapter.BaseListAdapter;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.model.BaseListResult;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;

/**
 * What the song lists share: a plain list under pull-to-refresh without load-more, whose pull
 * loads one path (path/key) and hands the result to the list's adapter.
 */
abstract class SongListLayout<T extends BaseListResult<?>> extends RefreshLoadLayout
        implements SimpleCallback, RefreshListener {
    protected final BaseListAdapter adapter;

    SongListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ListView lv = getListView();
        lv.setCacheColorHint(0);
        lv.setFadingEdgeLength(0);
        lv.setVerticalScrollBarEnabled(false);
        setLoadMoreEnabled(false);
        setPullCallback(this);

        adapter = createAdapter(context, lv);
        lv.setAdapter(adapter);
    }

    /** The list's adapter, made once while the view is built. */
    protected abstract BaseListAdapter createAdapter(Context context, ListView listView);

    /** Puts a loaded result into the adapter. */
    protected abstract void setResult(T result);

    /** Loads path/key; the list shows the result, or the failure hint. */
    protected final void load(Class<T> type, String path, Object key) {
        new RequestBuilder<T>(type, ApiConfig.getBaseUrl(), path)
                .add(key)
                .add("qd", AppEnvironment.RequestParams.getParams().get("f"))
                .execute(new ResultCallback<T>() {
                    @Override
                    public void onSuccess(T result) {
                        setResult(result);
                        adapter.notifyDataSetChanged();
                        setRefreshing(true);
                    }

                    @Override
                    public void onFailure(T result) {
                        setRefreshing(false);
                    }
                });
    }
}
