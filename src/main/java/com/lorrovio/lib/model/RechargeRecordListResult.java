package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Reply of {@code user/pay_log}: the user's recharges; count is how many there are. */
public class RechargeRecordListResult extends BaseListResult<RechargeRecordListResult.Data> {
    /** A recharge: when (ms, as text; the list shows it formatted), how it was paid and the coins bought. */
    public static class Data implements Serializable {
        @SerializedName("timestamp")
        private String timestamp;
        @SerializedName("via")
        private String via;
        @SerializedName("coin")
        private long coin;

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getVia() {
            return via;
        }

        public void setVia(String via) {
            this.via = via;
        }

        public long getCoin() {
            return coin;
        }
    }
}
