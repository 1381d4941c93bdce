package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Reply of {@code public/poster}: the banners at the top of the room list. */
public class BannerResult extends BaseListResult<BannerResult.Data> {
    /** A banner: its picture and the page it opens. */
    public static class Data implements Serializable {
        @SerializedName("pic_url")
        private String picUrl;
        @SerializedName("click_url")
        private String clickUrl;
        @SerializedName("title")
        private String title;

        public String getPicUrl() {
            return picUrl;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public String getTitle() {
            return title;
        }
    }
}
