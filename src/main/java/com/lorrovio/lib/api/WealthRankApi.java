package com.lorrovio.lib.api;

import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.model.RankWealthResult;
import com.lorrovio.sdk.request.Request;
import com.lorrovio.sdk.request.RequestBuilder;

/**
 * The wealth (spending) ranking.
 */
public final class WealthRankApi {

    /**
     * The ranking over the period named by key: "" for the current one, "month" or "total".
     */
    public static Request<RankWealthResult> fetchRank(String key) {
        return new RequestBuilder<RankWealthResult>(RankWealthResult.class, ApiConfig.getBaseUrl(), "rank/wealth_top")
                .add("via", key);
    }
}
