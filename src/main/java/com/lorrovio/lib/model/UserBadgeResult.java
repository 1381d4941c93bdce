/*
 * Describes a user's badges as a list of Data rows, each read by Gson and returned unchanged
 * through the m-prefixed getters. Each row carries its picture, small picture and grey picture
 * together with its award flag, so one list can show earned and unearned badges side by side.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Reply of {@code zone/user_medal/{userId}}: the badges (medals) of a user. */
public class UserBadgeResult extends BaseListResult<UserBadgeResult.Data> {
    /** A badge, awarded or not; medal type "1" is a coin badge, "2" a timed one. */
    public static class Data implements Serializable {
        /**
         * A missing "award" key leaves this false, the same value as a badge not yet earned.
         */
        @SerializedName("award")
        private boolean mAward;
        @SerializedName("name")
        private String mName;
        @SerializedName("desc")
        private String mDesc;
        @SerializedName("pic_url")
        private String mPicUrl;
        @SerializedName("small_pic")
        private String mSmallPic;
        @SerializedName("grey_pic")
        private String mGreyPic;
        /**
         * A String, so the "1" and "2" types are compared with equals, not ==; it is null when the
         * key is absent.
         */
        @SerializedName("medal_type")
        private String mMedalType;
        @SerializedName("expiry_day")
        private int mExpiryDay;
        @SerializedName("sum_cost")
        private long mSumCost;
        @SerializedName("coins")
        private long mCoins;
        @SerializedName("expire")
        private long mExpire;

        public boolean ismAward() {
            return mAward;
        }

        public String getmName() {
            return mName;
        }

        public String getmDesc() {
            return mDesc;
        }

        public String getmPicUrl() {
            return mPicUrl;
        }

        public String getmSmallPic() {
            return mSmallPic;
        }

        public String getmGreyPic() {
            return mGreyPic;
        }

        public String getmMedalType() {
            return mMedalType;
        }

        public int getmExpiryDay() {
            return mExpiryDay;
        }

        public long getmSumCost() {
            return mSumCost;
        }

        public long getmCoins() {
            return mCoins;
        }

        public long getmExpire() {
            return mExpire;
        }
    }
}
