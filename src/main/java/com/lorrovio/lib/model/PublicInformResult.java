package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply of {@code public/inform?type=2}: the notices of the recharge page (the first is cached as
 * "recharge_award").
 */
public class PublicInformResult extends BaseListResult<PublicInformResult.Data> {
    /** A notice. */
    public static class Data implements Serializable {
        @SerializedName("msg")
        private String mMsg;

        public String getmMsg() {
            return mMsg;
        }
    }
}
