package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply of {@code user/member_apply_record/{token}}: the user's requests to join families, the
 * latest last.
 */
public class FamilyMemberApplyRecord extends BaseListResult<FamilyMemberApplyRecord.MemberApplyRecord> {
    /** A request to join a family and what became of it. */
    public static class MemberApplyRecord implements Serializable {
        @SerializedName("_id")
        private String applyId;
        @SerializedName("status")
        private int status;
        @SerializedName("family_id")
        private long familyId;
        @SerializedName("family_name")
        private String familyName;
        @SerializedName("family_pic")
        private String familyPic;
        @SerializedName("last_modify")
        private long lastModify;

        public String getApplyId() {
            return applyId;
        }

        public long getFamilyId() {
            return familyId;
        }

        public String getFamilyName() {
            return familyName;
        }

        public String getFamilyPic() {
            return familyPic;
        }

        public long getLastModify() {
            return lastModify;
        }

        public ApplyStatus getApplyStatus() {
            return ApplyStatus.fromValue(status);
        }
    }

    /** What became of a request to join, by the server's status code. */
    public enum ApplyStatus {
        UNTREATED(0), PASSED(1), REFUSE(2), DISMISS(3), KICK_OUT(4), QUIT(5), CANCLE(6);

        private final int value;

        ApplyStatus(int value) {
            this.value = value;
        }

        public static ApplyStatus fromValue(int value) {
            for (ApplyStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return UNTREATED;
        }
    }
}
