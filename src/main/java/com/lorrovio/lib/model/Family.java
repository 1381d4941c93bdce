/*
 * Holds the family a user belongs to, as Gson reads it: id, name, badge text and a timestamp, with
 * no setters.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The family a user belongs to, as carried in user records. */
public class Family implements Serializable {
    /**
     * Zero when the JSON has no family_id, because Gson leaves an absent primitive at its default.
     */
    @SerializedName("family_id")
    private long familyId;
    @SerializedName("family_name")
    private String familyName;
    @SerializedName("badge_name")
    private String badgeName;
    @SerializedName("timestamp")
    private long timeStamp;

    public long getFamilyId() {
        return familyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getBadgeName() {
        return badgeName;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
