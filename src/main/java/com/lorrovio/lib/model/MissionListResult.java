package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Reply of {@code mission/list/{token}/2}: the coin missions and which are done (cached as
 * "MissionList").
 */
public class MissionListResult extends BaseResult {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * The missions; completed mission maps a mission id to 0 (award to claim) or 1 (claimed). The
     * counts are worked out on the device.
     */
    public static class Data implements Serializable {
        @SerializedName("missions")
        private List<Mission> missions;
        @SerializedName("completed_mission")
        private Map<String, Integer> completedMission;
        private int uncompletedCount;
        private int availableCount;
        private int finishCount;

        public List<Mission> getMissions() {
            return missions;
        }

        public Map<String, Integer> getCompletedMission() {
            return completedMission;
        }

        public void setCompletedMission(Map<String, Integer> completedMission) {
            this.completedMission = completedMission;
        }

        public int getUncompletedCount() {
            return uncompletedCount;
        }

        public void setUncompletedCount(int uncompletedCount) {
            this.uncompletedCount = uncompletedCount;
        }

        public void setAvailableCount(int availableCount) {
            this.availableCount = availableCount;
        }

        public void setFinishCount(int finishCount) {
            this.finishCount = finishCount;
        }

        /** A mission and its award in coins. */
        public static class Mission implements Serializable {
            @SerializedName("id")
            private String id;
            @SerializedName("title")
            private String title;
            @SerializedName("coin")
            private int coin;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public int getCoin() {
                return coin;
            }
        }
    }
}
