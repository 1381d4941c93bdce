/*
 * Shows the inherited room list three to a row. getCount is the ceiling of size / 3. getView maps
 * a row position to list indices position*3 through position*3+2 and binds each present room into
 * the left, center or right slot of a recycled RoomTripleHolder with the inherited bindRoomItem.
 * Slots past the end of the list in the final row are hidden.
 */
package com.quaberia.xiuchang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.model.RoomListResult;

import java.util.List;

public final class LiveThreeRoomsAdapter extends StarRoomListAdapter {
    public LiveThreeRoomsAdapter(final Context context, final ListView listView) {
        super(context, listView);
    }

    @Override
    public final int getCount() {
        if (this.roomListResult != null) {
            int size = this.roomListResult.getDataList().size();
            int count = size / 3;
            // Ceiling division: 7 rooms give 7 / 3 = 2 full rows plus one partial row, so 3 rows;
            // 6 rooms give exactly 2.
            if (0 != (size % 3))
                ++count;

            return count;
        }

        return 0;
    }

    @Override
    public final View getView(final int position,
                              final View convertView,
                              final ViewGroup group) {
        View convertView1 = null;
        if (convertView == null) {
            convertView1 = View.inflate(this.context, R.layout.layout_live_three_rooms_list_item, null);
            convertView1.setTag(new RoomTripleHolder(convertView1));
        } else
            convertView1 = convertView;

        int padding = this.context.getResources().getDimensionPixelSize(R.dimen.small_margin);
        // Top padding only on the first row. It is reapplied on each bind because recycled views
        // move between positions.
        convertView1.setPadding(padding, 0 == position ? padding : 0, padding, padding);

        final List<RoomListResult.Data> roomList = this.roomListResult.getDataList();
        // The left room always exists because getCount counts only rows that start inside the
        // list. With 7 rooms, row 2 reads index 6 here, and indices 7 and 8 fall past the end, so
        // center and right come back null.
        final RoomListResult.Data left  = roomList.get(position * 3);
        RoomListResult.Data center = (roomList.size() > position * 3 + 1) ? roomList.get(position * 3 + 1) : null;
        RoomListResult.Data right = (roomList.size() > position * 3 + 2) ? roomList.get(position * 3 + 2) : null;

        RoomTripleHolder viewHolder = (RoomTripleHolder) convertView1.getTag();
        bindRoomItem(viewHolder.getLeft(), left, position);

        if (null != center) {
            viewHolder.getCenter().getRoot().setVisibility(View.VISIBLE);
            bindRoomItem(viewHolder.getCenter(), center, position);
        } else {
            // Hiding an empty slot also clears what a reused row last showed there. With 7 rooms,
            // the last row hides both center and right.
            viewHolder.getCenter().getRoot().setVisibility(View.INVISIBLE);
        }

        if (null != right) {
            viewHolder.getRight().getRoot().setVisibility(View.VISIBLE);
            bindRoomItem(viewHolder.getRight(), right, position);
        } else {
            viewHolder.getRight().getRoot().setVisibility(View.INVISIBLE);
        }

        return convertView1;
    }
}
