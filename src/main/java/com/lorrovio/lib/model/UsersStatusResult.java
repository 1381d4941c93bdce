package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Reply of {@code public/room_by_ids}: whether the given rooms are on air, with their counts. */
public class UsersStatusResult extends BaseListResult<UsersStatusResult.Data> {
    /** A room's state, by its star. */
    public static class Data implements Serializable {
        @SerializedName("star_id")
        private long mStarId;
        @SerializedName("visitor_count")
        private int mVisitorCount;
        @SerializedName("followers")
        private int mFollowers;
        @SerializedName("live")
        private boolean mIsLive;

        public long getmStarId() {
            return mStarId;
        }

        public int getmVisitorCount() {
            return mVisitorCount;
        }

        public int getmFollowers() {
            return mFollowers;
        }

        public boolean ismIsLive() {
            return mIsLive;
        }
    }
}
