package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.lib.helper.UserSession;

import java.io.Serializable;

/** A user's money: coins held and spent (wealth level), beans received (star level) and feathers. */
public class Finance implements Serializable {
    @SerializedName("coin_count")
    private long coinCount;
    @SerializedName("coin_spend_total")
    private long coinSpendTotal;
    @SerializedName("bean_count")
    private long beanCount;
    @SerializedName("bean_count_total")
    private long beanCountTotal;
    @SerializedName("feather_count")
    private int featherCount;
    @SerializedName("feather_receive_total")
    private long featherReceiveTotal;

    public long getCoinCount() {
        return coinCount;
    }

    public void setCoinCount(long coinCount) {
        this.coinCount = coinCount;
    }

    public long getCoinSpendTotal() {
        return coinSpendTotal;
    }

    public long getBeanCount() {
        return beanCount;
    }

    public long getBeanCountTotal() {
        return beanCountTotal;
    }

    public int getFeatherCount() {
        return featherCount;
    }

    public void setFeatherCount(int featherCount) {
        this.featherCount = featherCount;
    }

    public long getFeatherReceiveTotal() {
        return featherReceiveTotal;
    }

    /**
     * Sets the total of coins spent. With {@code checkUpgrade} (a spend made on this device before the
     * server confirms it), a total that reaches a higher wealth level posts USER_UPGRADE at once.
     */
    public void setCoinSpendTotal(long coinSpendTotal, boolean checkUpgrade) {
        long previous = this.coinSpendTotal;
        this.coinSpendTotal = coinSpendTotal;
        if (checkUpgrade) {
            UserSession.checkUpgrade(previous, coinSpendTotal);
        }
    }

    public void setBeanCount(int beanCount) {
        this.beanCount = beanCount;
    }
}
