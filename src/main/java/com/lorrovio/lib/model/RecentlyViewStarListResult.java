/*
 * Keeps the recently viewed stars as a plain Serializable object; it is not a server reply and has
 * no JSON key names. The users list starts as an empty ArrayList, so getUsers returns a list that
 * is not null until setUsers is given null. getUsers hands out the list it holds and setUsers
 * stores the reference it gets, so changes made through either one change this object. Nothing
 * here sorts, trims or removes duplicates; the list keeps the order its callers give it.
 */
package com.lorrovio.lib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The stars whose rooms the user opened lately, newest first (kept on the device as
 * "RecentlyViewStarList").
 */
public class RecentlyViewStarListResult implements Serializable {
    /**
     * Starts empty rather than null, so a new object can be added to at once.
     */
    private List<User> users = new ArrayList<User>();

    public List<User> getUsers() {
        return users;
    }

    /**
     * Replaces the whole list; the list passed in is stored as it is.
     */
    public void setUsers(List<User> users) {
        this.users = users;
    }

    /** A star seen lately and the star's room. */
    public static class User implements Serializable {
        /**
         * The star's user id, kept apart from roomId; both are needed, since the room is opened by
         * room id.
         */
        private long starId;
        private long roomId;
        private String nickName;
        private String picUrl;
        private String coverUrl;
        /**
         * The getter is named getIsLive, not isLive, to match the same field in the room list.
         */
        private boolean isLive;
        private int level;
        private int visitorCount;
        private int followers;

        public long getStarId() {
            return starId;
        }

        public void setStarId(long starId) {
            this.starId = starId;
        }

        public long getRoomId() {
            return roomId;
        }

        public void setRoomId(long roomId) {
            this.roomId = roomId;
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

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public boolean getIsLive() {
            return isLive;
        }

        public void setIsLive(boolean isLive) {
            this.isLive = isLive;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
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

        public void setFollowers(int followers) {
            this.followers = followers;
        }
    }
}
