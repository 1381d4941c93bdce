package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

/** Reply of {@code public/blackword_list/0}: the key words (cached as "key_word"). */
public class KeyWordResult extends BaseResult {
    @SerializedName("data")
    private String[] data;

    public String[] getData() {
        return data;
    }
}
