package com.quaberia.xiuchang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.quaberia.xiuchang.adapter.BaseListAdapter;
import com.quaberia.xiuchang.adapter.SongListAdapter;
import com.lorrovio.lib.model.PresetSongsResult;

/**
 * The songs a star offers to sing (song/list/{starId}). Each row's button posts
 * SONG_ORDER_REQUEST with the song's name. setSongListId must be called before the first load.
 */
public class PresetSongListView extends SongListLayout<PresetSongsResult> {
    private long songListId;

    public PresetSongListView(Context context) {
        this(context, null);
    }

    public PresetSongListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected BaseListAdapter createAdapter(Context context, ListView listView) {
        return new SongListAdapter(context, listView);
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
        load(PresetSongsResult.class, "song/list", songListId);
    }

    @Override
    protected void setResult(PresetSongsResult result) {
        adapter.setListResult(result);
    }
}
