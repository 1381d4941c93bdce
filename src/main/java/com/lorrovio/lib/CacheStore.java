package com.lorrovio.lib;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.lib.widget.slotgame.RewardItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holder of the library's shared constants. {@link Protocol} holds the enums that name what the
 * screens, the cache and the server talk about.
 */
public final class CacheStore {

    private CacheStore() {
    }

    /**
     * The shared enums. Those read from server JSON (VipLevel, PrivType, TopicType) carry the
     * server's int value, and Gson maps that number to the constant through @SerializedName.
     */
    public static final class Protocol {

        private Protocol() {
        }

        /**
         * VIP tier of a user. Declared from lowest to highest, so a higher ordinal is a higher
         * tier; getValue() is the server's number for it.
         */
        public enum VipLevel {
            @SerializedName("0")
            NONE(0),
            @SerializedName("3")
            TRIAL_VIP(3),
            @SerializedName("1")
            COMMON_VIP(1),
            @SerializedName("2")
            SUPER_VIP(2);

            private final int value;

            VipLevel(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }

            /**
             * The level with this server value; NONE for an unknown value.
             */
            public static VipLevel fromValue(int value) {
                for (VipLevel level : values()) {
                    if (level.value == value) {
                        return level;
                    }
                }
                return NONE;
            }
        }

        /**
         * The user's privilege on the server: a plain user or a star (anchor).
         */
        public enum PrivType {
            @SerializedName("1")
            USER(1),
            @SerializedName("2")
            STAR(2);

            private final int value;

            PrivType(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }

            /**
             * The privilege with this server value; USER for an unknown value.
             */
            public static PrivType fromValue(int value) {
                for (PrivType type : values()) {
                    if (type.value == value) {
                        return type;
                    }
                }
                return USER;
            }
        }

        /**
         * Kind of topic a reminder points at: a family topic or an official one.
         */
        public enum TopicType {
            @SerializedName("1")
            FAMILY_TOPIC(1),
            @SerializedName("2")
            OFFICIAL_TOPIC(2);

            private final int value;

            TopicType(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }

            /**
             * The topic type with this server value; FAMILY_TOPIC for an unknown value.
             */
            public static TopicType fromValue(int value) {
                for (TopicType type : values()) {
                    if (type.value == value) {
                        return type;
                    }
                }
                return FAMILY_TOPIC;
            }
        }

        /**
         * The family list tabs: all families and the three family rankings.
         */
        public enum FamilyType {
            ALL_FAMILY,
            SUPPORT_RANK_FAMILY,
            STAR_RANK_FAMILY,
            WEALTH_RANK_FAMILY
        }

        /**
         * The lists shown on a family's page.
         */
        public enum ListType {
            FAMILY_MEMBER,
            FAMILY_STAR,
            FAMILY_TOPIC
        }

        /**
         * State of a list's hint view: loading, or why there is nothing to show.
         */
        public enum HintState {
            LOADING,
            WIFI_OFF,
            ACCESS_RESTRICT,
            NO_DATA,
            FAILED
        }

        /**
         * Main-screen pages the side menu can open.
         */
        public enum PageType {
            PAGE_TYPE_COMMEND_STAR,
            PAGE_TYPE_RANK,
            PAGE_TYPE_FAMILY
        }

        /**
         * Star rankings. getCode() prefixes the cache key of a ranking.
         */
        public enum RankType {
            RANK_STAR_TOP("RankStar_"),
            RANK_FEATHER_TOP("RankFeather_"),
            RANK_SONG_ORDER("RankSongOrder_");

            private final String code;

            RankType(String code) {
                this.code = code;
            }

            public String getCode() {
                return code;
            }
        }

        /**
         * Period of a room's fans ranking. getId() is the suffix of the ranking path
         * "rank/room_user_{id}".
         */
        public enum RoomInfo {
            LIVE("live"),
            MONTH("month"),
            TOTAL("total");

