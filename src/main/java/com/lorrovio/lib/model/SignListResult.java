package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of {@code sign/list/{token}}: the days the user signed in this month and the awards claimed
 * (cached as "day_signed_list_key").
 */
public class SignListResult extends BaseListResult<SignListResult.Data> {
    @SerializedName("award")
    private List<Award> award;

    public List<Award> getAward() {
        return award;
    }

    /** A sign-in; the id starts with its day as yyyyMMdd then "_". */
    public static class Data implements Serializable {
        @SerializedName("id")
        private String id;

        public String getId() {
            return id;
        }
    }

    /** A claimed sign-in award, by tier (1 to 4 for 3, 7, 15 and 28 days). */
    public static class Award implements Serializable {
        @SerializedName("type")
        private int type;

        public int getType() {
            return type;
        }
    }
}
