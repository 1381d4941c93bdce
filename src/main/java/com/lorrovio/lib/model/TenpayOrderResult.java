package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;

/** Reply of {@code tenpay/order_mobile}: the prepaid order the Tenpay client is started with. */
public class TenpayOrderResult extends BaseResult {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** The Tenpay token and the merchant (bargainor) id. */
    public static class Data implements Serializable {
        @SerializedName("token_id")
        private String tokenId;
        @SerializedName("bargainor_id")
        private String bargainorId;

        public String getTokenId() {
            return tokenId;
        }

        public String getBargainorId() {
            return bargainorId;
        }
    }
}
