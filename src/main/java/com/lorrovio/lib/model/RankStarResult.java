/*
 * Holds one star ranking of the rank page as Gson reads it: the reply's data key is a JSON array
 * read straight into a list of Data. Each Data is a star with a nested Star object that carries
 * the room, so opening a ranked room takes getStar then getRoomId. All the types here offer
 * getters only.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.List;

/** A star ranking (song orders, feathers, stars) of the rank page. */
public class RankStarResult extends BaseResult {
    @SerializedName("data")
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /** A ranked star. */
    public static class Data implements Serializable {
        /**
         * Kept apart from the room id, which sits in the nested star object.
         */
        @SerializedName("id")
        private long id;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("pic")
        private String picUrl;
        @SerializedName("live")
        private boolean live;
        @SerializedName("finance")
        private Finance finance;
        /**
         * Null when the reply leaves out the star object, and in that case no room id can be read.
         */
        @SerializedName("star")
        private Star star;

        public long getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public boolean isLive() {
            return live;
        }

        public Finance getFinance() {
            return finance;
        }

        public Star getStar() {
            return star;
        }
    }

    /** The star's room. */
    public static class Star implements Serializable {
        @SerializedName("room_id")
        private long roomId;

        public long getRoomId() {
            return roomId;
        }
    }
}
