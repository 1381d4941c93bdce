package com.lorrovio.lib.api;

import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.model.TimeStampResult;
import com.lorrovio.sdk.request.Request;
import com.lorrovio.sdk.request.RequestBuilder;

/**
 * The server clock, used to count down mount and badge expiry times.
 */
public final class TimeStampApi {

    /**
     * The server's current time, as a hexadecimal string of seconds.
     */
    public static Request<TimeStampResult> getTimeStamp() {
        return new RequestBuilder<TimeStampResult>(TimeStampResult.class, ApiConfig.getBaseUrl(), "public/timestamp");
    }
}
