package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.lib.CacheStore.Protocol.VipLevel;

import java.io.Serializable;

/** Reply of {@code rank/room_user_{live|month|total}/{roomId}}: the fans who spent most in a room. */
public class RankSpendResult extends BaseListResult<RankSpendResult.Data> {
    /** A fan: type is the role code, coin spend what the fan spent in the period. */
    public static class Data implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("pic")
        private String picUrl;
        @SerializedName("vip")
        private int vip;
        @SerializedName("type")
        private int type;
        @SerializedName("coin_spend")
        private long coinSpend;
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

        public VipLevel getVipType() {
            return VipLevel.fromValue(vip);
        }

        public int getType() {
            return type;
        }

        public long getCoinSpend() {
            return coinSpend;
        }

        public Finance getFinance() {
            return finance;
        }
    }
}
