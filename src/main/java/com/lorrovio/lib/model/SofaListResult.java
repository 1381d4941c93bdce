/*
 * Parses the sofa reply with Gson into two separate lists under Data: the seats, each holding only
 * a user id and the coins spent, and the users, holding the profile shown on a seat. A seat
 * carries no name or picture, so a caller pairs each entry of getData().getSofaList() with the
 * User whose getId equals the seat's getUserId. Any key missing from the JSON leaves its field at
 * the Java default (null or 0), so getData() or either list can be null.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.lib.CacheStore.Protocol.VipLevel;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.List;

/** Reply of {@code public/room_sofa/{roomId}}: the four sofa seats of a room and who sits on them. */
public class SofaListResult extends BaseResult {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** The seats and the users on them. */
    public static class Data implements Serializable {
        @SerializedName("sofa_list")
        private List<Sofa> sofaList;
        @SerializedName("user_list")
        private List<User> userList;

        public List<Sofa> getSofaList() {
            return sofaList;
        }

        public List<User> getUserList() {
            return userList;
        }

        /** A seat (id 1 to 4), its user and the coins paid for it. */
        public static class Sofa implements Serializable {
            @SerializedName("id")
            private int id;
            /**
             * A long, like User.id, so the two compare directly when a seat is matched to its
             * user.
             */
            @SerializedName("user_id")
            private long userId;
            @SerializedName("base_coin_spend")
            private long baseCoinSpend;

            public int getId() {
                return id;
            }

            public long getUserId() {
                return userId;
            }

            public long getBaseCoinSpend() {
                return baseCoinSpend;
            }
        }

        /** A user sitting on a seat. */
        public static class User implements Serializable {
            @SerializedName("id")
            private long id;
            @SerializedName("nick_name")
            private String nickName;
            @SerializedName("pic")
            private String pic;
            @SerializedName("finance")
            private Finance finance;
            @SerializedName("vip")
            private int vip;

            public long getId() {
                return id;
            }

            public String getNickName() {
                return nickName;
            }

            public String getPic() {
                return pic;
            }

            public Finance getFinance() {
                return finance;
            }

            /**
             * Converts the raw int on each call rather than storing the enum, so the field stays
             * the plain number Gson reads from "vip".
             */
            public VipLevel getVipType() {
                return VipLevel.fromValue(vip);
            }
        }
    }
}
