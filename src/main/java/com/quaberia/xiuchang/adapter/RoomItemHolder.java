/*
 * Caches the child views of one room tile, each looked up once by id from the tile's root.
 * Adapters can then rebind recycled tiles without repeating findViewById. RoomPairHolder and
 * RoomTripleHolder build one of these per slot, and adapters reach the views through the getters.
 * Every field is set only in the constructor.
 */
package com.quaberia.xiuchang.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;

public final class RoomItemHolder {
    private View root;
    private ImageView image;
    private TextView starName;
    private ImageView playingIcon;
    private TextView userCount;
    private ImageView focusIcon;
    private TextView fansCount;
    private ImageView wonderStarIcon;
    private ImageView weekStarIcon;
    private ImageView newStarIcon;//新人标识

    /**
     * root must be a tile containing these ids. findViewById returns null for an id absent from
     * the layout, so that field stays null and any later call on it throws.
     */
    public RoomItemHolder(final View root) {
        this.root = root;
        this.image = (ImageView) root.findViewById(R.id.id_image);
        this.starName = (TextView) root.findViewById(R.id.id_star_name);
        this.playingIcon = (ImageView) root.findViewById(R.id.id_playing);
        this.userCount = (TextView) root.findViewById(R.id.id_user_count);
        this.focusIcon = (ImageView) root.findViewById(R.id.is_focus);
        this.fansCount = (TextView) root.findViewById(R.id.fans_count);
        this.weekStarIcon = (ImageView) root.findViewById(R.id.id_week_start);
        this.newStarIcon = (ImageView) root.findViewById(R.id.id_new_star);
        this.wonderStarIcon = (ImageView) root.findViewById(R.id.id_wonder_star);
    }

    public final View getRoot() {
        return this.root;
    }

    public final ImageView getImage() {
        return this.image;
    }

    public final TextView getStarName() {
        return this.starName;
    }

    public final ImageView getPlayingIcon() {
        return this.playingIcon;
    }

    public final TextView getUserCount() {
        return this.userCount;
    }

    public final ImageView getFocusIcon() {
        return this.focusIcon;
    }

    public final TextView getFansCount() {
        return this.fansCount;
    }

    public final ImageView getWeekStarIcon() {
        return this.weekStarIcon;
    }
    public final ImageView getNewStarIcon() {
        return this.newStarIcon;
    }
    public final ImageView getWonderStarIcon() {
        return this.wonderStarIcon;
    }
}
