package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;

/** Reply of {@code payformobile/ali_mobile_sign}: the signed order string handed to the Alipay client. */
public class AlipayOrderNumberResult extends BaseResult {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** The signed order. */
    public static class Data implements Serializable {
        @SerializedName("order_info")
        private String orderInfo;

        public String getOrderInfo() {
            return orderInfo;
        }
    }
}
