package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;

/** Reply of {@code user/first_charge/{token}}: whether a first-recharge award is offered, and its text. */
public class FirstRechargeAwardResult extends BaseResult {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** The award flag and its text lines (shown joined). */
    public static class Data implements Serializable {
        @SerializedName("flag")
        private boolean mFlag;
        @SerializedName("info")
        private String[] mInfo;

        public boolean ismFlag() {
            return mFlag;
        }

        public String[] getmInfo() {
            return mInfo;
        }
    }
}
