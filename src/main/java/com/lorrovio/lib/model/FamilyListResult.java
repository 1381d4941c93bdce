/*
 * Models one page of the family list as Gson parses it. Each row holds a family's id, name,
 * picture, badge, leader name and three counts, with no setters. Paging and the end-of-list test
 * come from BaseListResult.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A page of the family list (all families, or ranked by support, stars or wealth); count is the
 * number of families.
 */
public class FamilyListResult extends BaseListResult<FamilyListResult.Data> {
    /** A family row. */
    public static class Data implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("family_name")
        private String familyName;
        @SerializedName("family_pic")
        private String familyPic;
        @SerializedName("badge_name")
        private String badgeName;
        /**
         * Only the leader's name is carried here, not an id or a member record as in
         * FamilyInfoResult.Data.
         */
        @SerializedName("leader_name")
        private String leaderName;
        /**
         * The counts are zero when a row omits them, since Gson leaves absent primitives at their
         * default.
         */
        @SerializedName("member_count")
        private int memberCount;
        @SerializedName("star_count")
        private int starCount;
        @SerializedName("topic_count")
        private int topicCount;

        public long getId() {
            return id;
        }

        public String getFamilyName() {
            return familyName;
        }

        public String getFamilyPic() {
            return familyPic;
        }

        public String getBadgeName() {
            return badgeName;
        }

        public String getLeaderName() {
            return leaderName;
        }

        public int getMemberCount() {
            return memberCount;
        }

        public int getStarCount() {
            return starCount;
        }

        public int getTopicCount() {
            return topicCount;
        }
    }
}
