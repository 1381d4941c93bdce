package com.lorrovio.lib.report;

import android.content.Context;

import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;

/**
 * Reports a user action such as "logout" to the server, with the common request parameters. The
 * report is sent in the background and its answer is not waited for.
 */
public final class LogoutRequest {

    /**
     * Sends the report. extra carries an optional detail ("" for none). The context is the
     * screen the action came from.
     */
    public void send(Context context, int userId, String action, String extra) {
        new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "report/user_action")
                .add("user_id", userId)
                .add("action", action)
                .add("extra", extra)
                .add(AppEnvironment.RequestParams.getParams())
                .execute(new ResultCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                    }

                    @Override
                    public void onFailure(BaseResult result) {
                    }
                });
    }
}
