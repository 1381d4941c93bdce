/*
 * Holds the followed-star list as Gson parses it. Data carries a list of StarInfo pairs, each
 * linking a star's User record to the star's Room, and a separate room list. sort() reorders only
 * the StarInfo list, in place. Both lists and User.star start with initial values, so they are
 * non-null when the JSON omits them. An explicit null in the JSON still overwrites them.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Reply of {@code user/following_list/{token}}: the stars the user follows (cached as "FavStarList"). */
public class FavStarListResult extends BaseResult {
    /**
     * Null when the reply has no data object. setData swaps in another Data wholesale.
     */
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /** The followed stars with their rooms. */
    public static class Data implements Serializable {
        /**
         * Starts empty so sort() and callers get a list when the JSON omits the key; Gson replaces
         * it when the key is present.
         */
        @SerializedName("star_info_list")
        private List<StarInfo> starInfoList = new ArrayList<StarInfo>();
        /**
         * Not read by sort(), which looks only at each StarInfo's own room.
         */
        @SerializedName("room_list")
        private List<Room> roomList = new ArrayList<Room>();

        public List<StarInfo> getStarInfoList() {
            return starInfoList;
        }

        public List<Room> getRoomList() {
            return roomList;
        }

        /** Puts the rooms on air first, keeping the order within each group. */
        public void sort() {
            // Sorts starInfoList in place. Collections.sort is stable, so elements the comparator
            // calls equal keep the reply's order.
            Collections.sort(starInfoList, new Comparator<StarInfo>() {
                @Override
                public int compare(StarInfo left, StarInfo right) {
                    // A StarInfo with no room counts as off air instead of throwing a
                    // NullPointerException.
                    boolean leftLive = left.getRoom() != null && left.getRoom().isLive();
                    boolean rightLive = right.getRoom() != null && right.getRoom().isLive();
                    // Example: for live A, off B, live C, comparing A with C gives 0 and comparing
                    // a live entry with B gives -1 or 1. The result is A, C, B, with A still ahead
                    // of C.
                    return leftLive == rightLive ? 0 : (leftLive ? -1 : 1);
                }
            });
        }
    }

    /** A followed star and the star's room. */
    public static class StarInfo implements Serializable {
        @SerializedName("user")
        private User user;
        @SerializedName("room")
        private Room room;

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public Room getRoom() {
            return room;
        }

        public void setRoom(Room room) {
            this.room = room;
        }
    }

    /** The star as a user. */
    public static class User implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("pic")
        private String picUrl;
        @SerializedName("finance")
        private Finance finance;
        /**
         * Starts as an empty Star, so getStar is non-null when the JSON omits star; giftWeek then
         * stays null.
         */
        @SerializedName("star")
        private Star star = new Star();

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public Finance getFinance() {
            return finance;
        }

        public Star getStar() {
            return star;
        }
    }

    /** The star's room. */
    public static class Room implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("xy_star_id")
        private long xyStarId;
        @SerializedName("live")
        private boolean live;
        @SerializedName("pic")
        private String picUrl;
        @SerializedName("visitor_count")
        private int visitorCount;
        @SerializedName("followers")
        private int followers;
        @SerializedName("found_time")
        private long foundTime;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getXyStarId() {
            return xyStarId;
        }

        public void setXyStarId(long xyStarId) {
            this.xyStarId = xyStarId;
        }

        public boolean isLive() {
            return live;
        }

        /**
         * Changes the flag that sort() reads, so calling sort() again afterwards regroups the
         * list.
         */
        public void setIsLive(boolean live) {
            this.live = live;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public int getVisitorCount() {
            return visitorCount;
        }

        public void setVisitorCount(int visitorCount) {
            this.visitorCount = visitorCount;
        }

        public int getFollowers() {
            return followers;
        }

        public long getFoundTime() {
            return foundTime;
        }
    }

    /** The star side of the record: the gifts that made the star a week star (null when not one). */
    public static class Star implements Serializable {
        /**
         * Null when absent. getGiftWeek returns this same array, so writes to it alter this
         * record.
         */
        @SerializedName("gift_week")
        private long[] giftWeek;

        public long[] getGiftWeek() {
            return giftWeek;
        }
    }
}
