package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Reply of {@code properties/list}: the server's text settings (cached as a map "properties_list"). */
public class PropertiesListResult extends BaseListResult<PropertiesListResult.Data> {
    /** A setting: its key and text. */
    public static class Data implements Serializable {
        @SerializedName("id")
        private String mId;
        @SerializedName("content")
        private String mContent;

        public String getmId() {
            return mId;
        }

        public String getmContent() {
            return mContent;
        }
    }
}
