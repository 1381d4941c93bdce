/*
 * Describes one page of a star's photos; the rows come through the BaseListResult type parameter,
 * and each Data is one photo as Gson reads it. setPraise is its only setter, letting a screen
 * raise the shown count after praising a photo without reloading the page.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A page of a star's photo album. */
public class StarPhotoListResult extends BaseListResult<StarPhotoListResult.Data> {
    /**
     * A photo: its picture, thumbnail, short address (used to praise it), title, time (ms) and
     * praise count.
     */
    public static class Data implements Serializable {
        @SerializedName("pic_url")
        private String picUrl;
        @SerializedName("thumbnail")
        private String thumbnail;
        @SerializedName("short_url")
        private String shortUrl;
        @SerializedName("title")
        private String title;
        @SerializedName("timestamp")
        private long timestamp;
        /**
         * An int count; Gson leaves it 0 when the key is missing, the same value as a photo nobody
         * has praised.
         */
        @SerializedName("praise")
        private int praise;

        public String getPicUrl() {
            return picUrl;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getShortUrl() {
            return shortUrl;
        }

        public String getTitle() {
            return title;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getPraise() {
            return praise;
        }

        public void setPraise(int praise) {
            this.praise = praise;
        }
    }
}
