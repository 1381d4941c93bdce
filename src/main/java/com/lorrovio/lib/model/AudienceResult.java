/*
 * Holds a viewer or manager list reply as Gson reads it: "data" becomes one Data with the user
 * list and the real count, and each list entry becomes a User whose JSON keys map onto fields
 * through @SerializedName. Only fakedCount can change after parsing.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.lib.CacheStore.Protocol.VipLevel;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of {@code public/room_viewer/{roomId}} (viewers) and {@code public/room_admin/{roomId}}
 * (room managers).
 */
public class AudienceResult extends BaseResult {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** The users and the number of viewers; the faked count is the inflated number the room shows. */
    public static class Data implements Serializable {
        @SerializedName("users")
        private List<User> users;
        @SerializedName("count")
        private long count;
        private long fakedCount;

        public List<User> getUsers() {
            return users;
        }

        public long getCount() {
            return count;
        }

        public long getFakedCount() {
            return fakedCount;
        }

        /**
         * Stores the value as given, without checking it against count.
         */
        public void setFakedCount(long fakedCount) {
            this.fakedCount = fakedCount;
        }
    }

    /** A viewer: type is the role code, coin spend what the viewer spent in this room. */
    public static class User implements Serializable {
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
        /**
         * Finance and Family are nested objects; writing a User with Java serialization succeeds
         * only if those classes are Serializable too.
         */
        @SerializedName("finance")
        private Finance finance;
        @SerializedName("family")
        private Family family;
        @SerializedName("device_type")
        private String deviceType;

        public long getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPicUrl() {
            return picUrl;
        }

        /**
         * Decodes the raw "vip" code on each call, while getType returns its role code untouched.
         */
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

        public Family getFamily() {
            return family;
        }

        public String getDeviceType() {
            return deviceType;
        }
    }
}
