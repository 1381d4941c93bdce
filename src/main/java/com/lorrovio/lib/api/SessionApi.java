package com.lorrovio.lib.api;

import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.Request;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;

/**
 * Session requests.
 */
public final class SessionApi {

    /**
     * Tells the server the session of this token is in use today (sent once a day per user by
     * UserSession2.refreshUserInfo); the answer is not read.
     */
    public static Request<BaseResult> refreshSession(String accessToken) {
        return new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "user/refresh_session")
                .add(accessToken)
                .add("qd", AppEnvironment.RequestParams.getParams().get("f"));
    }
}
