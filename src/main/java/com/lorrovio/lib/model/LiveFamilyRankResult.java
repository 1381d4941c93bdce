/*
 * Gson maps each family of a room's spending ranking onto Data, read-only once parsed.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Reply of {@code public/room_familys/{roomId}}: the families that spent most in a room. */
public class LiveFamilyRankResult extends BaseListResult<LiveFamilyRankResult.Data> {
    /** A family and its spending in the room. */
    public static class Data implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("family_name")
        private String familyName;
        @SerializedName("badge_name")
        private String badgeName;
        /**
         * Stored as a long, so large room totals do not overflow an int.
         */
        @SerializedName("total_cost")
        private long totalCost;
        /**
         * Kept as a raw number, with no conversion; a missing key leaves zero.
         */
        @SerializedName("timestamp")
        private long timeStamp;

        public long getId() {
            return id;
        }

        public String getFamilyName() {
            return familyName;
        }

        public String getBadgeName() {
            return badgeName;
        }

        public long getTotalCost() {
            return totalCost;
        }

        public long getTimeStamp() {
            return timeStamp;
        }
    }
}
