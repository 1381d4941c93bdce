/*
 * Holds the gift star ranking as Gson reads it: two lists of the same Data shape, one under data
 * for this week and one under last_week_data for last week. Each Data names one gift and carries
 * its own list of Rank entries, so a screen picks a week's list first and then a gift, then walks
 * that gift's ranks. All the nested types offer getters only.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.List;

/** The gift-star ranking: for each gift, the stars who received most of it, this week and last week. */
public class RankGiftStarResult extends BaseResult {
    /**
     * This week's gifts; null when the key is missing, and a gift with no ranked stars still has
     * an entry whose rank list may be empty or null.
     */
    @SerializedName("data")
    private List<Data> data;
    /**
     * Last week's gifts, same shape as data, so one view can show either list.
     */
    @SerializedName("last_week_data")
    private List<Data> lastWeekData;

    public List<Data> getData() {
        return data;
    }

    public List<Data> getLastWeekData() {
        return lastWeekData;
    }

    /** A gift, the number needed to rank, and its ranked stars. */
    public static class Data implements Serializable {
        @SerializedName("name")
        private String name;
        @SerializedName("gift_pic_url")
        private String giftPicUrl;
        /**
         * Read as an int and passed on unchanged; nothing here compares it with the counts of the
         * ranked stars.
         */
        @SerializedName("star_limit")
        private int starLimit;
        @SerializedName("rank_list")
        private List<Rank> rankList;

        public String getName() {
            return name;
        }

        public String getGiftPicUrl() {
            return giftPicUrl;
        }

        public int getStarLimit() {
            return starLimit;
        }

        public List<Rank> getRankList() {
            return rankList;
        }
    }

    /** A ranked star: id is the room id, user id the star's. */
    public static class Rank implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("user_id")
        private long userId;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("star_pic_url")
        private String starPicUrl;
        /**
         * Whether the star is broadcasting now, so a view can open the room id held in id.
         */
        @SerializedName("live")
        private boolean live;
        /**
         * How many of this gift the star has, as the server counted it; the rank order is the
         * order of the list, not a sort made here.
         */
        @SerializedName("count")
        private int count;
        @SerializedName("finance")
        private Finance finance;

        public long getId() {
            return id;
        }

        public long getUserId() {
            return userId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getStarPicUrl() {
            return starPicUrl;
        }

        public boolean isLive() {
            return live;
        }

        public int getCount() {
            return count;
        }

        public Finance getFinance() {
            return finance;
        }
    }
}
