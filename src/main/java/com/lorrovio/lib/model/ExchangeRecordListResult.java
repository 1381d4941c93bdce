package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Reply of {@code user/exchange_log}: the user's exchanges of beans for coins. */
public class ExchangeRecordListResult extends BaseListResult<ExchangeRecordListResult.Data> {
    /** An exchange: when (ms, as text; the list shows it formatted) and the coins got. */
    public static class Data implements Serializable {
        @SerializedName("timestamp")
        private String timestamp;
        @SerializedName("coin")
        private long mCoin;

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public long getmCoin() {
            return mCoin;
        }
    }
}
