/*
 * Describes the profile screen's view of another user, read by Gson into a single Data with
 * profile, VIP level, Finance, Family, mounts and rank. It has no setters, so each fetch gives a
 * fresh snapshot.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.lib.CacheStore.Protocol.VipLevel;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.HashMap;

/** Reply of {@code zone/user_info/{userId}}: another user's (or a star's) public record. */
public class UserArchiveResult extends BaseResult {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * The user: profile, money, family, mounts (mount id as text to expiry in ms) and wealth rank
     * ("-1" when out of the ranking).
     */
    public static class Data implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("pic")
        private String picUrl;
        @SerializedName("sex")
        private int sex;
        @SerializedName("location")
        private String location;
        @SerializedName("vip")
        private int vip;
        @SerializedName("finance")
        private Finance finance;
        @SerializedName("family")
        private Family family;
        /**
         * Declared as HashMap, so Gson builds that type; the values are boxed Long, and unboxing
         * the null that get returns for an absent mount id into a long throws
         * NullPointerException.
         */
        @SerializedName("cars")
        private HashMap<String, Long> cars;
        /**
         * Text, not a number, so "-1" has to be matched as a string, for instance with
         * "-1".equals(getmRank()); a null from a missing key also fails that test.
         */
        @SerializedName("rank")
        private String mRank;

        public long getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public int getSex() {
            return sex;
        }

        public String getLocation() {
            return location;
        }

        public VipLevel getVipType() {
            return VipLevel.fromValue(vip);
        }

        public Finance getFinance() {
            return finance;
        }

        public Family getFamily() {
            return family;
        }

        public HashMap<String, Long> getCars() {
            return cars;
        }

        public String getmRank() {
            return mRank;
        }
    }
}
