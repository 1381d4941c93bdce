/*
 * Holds one page of star rooms as Gson reads it, one Data per room, and the room lists and search
 * results use this same shape. Data has setters beside its getters, so a room entry can also be
 * built or changed in code. Some setter names do not match their getters: setRoomId writes the
 * value read by getId, and setStarId writes the value read by getXyStarId. Star is a nested object
 * that holds only the week star gifts.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A page of star rooms ({@code public/room_list}, {@code public/room_live_latest}, new rooms,
 * search results).
 */
public class RoomListResult extends BaseListResult<RoomListResult.Data> {
    /** A room: id is the room id, xy star id the star's user id; l is the star level. */
    public static class Data implements Serializable {
        /**
         * The room id; it is written by setRoomId and read by getId.
         */
        @SerializedName("id")
        private long id;
        /**
         * The star's user id; it is written by setStarId and read by getXyStarId.
         */
        @SerializedName("xy_star_id")
        private long xyStarId;
        @SerializedName("live")
        private boolean live;
        @SerializedName("visitor_count")
        private int visitorCount;
        @SerializedName("pic")
        private String picUrl;
        @SerializedName("cover")
        private String coverUrl;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("l")
        private int l;
        @SerializedName("followers")
        private int followers;
        /**
         * Set only from the JSON; there is no setter for it.
         */
        @SerializedName("found_time")
        private long foundTime;
        /**
         * Starts as an empty Star, so a Data made with new and filled through setters returns a
         * star that is not null, and its gift week array is null.
         */
        @SerializedName("star")
        private Star star = new Star();
        @SerializedName("finance")
        private Finance finance;

        public long getId() {
            return id;
        }

        /**
         * Writes id, the field that getId returns.
         */
        public void setRoomId(long id) {
            this.id = id;
        }

        public long getXyStarId() {
            return xyStarId;
        }

        /**
         * Writes xyStarId, the field that getXyStarId returns.
         */
        public void setStarId(long xyStarId) {
            this.xyStarId = xyStarId;
        }

        /**
         * Returns the live field; its name is paired with setIsLive, not with isLive.
         */
        public boolean getIsLive() {
            return live;
        }

        public void setIsLive(boolean live) {
            this.live = live;
        }

        public int getVisitorCount() {
            return visitorCount;
        }

        public void setVisitorCount(int visitorCount) {
            this.visitorCount = visitorCount;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public int getL() {
            return l;
        }

        public void setL(int l) {
            this.l = l;
        }

        public int getFollowers() {
            return followers;
        }

        public void setFollowers(int followers) {
            this.followers = followers;
        }

        public long getFoundTime() {
            return foundTime;
        }

        public Star getStar() {
            return star;
        }

        public Finance getFinance() {
            return finance;
        }

        /**
         * Lets code that builds an entry attach the star's finance, which otherwise comes only
         * from the JSON.
         */
        public void setFinance(Finance finance) {
            this.finance = finance;
        }
    }

    /** The star side of the record: the gifts that made the star a week star (null when not one). */
    public static class Star implements Serializable {
        /**
         * Stored exactly as the JSON array gives it; nothing here checks its length or its values.
         */
        @SerializedName("gift_week")
        private long[] giftWeek;

        public long[] getGiftWeek() {
            return giftWeek;
        }
    }
}
