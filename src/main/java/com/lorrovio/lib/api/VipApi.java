package com.lorrovio.lib.api;

import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.Request;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;

/**
 * VIP purchase requests.
 */
public final class VipApi {

    /**
     * Buys or renews a service with coins. operations names the action and the service, e.g.
     * {"buy", "vip"} or {"renew", "vip"}, giving the path shop/buy_vip or shop/renew_vip; monthIndex
     * is 0 for one month and 1 for twelve.
     */
    public static Request<BaseResult> requestVipOperation(String accessToken, String[] operations, int monthIndex) {
        StringBuilder path = new StringBuilder("shop/");
        for (int i = 0; i < operations.length; i++) {
            if (i > 0) {
                path.append('_');
            }
            path.append(operations[i]);
        }
        return new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), path.toString())
                .add(accessToken)
                .add("month", monthIndex)
                .add("qd", AppEnvironment.RequestParams.getParams().get("f"));
    }
}
