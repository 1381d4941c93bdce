package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

/** Reply of the server-time request: the server time as hexadecimal seconds. */
public class TimeStampResult extends BaseResult {
    @SerializedName("data")
    private String data;

    public String getData() {
        return data;
    }
}
