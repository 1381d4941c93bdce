package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.lib.CacheStore.Protocol.TopicType;

import java.io.Serializable;

/** Reply of {@code remind/list/{token}}: reminders of new comments on topics the user wrote in. */
public class RemindListResult extends BaseListResult<RemindListResult.Data> {
    /** A reminder: the topic (family or official) with new comments, and whether it was read. */
    public static class Data implements Serializable {
        @SerializedName("id")
        private String id;
        @SerializedName("topic_id")
        private String topicId;
        @SerializedName("topic_type")
        private int topicType;
        @SerializedName("content")
        private String content;
        @SerializedName("timestamp")
        private long timeStamp;
        @SerializedName("read")
        private boolean alreadyRead;

        public String getId() {
            return id;
        }

        public String getTopicId() {
            return topicId;
        }

        public String getContent() {
            return content;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public boolean isAlreadyRead() {
            return alreadyRead;
        }

        public TopicType getTopicType() {
            return TopicType.fromValue(topicType);
        }

        /** Marks the reminder read once the server has been told. */
        public void markRead() {
            alreadyRead = true;
        }
    }
}
