/*
 * Describes one page of comments on a family topic, each row a Data filled by Gson through the
 * BaseListResult type parameter. A row stands alone: the author's name, picture and Finance come
 * with it, and a reply carries the name and text it answers as copies rather than as a link to
 * another row.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A page of the comments on a family topic. */
public class TopicCommentResult extends BaseListResult<TopicCommentResult.Data> {
    /** A comment; a reply names the comment it answers and quotes it. */
    public static class Data implements Serializable {
        @SerializedName("id")
        private String id;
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
        /**
         * Both reply fields come back null when the JSON lacks them, so a caller can test one for
         * null to tell a plain comment from a reply.
         */
        @SerializedName("reply_nick_name")
        private String replyNickName;
        @SerializedName("quote_content")
        private String mQuoteContent;

        public String getId() {
            return id;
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

        public String getReplyNickName() {
            return replyNickName;
        }

        public String getmQuoteContent() {
            return mQuoteContent;
        }
    }
}
