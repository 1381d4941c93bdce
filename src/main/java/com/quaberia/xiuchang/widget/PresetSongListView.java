package com.quaberia.xiuchang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.quaberia.xiuchang.activity.SimpleCallback;
import com.quaberia.xiuchang.adapter.SongListAdapter;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.model.PresetSongsResult;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.sdk.util.AppEnvironment;

/**
 * The songs a star offers to sing (song/list/{starId}). Each row's button posts
 * SONG_ORDER_REQUEST with the song's name. setSongListId must be called before the first load.
 */
public class PresetSongListView extends RefreshLoadLayout implements SimpleCallback, RefreshListener {
    private SongListAdapter adapter;
    private long songListId;

    public PresetSongListView(Context context) {
        super(context);
        initList();
    }

    public PresetSongListView(Context context, AttributeSet attrs) {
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

        adapter = new SongListAdapter(getContext(), lv);
        lv.setAdapter(adapter);
    }

    /**
     * The star whose songs are listed.
     */
    public final void setSongListId(long songListId) {
        this.songListId = songListId;
    }

    /**
     * Loads the list when it is still empty.
     */
    @Override
    public final void onCallback() {
        if (adapter.getCount() == 0) {
            startLoadDelayed();
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        new com.lorrovio.sdk.request.RequestBuilder<PresetSongsResult>(PresetSongsResult.class, ApiConfig.getBaseUrl(), "song/list")
                .add(songListId)
                .add("qd", AppEnvironment.RequestParams.getParams().get("f"))
                .execute(new ResultCallback<PresetSongsResult>() {
                    @Override
                    public void onSuccess(PresetSongsResult result) {
                        adapter.setListResult(result);
                        adapter.notifyDataSetChanged();
                        setRefreshing(true);
                    }

                    @Override
                    public void onFailure(PresetSongsResult result) {
                        setRefreshing(false);
                    }
                });
    }
}
