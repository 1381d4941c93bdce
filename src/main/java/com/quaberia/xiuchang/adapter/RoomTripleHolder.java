/*
 * Splits a three-slot row view into left, center and right RoomItemHolders by id. It is built once
 * when a row is inflated and kept as the row's tag, so LiveThreeRoomsAdapter can rebind all three
 * slots on reuse. The fields are set only here.
 */
package com.quaberia.xiuchang.adapter;

import android.view.View;

import com.quaberia.xiuchang.R;

public final class RoomTripleHolder {
    private RoomItemHolder left;
    private RoomItemHolder center;
    private RoomItemHolder right;

    public RoomTripleHolder(final View root) {
        this.left   = new RoomItemHolder(root.findViewById(R.id.id_image_left));
        this.center = new RoomItemHolder(root.findViewById(R.id.id_image_center));
        this.right  = new RoomItemHolder(root.findViewById(R.id.id_image_right));
    }

    public final RoomItemHolder getLeft() {
        return this.left;
    }

    public final RoomItemHolder getCenter() {
        return this.center;
    }

    public final RoomItemHolder getRight() {
        return this.right;
    }
}
