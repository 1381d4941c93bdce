package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;

/** Reply of {@code zone/mission_num}: how many missions wait to be done (cached as "missionCount"). */
public class MissionNumResult extends BaseResult {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** The mission count. */
    public static class Data implements Serializable {
        @SerializedName("mission_count")
        private int missionCount;

        public int getMissionCount() {
            return missionCount;
        }
    }
}
