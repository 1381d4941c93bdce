package com.lorrovio.lib.model;

/** A gift from the user's bag: the gift list's entry with the number held (sent without paying coins). */
public class BagGift extends GiftListResult.Gift {
    private long num;

    public BagGift(GiftListResult.Gift gift) {
        super(gift);
    }

    public long getNum() {
        return num;
    }

    public void setNum(long num) {
        this.num = num;
    }
}
