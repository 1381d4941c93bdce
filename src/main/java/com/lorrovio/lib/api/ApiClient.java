package com.lorrovio.lib.api;

import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.model.FamilyListResult;
import com.lorrovio.lib.model.OnlineVisitorCountResult;
import com.lorrovio.sdk.request.Request;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.request.ResultListener;

/**
 * Requests of the main screen's menus and family lists: the number of visitors online and the
 * ranked family lists.
 */
public final class ApiClient {

    private static final ApiClient sInstance = new ApiClient();

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return sInstance;
    }

    /**
     * Sends the online-visitor count request; the listener gets an OnlineVisitorCountResult.
     */
    public void requestOnlineVisitorCount(ResultListener<? super OnlineVisitorCountResult> listener) {
        new RequestBuilder<OnlineVisitorCountResult>(OnlineVisitorCountResult.class, ApiConfig.getBaseUrl(),
                "public/online_count").execute(listener);
    }

    /**
     * One page of families ranked by rankType (FamilyListUtil.getRankType); order is 1 for
     * ascending and -1 for descending.
     */
    public static Request<FamilyListResult> getFamilyList(int size, int page, int rankType, int order) {
        return new RequestBuilder<FamilyListResult>(FamilyListResult.class, ApiConfig.getBaseUrl(), "public/family_list")
                .add("size", size)
                .add("page", page)
                .add("type", rankType)
                .add("order", order);
    }
}
