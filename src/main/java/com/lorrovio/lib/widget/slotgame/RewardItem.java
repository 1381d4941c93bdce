package com.lorrovio.lib.widget.slotgame;

import com.lorrovio.lib.config.ApiConfig;

import java.util.Locale;

/**
 * One reward on the slot machine wheel: its id (the key a win names), display name and amount.
 * The icon is served by the API server under "slot/icon/"; "COIN10000" uses a bundled icon.
 */
public final class RewardItem {

    private final String id;
    private final String name;
    private final int amount;

    public RewardItem(String id, String name, int amount) {
        this.id = id;
        this.name = name;
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }

    public String getIconUrl() {
        return ApiConfig.getBaseUrl() + "slot/icon/" + id.toLowerCase(Locale.ROOT) + ".png";
    }
}
