package com.quaberia.xiuchang.share.auth;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;

/** Reply of {@code share/authorize/<channel>}: the user's token for the channel and its lifetime. */
public class ShareAuthResult extends BaseResult {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** The channel token, its lifetime in seconds and the user's id on the channel. */
    public static class Data implements Serializable {
        @SerializedName("access_token")
        private String accessToken;
        @SerializedName("expires_in")
        private long expiresIn;
        @SerializedName("uid")
        private String uid;

        public String getAccessToken() {
            return accessToken;
        }

        public long getExpiresIn() {
            return expiresIn;
        }

        public String getUid() {
            return uid;
        }
    }
}
