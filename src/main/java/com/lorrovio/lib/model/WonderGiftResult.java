/*
 * Describes one day's wonder gift race for both the yesterday and the today request, so the same
 * fields serve both. state and thisRoomGiftCount sit on the reply itself beside data, while Data
 * reuses GiftListResult.Gift for the gift and HistoryWonderGiftResult's WonderStar and WonderFan
 * for the winners, so the JSON names in those classes govern parsing here too. setStar is the only
 * setter, letting a caller swap the winning star into a reply it already holds.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * The wonder gift of a day ({@code show/yesterday_special_gift}, {@code
 * show/today_special_gift/{roomId}}): the gift, the race for it, and yesterday's winners.
 */
public class WonderGiftResult extends BaseResult {
    @SerializedName("state")
    private int state;
    @SerializedName("this_room_gift_count")
    private long thisRoomGiftCount;
    @SerializedName("data")
    private Data data;

    public int getState() {
        return state;
    }

    public long getThisRoomGiftCount() {
        return thisRoomGiftCount;
    }

    public Data getData() {
        return data;
    }

    /**
     * The race: its time window (ms since midnight), the gift, the leading stars, and the winning
     * star and fan.
     */
    public static class Data implements Serializable {
        /**
         * Both bounds count milliseconds from midnight, not epoch times: a race from 20:00 to
         * 22:00 reads startTime 72,000,000 and endTime 79,200,000, so comparing with the clock
         * first needs the current time since midnight.
         */
        @SerializedName("start_time")
        private long startTime;
        @SerializedName("end_time")
        private long endTime;
        @SerializedName("gift")
        private GiftListResult.Gift gift;
        /**
         * Null when the key is absent; Gson keeps the entries in the order of the JSON list.
         */
        @SerializedName("top_list")
        private List<Top> topList;
        @SerializedName("star")
        private HistoryWonderGiftResult.WonderStar star;
        @SerializedName("fan")
        private HistoryWonderGiftResult.WonderFan fan;

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public GiftListResult.Gift getGift() {
            return gift;
        }

        public List<Top> getTopList() {
            return topList;
        }

        public HistoryWonderGiftResult.WonderStar getStar() {
            return star;
        }

        public void setStar(HistoryWonderGiftResult.WonderStar star) {
            this.star = star;
        }

        public HistoryWonderGiftResult.WonderFan getFan() {
            return fan;
        }

        /** A star in the race and the number of the gift received. */
        public static class Top implements Serializable {
            @SerializedName("id")
            private long id;
            @SerializedName("nick_name")
            private String nickName;
            @SerializedName("count")
            private int count;
            @SerializedName("finance")
            private Finance finance;

            public long getId() {
                return id;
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
}
