/*
 * Splits a two-slot row view into left and right RoomItemHolders, found by id_image_left and
 * id_image_right. Adapters create it once per inflated row, store it as the row's tag and reuse it
 * when the row is recycled.
 */
package com.quaberia.xiuchang.adapter;

import android.view.View;

import com.quaberia.xiuchang.R;

public final class RoomPairHolder {
    private RoomItemHolder left;
    private RoomItemHolder right;

    public RoomPairHolder(final View root) {
        this.left = new RoomItemHolder(root.findViewById(com.quaberia.xiuchang.R.id.id_image_left));
        this.right = new RoomItemHolder(root.findViewById(com.quaberia.xiuchang.R.id.id_image_right));
    }

    public final RoomItemHolder getLeft() {
        return this.left;
    }

    public final RoomItemHolder getRight() {
        return this.right;
    }
}
