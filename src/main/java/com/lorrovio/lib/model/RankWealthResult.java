/*
 * Holds one page of the wealth ranking as Gson reads it, one Data per user with a name, picture
 * and finance. Data offers getters only, so the values stay as parsed.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The wealth ranking of the rank page: users by coins spent. */
public class RankWealthResult extends BaseListResult<RankWealthResult.Data> {
    /** A ranked user. */
    public static class Data implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("pic")
        private String picUrl;
        /**
         * Null when the reply has no finance key for this user.
         */
        @SerializedName("finance")
        private Finance finance;

        public long getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public Finance getFinance() {
            return finance;
        }
    }
}
