package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;

/** A slot-machine win announced in the live room. */
public class SlotWinResult extends BaseResult {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** Who won and the reward key (named by RewardType). */
    public static class Data implements Serializable {
        @SerializedName("user")
        private User user;
        @SerializedName("reward_key")
        private String rewardKey;

        public User getUser() {
            return user;
        }

        public String getRewardKey() {
            return rewardKey;
        }

        /** The winner. */
        public static class User implements Serializable {
            @SerializedName("nick_name")
            private String nickName;

            public String getNickName() {
                return nickName;
            }
        }
    }
}
