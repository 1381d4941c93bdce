package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

/**
 * Reply of {@code pay/yeepay_wap}: the order id of a phone-card payment, then polled with {@code
 * pay/trade_query}.
 */
public class YeepayResult extends BaseResult {
    @SerializedName("order_id")
    private String orderId;

    public String getOrderId() {
        return orderId;
    }
}
