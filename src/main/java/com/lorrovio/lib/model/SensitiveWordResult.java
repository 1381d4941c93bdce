package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

/** Reply of {@code public/blackword_list/1}: the words masked in chat (cached as "sensitive_word"). */
public class SensitiveWordResult extends BaseResult {
    @SerializedName("data")
    private String[] data;

    public String[] getData() {
        return data;
    }
}
