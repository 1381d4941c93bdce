package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;

/** Reply of {@code user/horn_info/{token}}: the number of broadcast horns the user holds. */
public class HornResult extends BaseResult {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** The horn count. */
    public static class Data implements Serializable {
        @SerializedName("horn")
        private long horn;

        public long getHorn() {
            return horn;
        }
    }
}
