/*
 * Maps the room-star reply into a small tree: Data holds the star as a User and the room as a
 * Room, and the User in turn holds a Star with the star's own room id and weekly gifts. A caller
 * walks getData().getUser() for the profile and getData().getRoom() for what the room shows, such
 * as its song price and greeting. User, Star and Room are nested classes of the reply itself,
 * declared beside Data rather than inside it. Every class here only reads fields Gson filled, so
 * missing keys come back as null or 0.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.lib.CacheStore.Protocol.VipLevel;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;

/** Reply of {@code public/room_star/{roomId}}: the star of a live room and the room itself. */
public class StarInfoResult extends BaseResult {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** The star and the room. */
    public static class Data implements Serializable {
        @SerializedName("user")
        private User user;
        @SerializedName("room")
        private Room room;

        public User getUser() {
            return user;
        }

        public Room getRoom() {
            return room;
        }
    }

    /** The star as a user. */
    public static class User implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("vip")
        private int vip;
        @SerializedName("pic")
        private String picUrl;
        @SerializedName("finance")
        private Finance finance;
        /**
         * Null when the JSON has no "star" key, so check it before reading getRoomId or
         * getGiftWeek.
         */
        @SerializedName("star")
        private Star star;

        public long getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }

        public VipLevel getVipType() {
            return VipLevel.fromValue(vip);
        }

        public String getPicUrl() {
            return picUrl;
        }

        public Finance getFinance() {
            return finance;
        }

        public Star getStar() {
            return star;
        }
    }

    /** The star's side: the room and the gifts that made the star week star. */
    public static class Star implements Serializable {
        @SerializedName("room_id")
        private long roomId;
        /**
         * An array as Gson reads it from a JSON list; it is null rather than empty when the key is
         * absent.
         */
        @SerializedName("gift_week")
        private long[] giftWeek;

        public long getRoomId() {
            return roomId;
        }

        public long[] getGiftWeek() {
            return giftWeek;
        }
    }

    /**
     * The room: live id (empty when not on air), song price, greetings and the notice shown while
     * resting.
     */
    public static class Room implements Serializable {
        @SerializedName("pic")
        private String picUrl;
        @SerializedName("song_price")
        private long songPrice;
        /**
         * A String, so "not on air" is tested as empty text, not as 0; a missing key gives null
         * instead of empty, so a test for off air has to allow both.
         */
        @SerializedName("live_id")
        private String liveId;
        @SerializedName("greetings")
        private String greetings;
        @SerializedName("message")
        private String message;
        @SerializedName("leave_message_time")
        private long leaveMessageTime;
        @SerializedName("nick_format")
        private String nickFormat;

        public String getPicUrl() {
            return picUrl;
        }

        public long getSongPrice() {
            return songPrice;
        }

        public String getLiveId() {
            return liveId;
        }

        public String getGreetings() {
            return greetings;
        }

        public String getMessage() {
            return message;
        }

        public long getLeaveMessageTime() {
            return leaveMessageTime;
        }

        public String getNickFormat() {
            return nickFormat;
        }
    }
}
