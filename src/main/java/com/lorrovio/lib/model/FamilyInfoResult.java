/*
 * Wraps a single family's full record in a result object as Gson reads it. The data object holds
 * the family's names, notice, picture, badge, rank figures, member, star and topic counts, and its
 * leaders. The notice, the picture and the three counts have setters, so the held copy can be
 * patched in place. Every other field stays as parsed.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.List;

/** A family's details (cached as "my_family" for the user's own family, else "family_info_result" + id). */
public class FamilyInfoResult extends BaseResult {
    /**
     * Null when the reply has no data object, so callers check it before reading any field.
     */
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** The family: names, notice, ranks, counts and leaders (leader tag 1 the big leader, 2 the others). */
    public static class Data implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("family_name")
        private String familyName;
        @SerializedName("family_notice")
        private String familyNotice;
        @SerializedName("family_pic")
        private String familyPic;
        @SerializedName("badge_name")
        private String badgeName;
        @SerializedName("timestamp")
        private long timeStamp;
        /**
         * The three rank fields have no setters, so they change only when a new reply is parsed.
         */
        @SerializedName("rank_count")
        private int rankCount;
        @SerializedName("rank_support")
        private int rankSupport;
        @SerializedName("rank_cost")
        private int rankCost;
        @SerializedName("member_count")
        private int memberCount;
        @SerializedName("star_count")
        private int starCount;
        @SerializedName("topic_count")
        private int topicCount;
        /**
         * A bare id kept apart from bigLeader, which carries the full member record; nothing here
         * checks that the two agree.
         */
        @SerializedName("leader_id")
        private long leaderId;
        @SerializedName("big_leader")
        private FamilyMemberData bigLeader;
        /**
         * Null when the JSON lacks leaders. getLeaders returns this same list, so changes made
         * through it alter this record.
         */
        @SerializedName("leaders")
        private List<FamilyMemberData> leaders;

        public long getId() {
            return id;
        }

        public String getFamilyName() {
            return familyName;
        }

        public String getFamilyNotice() {
            return familyNotice;
        }

        public void setFamilyNotice(String familyNotice) {
            this.familyNotice = familyNotice;
        }

        public String getFamilyPic() {
            return familyPic;
        }

        public void setFamilyPic(String familyPic) {
            this.familyPic = familyPic;
        }

        public String getBadgeName() {
            return badgeName;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public int getRankCount() {
            return rankCount;
        }

        public int getRankSupport() {
            return rankSupport;
        }

        public int getRankCost() {
            return rankCost;
        }

        public int getMemberCount() {
            return memberCount;
        }

        /**
         * Changes only this held copy; the count stored on the server is not touched.
         */
        public void setMemberCount(int memberCount) {
            this.memberCount = memberCount;
        }

        public int getStarCount() {
            return starCount;
        }

        public void setStarCount(int starCount) {
            this.starCount = starCount;
        }

        public int getTopicCount() {
            return topicCount;
        }

        public void setTopicCount(int topicCount) {
            this.topicCount = topicCount;
        }

        public long getLeaderId() {
            return leaderId;
        }

        public FamilyMemberData getBigLeader() {
            return bigLeader;
        }

        public List<FamilyMemberData> getLeaders() {
            return leaders;
        }
    }
}
