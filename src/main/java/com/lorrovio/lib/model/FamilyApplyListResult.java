/*
 * Models one page of join requests as Gson parses it. Each item carries the applicant's id, nick
 * name, picture and Finance record, plus a status that can be overwritten on the held copy after
 * the request is handled. Paging and the end-of-list test come from BaseListResult.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Reply of {@code member/list}: the requests to join the leader's family. */
public class FamilyApplyListResult extends BaseListResult<FamilyApplyListResult.ApplyData> {
    /** A request to join; status 0 waiting, 1 accepted, 2 refused (set here once handled). */
    public static class ApplyData implements Serializable {
        /**
         * The request's own id, kept as a string, separate from the applicant's xyUserId.
         */
        @SerializedName("_id")
        private String applyId;
        @SerializedName("xy_user_id")
        private long xyUserId;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("pic")
        private String applyerPic;
        @SerializedName("finance")
        private Finance finance;
        @SerializedName("status")
        private int status;

        public String getApplyId() {
            return applyId;
        }

        public long getXyUserId() {
            return xyUserId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getApplyerPic() {
            return applyerPic;
        }

        public Finance getFinance() {
            return finance;
        }

        public int getStatus() {
            return status;
        }

        /**
         * The only setter, so status is the one field that changes after parsing.
         */
        public void setStatus(int status) {
            this.status = status;
        }
    }
}
