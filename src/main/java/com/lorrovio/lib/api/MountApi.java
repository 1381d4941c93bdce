package com.lorrovio.lib.api;

import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.model.MountListResult;
import com.lorrovio.lib.model.MyMountResult;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.Request;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;

/**
 * Mount ("car") shop requests: the mall's list, the user's own mounts, buying one.
 */
public final class MountApi {

    public static Request<MountListResult> getMountList() {
        return new RequestBuilder<MountListResult>(MountListResult.class, ApiConfig.getBaseUrl(), "shop/car_list");
    }

    /**
     * The mounts the user owns with their expiry times, and the one in use.
     */
    public static Request<MyMountResult> getMyMount(String accessToken) {
        return new RequestBuilder<MyMountResult>(MyMountResult.class, ApiConfig.getBaseUrl(), "shop/my_car")
                .add(accessToken);
    }

    /**
     * Buys a mount with the user's coins; code 30412 means the balance is too low.
     */
    public static Request<BaseResult> buyMount(String accessToken, long mountId) {
        return new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "shop/buy_car")
                .add(accessToken)
                .add(mountId)
                .add("qd", AppEnvironment.RequestParams.getParams().get("f"));
    }
}
