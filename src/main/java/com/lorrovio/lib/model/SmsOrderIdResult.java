package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;

/** Reply of {@code sms/order_id}: the SMS pay order. */
public class SmsOrderIdResult extends BaseResult {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** The order address handed to the SMS pay SDK. */
    public static class Data implements Serializable {
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
