package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;

/**
 * Reply of {@code user/kick_ttl} and {@code user/shutup_ttl}: seconds left of a kick-out or a mute
 * (0 when none).
 */
public class TTLResult extends BaseResult {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** The time left. */
    public static class Data implements Serializable {
        @SerializedName("ttl")
        private long ttl;

        public long getTTL() {
            return ttl;
        }
    }
}
