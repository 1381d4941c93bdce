package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Reply of {@code msg/list/{token}}: the user's notices. */
public class NoticeListResult extends BaseListResult<NoticeListResult.Data> {
    /** A notice and whether it was read. */
    public static class Data implements Serializable {
        @SerializedName("id")
        private String noticeId;
        @SerializedName("title")
        private String title;
        @SerializedName("content")
        private String content;
        @SerializedName("timestamp")
        private long timeStamp;
        @SerializedName("read")
        private boolean alreadyRead;

        public String getNoticeId() {
            return noticeId;
        }

        public String getTitle() {
            return title;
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

        /** Marks the notice read once the server has been told. */
        public void markReaded() {
            alreadyRead = true;
        }
    }
}
