package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.List;

/** Reply of {@code show/gift_list2}: every gift that can be sent and the categories of the gift panel. */
public class GiftListResult extends BaseResult {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** The gifts and their categories. */
    public static class Data implements Serializable {
        @SerializedName("gift_list")
        private List<Gift> giftList;
        @SerializedName("category_list")
        private List<Category> categoryList;

        public List<Gift> getGiftList() {
            return giftList;
        }

        public List<Category> getCategoryList() {
            return categoryList;
        }
    }

    /** A gift: price in coins, its category and place in it, and the star/hot/new labels. */
    public static class Gift implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("name")
        private String name;
        @SerializedName("pic_url")
        private String picUrl;
        @SerializedName("coin_price")
        private long coinPrice;
        @SerializedName("category_id")
        private long categoryId;
        @SerializedName("order")
        private int order;
        @SerializedName("star")
        private boolean star;
        @SerializedName("hot")
        private boolean hot;
        @SerializedName("new")
        private boolean isNew;
        /** The gift's GIF animation, played in the room when it is sent; null when it has none. */
        @SerializedName("anim_url")
        private String animUrl;

        public Gift() {
        }

        /** A copy of another gift (a bag gift is made from the gift list's entry). */
        protected Gift(Gift other) {
            this.id = other.id;
            this.name = other.name;
            this.picUrl = other.picUrl;
            this.coinPrice = other.coinPrice;
            this.categoryId = other.categoryId;
            this.order = other.order;
            this.star = other.star;
            this.hot = other.hot;
            this.isNew = other.isNew;
            this.animUrl = other.animUrl;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public long getCoinPrice() {
            return coinPrice;
        }

        public long getCategoryId() {
            return categoryId;
        }

        public int getOrder() {
            return order;
        }

        public boolean isStar() {
            return star;
        }

        public boolean isHot() {
            return hot;
        }

        public boolean isNew() {
            return isNew;
        }

        public String getAnimUrl() {
            return animUrl;
        }
    }

    /** A tab of the gift panel. */
    public static class Category implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("name")
        private String name;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
