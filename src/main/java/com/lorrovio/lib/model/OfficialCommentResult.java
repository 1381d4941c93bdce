/*
 * Holds one page of comments on an official topic, as Gson reads them from the reply's JSON, each
 * field filled from the key named in its annotation. Each entry is a Data object that offers
 * getters only, so it stays as parsed. A key absent from the reply leaves its String field null
 * and its long field zero.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A page of the comments on an official topic. */
public class OfficialCommentResult extends BaseListResult<OfficialCommentResult.Data> {
    /** A comment; official ids lists the official users (comma separated). */
    public static class Data implements Serializable {
        @SerializedName("id")
        private String id;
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
         * Nick name of the user this comment answers; it stays null when the reply has no such
         * key.
         */
        @SerializedName("reply_nick_name")
        private String replyNickName;
        /**
         * The whole comma separated list is kept as one String and nothing here splits it, so any
         * test of a user id against it has to parse the commas itself.
         */
        @SerializedName("official_ids")
        private String officialIds;

        public String getId() {
            return id;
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

        public String getReplyNickName() {
            return replyNickName;
        }

        public String getOfficialIds() {
            return officialIds;
        }
    }
}
