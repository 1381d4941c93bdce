package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Reply of {@code user/gift_rec} (gifts received) and {@code user/cost_log} (gifts sent). */
public class ReceiveSendGiftRecordResult extends BaseListResult<ReceiveSendGiftRecordResult.Data> {
    /** A gift record and when it happened (ms). */
    public static class Data implements Serializable {
        @SerializedName("timestamp")
        private long timeStamp;
        @SerializedName("session")
        private Session session;

        public long getTimeStamp() {
            return timeStamp;
        }

        public Session getSession() {
            return session;
        }
    }

    /** The other side of the record and the gift. */
    public static class Session implements Serializable {
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("data")
        private GiftData giftData;

        public String getNickName() {
            return nickName;
        }

        public GiftData getGiftData() {
            return giftData;
        }
    }

    /** The gift, how many, its price in coins and the star it went to. */
    public static class GiftData implements Serializable {
        @SerializedName("count")
        private int count;
        @SerializedName("gift_name")
        private String giftName;
        @SerializedName("coin_price")
        private long coinPrice;
        @SerializedName("star_name")
        private String starName;

        public int getCount() {
            return count;
        }

        public String getGiftName() {
            return giftName;
        }

        public long getCoinPrice() {
            return coinPrice;
        }

        public String getStarName() {
            return starName;
        }
    }
}
