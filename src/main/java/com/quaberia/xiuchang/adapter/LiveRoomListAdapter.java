/*
 * Shows a flat room list two to a row in a ListView. getCount folds the inherited roomListResult
 * data list into rows. getView binds list items position*2 and position*2+1 into the left and
 * right halves of one recycled row through the inherited bindRoomItem.
 */
package com.quaberia.xiuchang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.model.RoomListResult;

import java.util.List;

public final class LiveRoomListAdapter extends StarRoomListAdapter {
    public LiveRoomListAdapter(final Context context, final ListView listView) {
        super(context, listView);
    }

    @Override
    public final int getCount() {
        if (this.roomListResult != null) {
            int count = this.roomListResult.getDataList().size();
            // Halving rounded up: the shift halves the size and the low bit adds a row for an odd
            // leftover, so 5 rooms give 2 + 1 = 3 rows and 4 rooms give 2.
            count = (count >> 1) + (count & 0x01);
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
            convertView1 = View.inflate(this.context, R.layout.layout_live_room_list_item, null);
            convertView1.setTag(new RoomPairHolder(convertView1));
        } else
            convertView1 = convertView;

        int padding = this.context.getResources().getDimensionPixelSize(R.dimen.small_margin);
        // Only the first row gets top padding, so rows are separated by a single small_margin.
        // Padding is set on every bind because a recycled view may have been the first row.
        convertView1.setPadding(padding, 0 == position ? padding : 0, padding, padding);

        final List<RoomListResult.Data> roomList = this.roomListResult.getDataList();
        final RoomListResult.Data left  = roomList.get(position * 2);
        RoomListResult.Data right = (roomList.size() > position * 2 + 1) ? roomList.get(position * 2 + 1) : null;

        RoomPairHolder viewHolder = (RoomPairHolder) convertView1.getTag();
        bindRoomItem(viewHolder.getLeft(), left, position);

        if (null != right) {
            viewHolder.getRight().getRoot().setVisibility(View.VISIBLE);
            bindRoomItem(viewHolder.getRight(), right, position);
        } else {
            // The last row of an odd-sized list has no right room. INVISIBLE rather than GONE
            // keeps the slot's space in the layout and hides whatever the reused holder showed
            // before.
            viewHolder.getRight().getRoot().setVisibility(View.INVISIBLE);
        }

        return convertView1;
    }
}
