package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Reply of {@code user/bag_info/{token}}: the gifts in the user's bag (cached as "BagGiftList"). */
public class BagGiftResult extends BaseResult {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** The bag: gift id (as text) to the number held. */
    public static class Data implements Serializable {
        @SerializedName("bag")
        private HashMap<String, Long> bag;

        /** The bag as the gift panel edits it: gift id (as text) to a Number count. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Map<Object, Object> getBagMap() {
            return (Map) bag;
        }
    }
}
