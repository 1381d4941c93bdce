/*
 * Models one page of a family's topics as Gson reads it. Each row gives the topic's id and title,
 * the author's nick name and Finance record, and the reply time and count. Paging comes from
 * BaseListResult.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Reply of {@code topic/list/{familyId}}: a page of a family's topics. */
public class FamilyTopicListResult extends BaseListResult<FamilyTopicListResult.Data> {
    /** A topic: its author and the last reply. */
    public static class Data implements Serializable {
        /**
         * A string id, unlike the long ids used for families and members.
         */
        @SerializedName("id")
        private String id;
        @SerializedName("title")
        private String title;
        @SerializedName("nick_name")
        private String nickName;
        /**
         * Null when the reply omits finance.
         */
        @SerializedName("finance")
        private Finance finance;
        @SerializedName("reply_time")
        private long replyTime;
        @SerializedName("reply_count")
        private int replyCount;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getNickName() {
            return nickName;
        }

        public Finance getFinance() {
            return finance;
        }

        public long getReplyTime() {
            return replyTime;
        }

        public int getReplyCount() {
            return replyCount;
        }
    }
}
