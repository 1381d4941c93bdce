/*
 * Holds the opening post of one official topic as Gson reads it: the reply's data object maps to
 * Data, which carries the post text, its author and the author's finance. Data has getters only,
 * so its values stay as parsed. Readers check the title for null before they show anything else.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;

/** An official topic: its first post (a null title means the topic was deleted). */
public class OfficialTopicInfoResult extends BaseResult {
    /**
     * Null when the reply has no data key, so getData must be checked before its fields are read.
     */
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** The topic and its author; official ids lists the official users (comma separated). */
    public static class Data implements Serializable {
        @SerializedName("title")
        private String title;
        @SerializedName("content")
        private String content;
        @SerializedName("user_id")
        private long userId;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("pic")
        private String pic;
        @SerializedName("finance")
        private Finance finance;
        @SerializedName("timestamp")
        private long timeStamp;
        /**
         * Same raw comma separated text as in the comment list; it is not split or parsed here.
         */
        @SerializedName("official_ids")
        private String officialIds;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public long getUserId() {
            return userId;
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

        public String getOfficialIds() {
            return officialIds;
        }
    }
}
