/*
 * Holds the signed-in user's own record as Gson reads it, including private details such as real
 * name, phone, bank and email that the public record in UserArchiveResult lacks. It is also
 * changed in place: setters exist for nick name, picture, sex, constellation, location, Finance
 * and VIP level, and exitFamily drops the family, so screens can update the kept copy after an
 * edit without fetching again. Fields with no setter, such as stature, province and the bank
 * details, only change when a new reply replaces the object.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.lib.CacheStore.Protocol.PrivType;
import com.lorrovio.lib.CacheStore.Protocol.VipLevel;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;

/** Reply of {@code user/info/{token}}: the logged-in user's own record, cached as "UserInfo". */
public class UserInfoResult extends BaseResult {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** The user's profile, money, family and VIP state. */
    public static class Data implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("pic")
        private String picUrl;
        @SerializedName("sex")
        private int sex;
        @SerializedName("constellation")
        private int constellation;
        @SerializedName("stature")
        private int stature;
        @SerializedName("location")
        private String location;
        @SerializedName("province")
        private String province;
        @SerializedName("city")
        private String city;
        @SerializedName("county")
        private String county;
        @SerializedName("real_name")
        private String realName;
        @SerializedName("telephone")
        private String telephone;
        @SerializedName("bank_account")
        private String bankAccount;
        @SerializedName("bank_name")
        private String bankName;
        @SerializedName("bank_no")
        private String bankNo;
        @SerializedName("email")
        private String emailAddress;
        @SerializedName("finance")
        private Finance finance;
        @SerializedName("family")
        private Family family;
        /**
         * Stored as the raw int; getVipType and setVipType convert it to and from VipLevel, so the
         * enum is never held in the field.
         */
        @SerializedName("vip")
        private int vip;
        /**
         * Kept as received; nothing here compares it with the clock, so callers decide whether VIP
         * has run out.
         */
        @SerializedName("vip_expires")
        private long vipExpires;
        @SerializedName("vip_hiding")
        private boolean vipHiding;
        /**
         * Stored as the raw int and turned into PrivType on each call of getPrivType.
         */
        @SerializedName("priv")
        private int priv;
        /**
         * Text like the public record's rank, so compare it as a string.
         */
        @SerializedName("rank")
        private String mRank;
        @SerializedName("max_message_length")
        private int maxMessageLength;

        public long getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getConstellation() {
            return constellation;
        }

        public void setConstellation(int constellation) {
            this.constellation = constellation;
        }

        public int getStature() {
            return stature;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getCounty() {
            return county;
        }

        public String getRealName() {
            return realName;
        }

        public String getTelephone() {
            return telephone;
        }

        public String getBankAccount() {
            return bankAccount;
        }

        public String getBankName() {
            return bankName;
        }

        public String getBankNo() {
            return bankNo;
        }

        public String getEmailAddress() {
            return emailAddress;
        }

        public Finance getFinance() {
            return finance;
        }

        /**
         * Replaces the whole Finance object rather than editing it, so a caller still holding the
         * old one keeps its old values.
         */
        public void setFinance(Finance finance) {
            this.finance = finance;
        }

        public Family getFamily() {
            return family;
        }

        public VipLevel getVipType() {
            return VipLevel.fromValue(vip);
        }

        /**
         * Writes vip.getValue(), which getVipType then reads back through VipLevel.fromValue; a
         * null argument throws NullPointerException before the field changes.
         */
        public void setVipType(VipLevel vip) {
            this.vip = vip.getValue();
        }

        public long getVipExpires() {
            return vipExpires;
        }

        public boolean isVipHiding() {
            return vipHiding;
        }

        public String getmRank() {
            return mRank;
        }

        public int getMaxMessageLength() {
            return maxMessageLength;
        }

        /** The user's role (star, ordinary user...). */
        public PrivType getPrivType() {
            return PrivType.fromValue(priv);
        }

        /** Forgets the family after the user left it or it was closed. */
        public void exitFamily() {
            // After this getFamily returns null, the same as for a user whose reply lacked the
            // key, so null is the one test for "no family".
            family = null;
        }
    }
}
