package com.lorrovio.lib.api;

import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.model.FamilyInfoResult;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.Request;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;

/**
 * Family requests.
 */
public final class FamilyApi {

    /**
     * A family's details: name, picture, badge, counts, the leader and the stewards.
     */
    public static Request<FamilyInfoResult> getFamilyInfo(long familyId) {
        return new RequestBuilder<FamilyInfoResult>(FamilyInfoResult.class, ApiConfig.getBaseUrl(), "public/family_info")
                .add(familyId);
    }

    /**
     * Withdraws one of the user's pending applications (to create or to join a family), named by
     * the id of its apply record.
     */
    public static Request<BaseResult> disapplyFamily(String accessToken, String applyId) {
        return new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "member/cancel_apply")
                .add(accessToken)
                .add(applyId)
                .add("qd", AppEnvironment.RequestParams.getParams().get("f"));
    }
}
