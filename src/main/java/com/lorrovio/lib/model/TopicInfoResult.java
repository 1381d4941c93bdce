/*
 * Describes the opening post of a family topic, read by Gson into Data along with its author's
 * name, picture and Finance. Only getters are present, so the object mirrors the reply as
 * received; getData() itself is null when the reply has no "data" key.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;

/** A family topic: its first post (a null title means the topic was deleted). */
public class TopicInfoResult extends BaseResult {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** The topic and its author. */
    public static class Data implements Serializable {
        /**
         * Check this first: a null title marks a deleted topic, whatever the other fields hold.
         */
        @SerializedName("title")
        private String title;
        @SerializedName("content")
        private String content;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("pic")
        private String pic;
        @SerializedName("finance")
        private Finance finance;
        @SerializedName("timestamp")
        private long timeStamp;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPic() {
            return pic;
        }

        public Finance getFinance() {
            return finance;
        }

        public long getTimeStamp() {
            return timeStamp;
        }
    }
}
