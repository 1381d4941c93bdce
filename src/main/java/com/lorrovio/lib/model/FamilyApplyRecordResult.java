package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The user's requests to create a family. */
public class FamilyApplyRecordResult extends BaseListResult<FamilyApplyRecordResult.Data> {
    /** A request to create a family; status 3 means still waiting. */
    public static class Data implements Serializable {
        @SerializedName("_id")
        private String recordId;
        @SerializedName("status")
        private int status;

        public String getRecordId() {
            return recordId;
        }

        public int getStatus() {
            return status;
        }
    }
}