            private final String id;

            RoomInfo(String id) {
                this.id = id;
            }

            public String getId() {
                return id;
            }
        }

        /**
         * Room lists: the plaza tabs and the star tiers, each with its own room-list query.
         * getKey() is the cache key the list is stored under.
         */
        public enum RoomListType {
            RECOMMEND("RecommendRoomList"),
            ALL("AllRoomList"),
            NEW("NewRoomList"),
            LATEST("LatestRoomList"),
            ALL_RANK_STAR("AllRankStarRoomList"),
            SUPER_STAR("SuperStarRoomList"),
            GIANT_STAR("GiantStarRoomList"),
            BRIGHT_STAR("BrightStarRoomList"),
            RED_STAR("RedStarRoomList");

            private final String key;

            RoomListType(String key) {
                this.key = key;
            }

            public String getKey() {
                return key;
            }
        }

        /**
         * Share channels the server counts; getCode() is the share type sent with "user/m_share".
         */
        public enum ShareType {
            SINA_WEIBO(1),
            QQ_WEIBO(2);

            private final int code;

            ShareType(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }
        }

        /**
         * Reasons a star can be reported for: the label shown in the picker and the code posted
         * as "type".
         */
        public enum AccuseType {
            PORNOGRAPHY(1, "色情低俗"),
            POLITICS(2, "政治敏感"),
            ADVERTISING(3, "广告骚扰"),
            ABUSE(4, "辱骂攻击"),
            FRAUD(5, "欺诈"),
            OTHER(6, "其他");

            private final int code;
            private final String label;

            AccuseType(int code, String label) {
                this.code = code;
                this.label = label;
            }

            public int getCode() {
                return code;
            }

            public String getLabel() {
                return label;
            }
        }

        /**
         * VIP terms that can be bought or renewed.
         */
        public enum VipMonth {
            ONE,
            THREE,
            SIX,
            TWELVE
        }

        /**
         * Slot machine levels: the coins one spin costs and the rewards on the wheel. A reward's
         * id is the key the server sends for a win.
         */
        public enum RewardType {
            WOOD(100, Arrays.asList(
                    new RewardItem("COIN10000", "10000金币", 1),
                    new RewardItem("FEATHER", "羽毛", 10),
                    new RewardItem("GIFT_FLOWER", "鲜花", 5),
                    new RewardItem("GIFT_APPLAUSE", "掌声", 3),
                    new RewardItem("GIFT_KISS", "香吻", 1))),
            IRON(1000, Arrays.asList(
                    new RewardItem("COIN10000", "10000金币", 1),
                    new RewardItem("FEATHER", "羽毛", 100),
                    new RewardItem("GIFT_FLOWER", "鲜花", 50),
                    new RewardItem("GIFT_KISS", "香吻", 10),
                    new RewardItem("GIFT_CAKE", "蛋糕", 5))),
            GOLD(10000, Arrays.asList(
                    new RewardItem("COIN10000", "10000金币", 10),
                    new RewardItem("GIFT_KISS", "香吻", 100),
                    new RewardItem("GIFT_CAKE", "蛋糕", 50),
                    new RewardItem("GIFT_CAR", "跑车", 1),
                    new RewardItem("VIP_TRIAL", "体验VIP", 1)));

            private final int cost;
            private final List<RewardItem> rewards;

            RewardType(int cost, List<RewardItem> rewards) {
                this.cost = cost;
                this.rewards = Collections.unmodifiableList(rewards);
            }

            public int getCost() {
                return cost;
            }

            public List<RewardItem> getRewards() {
                return rewards;
            }

            /**
             * Reward id to display name, over all levels.
             */
            public static Map<String, String> getRewardNames() {
                Map<String, String> names = new HashMap<String, String>();
                for (RewardType type : values()) {
                    for (RewardItem item : type.rewards) {
                        names.put(item.getId(), item.getName());
                    }
                }
                return names;
            }
        }
    }
}
