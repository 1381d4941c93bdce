/*
 * Holds a ranking reply as Gson reads it: the top-level "data" array becomes a list of Data
 * entries, each mapping one user's JSON keys onto fields through @SerializedName and exposing them
 * only through getters, with no setters.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.lib.CacheStore.Protocol.VipLevel;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.List;

/** Reply of {@code activevalue/active_rank/{activeId}}: the users most active in an event. */
public class ActiveRankResult extends BaseResult {
    @SerializedName("data")
    private List<Data> data;

    /**
     * Null when the reply has no "data" key; an empty JSON array gives an empty list.
     */
    public List<Data> getData() {
        return data;
    }

    /** A ranked user and the activity value. */
    public static class Data implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("nick_name")
        private String nickname;
        @SerializedName("pic")
        private String pic;
        @SerializedName("vip")
        private int vip;
        @SerializedName("priv")
        private int priv;
        @SerializedName("finance")
        private Finance finance;
        @SerializedName("value")
        private long value;

        public long getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPic() {
            return pic;
        }

        /**
         * Converts the raw "vip" code on each call, so the stored number stays as the server sent
         * it.
         */
        public VipLevel getVipType() {
            return VipLevel.fromValue(vip);
        }

        public int getPriv() {
            return priv;
        }

        public Finance getFinance() {
            return finance;
        }

        public long getValue() {
            return value;
        }
    }
}
