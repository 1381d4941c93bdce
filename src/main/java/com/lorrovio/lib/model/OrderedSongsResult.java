package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The songs ordered in a star's room. */
public class OrderedSongsResult extends BaseListResult<OrderedSongsResult.Data> {
    /** An ordered song: who ordered it, when, and its state (0 waiting, 1 agreed, 2 refused). */
    public static class Data implements Serializable {
        @SerializedName("song_name")
        private String songName;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("timestamp")
        private long timeStamp;
        @SerializedName("status")
        private int status;

        public String getSongName() {
            return songName;
        }

        public String getNickName() {
            return nickName;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public int getStatus() {
            return status;
        }
    }
}
