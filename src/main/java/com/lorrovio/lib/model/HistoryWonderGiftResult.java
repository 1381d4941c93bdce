/*
 * Gson fills these classes from the history reply, one Data per past day, each nesting that day's
 * gift, its top star and its top fan. The star keeps setters for its picture URL, name, live
 * state, follower and visitor counts and finance, so these can be replaced after parsing. The fan
 * has no setters and stays as parsed. Java serialization of a Data also needs GiftListResult.Gift
 * and Finance to be Serializable whenever those fields are set.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Reply of {@code show/history_special_gift}: the wonder gifts of past days and who won them. */
public class HistoryWonderGiftResult extends BaseListResult<HistoryWonderGiftResult.Data> {
    /** A day (id yyyyMMdd), its gift, the winning star and the winning fan. */
    public static class Data implements Serializable {
        @SerializedName("id")
        private String id;
        /**
         * The gift reuses the gift-list model, so gift fields parse the same way here as in the
         * gift list.
         */
        @SerializedName("gift")
        private GiftListResult.Gift gift;
        /**
         * Star and fan stay null when the reply leaves them out, for example a day with no winner,
         * so check them before use.
         */
        @SerializedName("star")
        private WonderStar star;
        @SerializedName("fan")
        private WonderFan fan;

        public String getId() {
            return id;
        }

        public GiftListResult.Gift getGift() {
            return gift;
        }

        public WonderStar getStar() {
            return star;
        }

        public WonderFan getFan() {
            return fan;
        }
    }

    /** The star who received most of the gift: count received, official bonus, and the room as last seen. */
    public static class WonderStar implements Serializable {
        @SerializedName("id")
        private long id;
        /**
         * "pic" and "pic_url" are two separate keys that are both kept; only picUrl can be
         * overwritten later.
         */
        @SerializedName("pic")
        private String pic;
        @SerializedName("pic_url")
        private String picUrl;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("count")
        private int count;
        /**
         * The bonus is a long while count is an int.
         */
        @SerializedName("bonus")
        private long bonus;
        /**
         * When these keys are missing, Gson leaves live false and followers and visiterCount at
         * zero.
         */
        @SerializedName("live")
        private boolean live;
        @SerializedName("followers")
        private int followers;
        /**
         * The annotation must keep the server's spelling "visiter_count"; renaming the Java field
         * alone does not affect parsing.
         */
        @SerializedName("visiter_count")
        private int visiterCount;
        @SerializedName("finance")
        private Finance finance;

        public long getId() {
            return id;
        }

        public String getPic() {
            return pic;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public int getCount() {
            return count;
        }

        public long getBonus() {
            return bonus;
        }

        public boolean isLive() {
            return live;
        }

        public void setLive(boolean live) {
            this.live = live;
        }

        public int getFollowers() {
            return followers;
        }

        public void setFollowers(int followers) {
            this.followers = followers;
        }

        public int getVisiterCount() {
            return visiterCount;
        }

        public void setVisiterCount(int visiterCount) {
            this.visiterCount = visiterCount;
        }

        public Finance getFinance() {
            return finance;
        }

        public void setFinance(Finance finance) {
            this.finance = finance;
        }
    }

    /** The fan who sent most of the gift. */
    public static class WonderFan implements Serializable {
        /**
         * Every field of the fan is read-only once Gson has filled it; a missing finance stays
         * null here.
         */
        @SerializedName("id")
        private long id;
        @SerializedName("pic")
        private String pic;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("count")
        private int count;
        @SerializedName("finance")
        private Finance finance;

        public long getId() {
            return id;
        }

        public String getPic() {
            return pic;
        }

        public String getNickName() {
            return nickName;
        }

        public int getCount() {
            return count;
        }

        public Finance getFinance() {
            return finance;
        }
    }
}
