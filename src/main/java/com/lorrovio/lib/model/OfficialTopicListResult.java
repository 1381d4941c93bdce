/*
 * Holds one page of the official topic list as Gson reads it, one Data per topic with its label,
 * author and latest reply. Each Data offers getters only. A reply that leaves out a key gives null
 * for text and zero for numbers.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A page of the official topics. */
public class OfficialTopicListResult extends BaseListResult<OfficialTopicListResult.Data> {
    /**
     * An official topic: label, author and last reply; official user ids lists the official users
     * (comma separated).
     */
    public static class Data implements Serializable {
        @SerializedName("id")
        private String id;
        @SerializedName("label")
        private String label;
        @SerializedName("title")
        private String title;
        @SerializedName("user_id")
        private long userId;
        @SerializedName("nick_name")
        private String nickName;
        /**
         * The field name differs from the JSON key official_ids, which is the same key the topic
         * and comment replies use.
         */
        @SerializedName("official_ids")
        private String officialUserIds;
        /**
         * Time of the latest reply, in the same form as the reply sends it; it is not converted
         * here.
         */
        @SerializedName("reply_time")
        private long replyTime;
        /**
         * Zero both for a topic with no replies and for a reply that leaves out reply_count.
         */
        @SerializedName("reply_count")
        private int replyCount;

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getTitle() {
            return title;
        }

        public long getUserId() {
            return userId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getOfficialUserIds() {
            return officialUserIds;
        }

        public long getReplyTime() {
            return replyTime;
        }

        public int getReplyCount() {
            return replyCount;
        }
    }
}
