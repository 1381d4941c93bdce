/*
 * Lists preset song names with a 1-based index, reading them from the inherited listResult, which
 * getView casts to PresetSongsResult. Tapping a row's query_song view posts SONG_ORDER_REQUEST
 * with that song's name on the event bus.
 */
package com.quaberia.xiuchang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.model.PresetSongsResult;

public final class SongListAdapter extends com.quaberia.xiuchang.adapter.BaseListAdapter {
    private Context context;

    public SongListAdapter(final Context context, final ListView listView) {
        super(listView);
        this.context = context;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup group) {
        View convertView1 = convertView != null
            ? convertView
            : View.inflate(this.context, R.layout.layout_star_provide_song_list_item, null);

        ((TextView)convertView1.findViewById(R.id.song_index)).setText(String.valueOf(position + 1));
        // listResult must hold a PresetSongsResult here, or the cast throws ClassCastException.
        final String songName = ((PresetSongsResult) this.listResult).getDataList().get(position);
        ((TextView)convertView1.findViewById(R.id.song_name)).setText(songName);
        // A new listener is set on every bind, so a recycled row posts its current song name and
        // not the one it was first created for.
        convertView1.findViewById(R.id.query_song).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getInstance().post(EventType.SONG_ORDER_REQUEST, songName);
            }
        });

        return convertView1;
    }
}
