package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The mounts sold in the mount mall (cached as "MountMall"). */
public class MountListResult extends BaseListResult<MountListResult.MountItem> {
    /**
     * A mount: price in coins, whether only VIPs may buy it, and (for the user's own mounts) when
     * it expires.
     */
    public static class MountItem implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("name")
        private String name;
        @SerializedName("price")
        private long price;
        @SerializedName("pic_url")
        private String picUrl;
        @SerializedName("vip")
        private boolean vipMount;
        private long effectiveTime;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public long getPrice() {
            return price;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public boolean isVipMount() {
            return vipMount;
        }

        public long getEffectiveTime() {
            return effectiveTime;
        }

        public void setEffectiveTime(long effectiveTime) {
            this.effectiveTime = effectiveTime;
        }
    }
}
