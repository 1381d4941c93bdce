package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;

/** The number of visitors online in all rooms, shown in the side menu (cached as "OnlineVisitorCount"). */
public class OnlineVisitorCountResult extends BaseResult {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** The visitor count; the client replaces it by its display value before caching. */
    public static class Data implements Serializable {
        @SerializedName("online_visitor_count")
        private long onlineVisitorCount;

        public long getOnlineVisitorCount() {
            return onlineVisitorCount;
        }

        public void setOnlineVisitorCount(long onlineVisitorCount) {
            this.onlineVisitorCount = onlineVisitorCount;
        }
    }
}
