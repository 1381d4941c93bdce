package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.HashMap;

/** Reply of the my-mounts request: the mounts the user owns. */
public class MyMountResult extends BaseResult {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** Owned mounts: mount id (as text) to expiry time in ms; key "curr" holds the id of the mount in use. */
    public static class Data implements Serializable {
        @SerializedName("cars")
        private HashMap<String, Long> cars;

        public HashMap<String, Long> getCars() {
            return cars;
        }
    }
}
