package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;

/** Reply of {@code pay/trade_query}: the state of a phone-card order; no callback yet means not settled. */
public class YeepayStatusResult extends BaseResult {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** The order state. */
    public static class Data implements Serializable {
        @SerializedName("callback")
        private Callback callback;

        public Callback getCallback() {
            return callback;
        }
    }

    /** The card issuer's answer; card status "0" means paid. */
    public static class Callback implements Serializable {
        @SerializedName("card_status")
        private String cardStatus;

        public String getCardStatus() {
            return cardStatus;
        }
    }
}
