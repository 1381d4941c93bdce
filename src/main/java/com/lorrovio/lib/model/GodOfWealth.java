package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.lib.helper.UserSession;

import java.io.Serializable;
import java.util.List;

/**
 * A god-of-wealth broadcast of the live room: the lucky bag a rich user gives shared out among the
 * viewers.
 */
public class GodOfWealth implements Serializable {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** The giver, the winners and what every other viewer gets. */
    public static class Data implements Serializable {
        @SerializedName("user")
        private User user;
        @SerializedName("award_user")
        private List<AwardUser> awardUser;
        @SerializedName("other_coin")
        private int otherCoin;

        public List<AwardUser> getAwardUser() {
            return awardUser;
        }

        /**
         * Names the god of wealth as the origin of every award, so each award line can say whose lucky bag
         * the coins came from.
         */
        public void setCoinOrigin() {
            String origin = user != null ? user.getNickName() : null;
            if (awardUser != null) {
                for (AwardUser award : awardUser) {
                    award.currentUser = origin;
                }
            }
        }

        /**
         * The line for a logged-in viewer who is not among the winners: the viewer, with the coins every
         * other viewer gets from the bag.
         */
        public AwardUser getOtherAward() {
            User viewer = new User();
            UserInfoResult userInfo = UserSession.getUserInfo();
            if (userInfo != null) {
                viewer.id = userInfo.getData().getId();
                viewer.nickName = userInfo.getData().getNickName();
            }
            AwardUser award = new AwardUser();
            award.user = viewer;
            award.obtainCoin = otherCoin;
            award.currentUser = user != null ? user.getNickName() : null;
            return award;
        }
    }

    /** One winner and the coins won; the current user is the giver the coins came from. */
    public static class AwardUser implements Serializable {
        @SerializedName("user")
        private User user;
        @SerializedName("obtain_coin")
        private int obtainCoin;
        private String currentUser;

        public User getUser() {
            return user;
        }

        public int getObtainCoin() {
            return obtainCoin;
        }

        public String getCurrentUser() {
            return currentUser;
        }
    }

    /** A user named in the broadcast. */
    public static class User implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("nick_name")
        private String nickName;

        public long getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }
    }
}
