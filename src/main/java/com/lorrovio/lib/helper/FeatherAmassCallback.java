/*
 * Handles the reply to a feather/amass request on both the success and failure paths. On success
 * it adds one to the cached feather count, resets FeatherManager's shared failure counter and
 * posts GET_FEATHER_SUCCESS. On failure it retries at once until the counter is used up. A null
 * result or a logged-out user does nothing.
 */
package com.lorrovio.lib.helper;

import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.sdk.request.BaseResult;

final class FeatherAmassCallback extends ResultCallback<BaseResult> {

    private static void handleResult(BaseResult result) {
        if (AccountUtils.isLoggedIn() && result != null) {
            int featherCount = 0;
            UserInfoResult infoResult = UserSession.getUserInfo();
            if (infoResult.getData().getFinance() != null) {
                featherCount = infoResult.getData().getFinance().getFeatherCount();
            }
            if (result.isSuccess()) {
                featherCount++;
                if (infoResult.getData().getFinance() != null) {
                    infoResult.getData().getFinance().setFeatherCount(featherCount);
                }
                // The changed object is stored back under "UserInfo", so later getUserInfo reads
                // see the new count.
                CacheManager.getAppCache().put("UserInfo", infoResult);
                FeatherManager.failCount = 0;
                EventBus.getInstance().post(EventType.GET_FEATHER_SUCCESS);
            } else {
                // From 0, three failures in a row each retry at once, taking the counter to 1, 2
                // and 3. The fourth sees 3, resets it to 0 and falls through to scheduling.
                if (FeatherManager.failCount >= 3) {
                    FeatherManager.failCount = 0;
                } else {
                    FeatherManager.failCount++;
                    FeatherManager.amassFeather();
                    return;
                }
            }
            // Every path that does not retry reaches this check, so the polling timer is rearmed
            // only while the cached count is below 10.
            if (featherCount < 10) {
                FeatherManager.scheduleFeatherCheck();
            }
        }
    }

    @Override
    public void onSuccess(BaseResult result) {
        handleResult(result);
    }

    @Override
    public void onFailure(BaseResult result) {
        handleResult(result);
    }
}
