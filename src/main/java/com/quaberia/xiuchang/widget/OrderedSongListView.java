package com.quaberia.xiuchang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.quaberia.xiuchang.adapter.BaseListAdapter;
import com.quaberia.xiuchang.adapter.OrderedSongsAdapter;
import com.lorrovio.lib.model.OrderedSongsResult;

/**
 * The songs viewers ordered in one live show (song/ordered/{liveIdKey}), each with its state:
 * agreed, refused or waiting. It reloads each time its page is shown, and on a pull.
 */
public class OrderedSongListView extends SongListLayout<OrderedSongsResult> {
    private String requestKey;

    public OrderedSongListView(Context context) {
        this(context, null);
    }

    public OrderedSongListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected BaseListAdapter createAdapter(Context context, ListView listView) {
        return new OrderedSongsAdapter(context, listView);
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
        load(OrderedSongsResult.class, "song/ordered", requestKey);
    }

    @Override
    protected void setResult(OrderedSongsResult result) {
        ((OrderedSongsAdapter) adapter).setResult(result);
    }
}
