/*
 * Turns a total of spent coins into a level, the span and progress within that level, and, for the
 * coin ladder, VIP-related limits; it also maps levels to icon resources. buildLevelInfo walks one
 * of two ascending threshold tables and is the single place results are computed: the coin table
 * yields a VipLevelInfo and the wealth table a plain LevelInfo. The public getters pick the table
 * and the VIP status, and getCurrentLevelProgress feeds the logged-in user's cached spend total
 * through the same path.
 */
package com.lorrovio.lib.helper;

import com.lorrovio.lib.R;
import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.model.Finance;

public final class LevelUtil {
    /**
     * Indexed by level, with getLevelIcon clamping the index to 0..39.
     */
    private static final int[] levelIconIds = {
            R.drawable.LEVEL_ICON_1,
            R.drawable.LEVEL_ICON_2,
            R.drawable.LEVEL_ICON_3,
            R.drawable.LEVEL_ICON_4,
            R.drawable.LEVEL_ICON_5,
            R.drawable.LEVEL_ICON_6,
            R.drawable.LEVEL_ICON_7,
            R.drawable.LEVEL_ICON_8,
            R.drawable.LEVEL_ICON_9,
            R.drawable.LEVEL_ICON_10,
            R.drawable.LEVEL_ICON_11,
            R.drawable.LEVEL_ICON_12,
            R.drawable.LEVEL_ICON_13,
            R.drawable.LEVEL_ICON_14,
            R.drawable.LEVEL_ICON_15,
            R.drawable.LEVEL_ICON_16,
            R.drawable.LEVEL_ICON_17,
            R.drawable.LEVEL_ICON_18,
            R.drawable.LEVEL_ICON_19,
            R.drawable.LEVEL_ICON_20,
            R.drawable.LEVEL_ICON_21,
            R.drawable.LEVEL_ICON_22,
            R.drawable.LEVEL_ICON_23,
            R.drawable.LEVEL_ICON_24,
            R.drawable.LEVEL_ICON_25,
            R.drawable.LEVEL_ICON_26,
            R.drawable.LEVEL_ICON_27,
            R.drawable.LEVEL_ICON_28,
            R.drawable.LEVEL_ICON_29,
            R.drawable.LEVEL_ICON_30,
            R.drawable.LEVEL_ICON_31,
            R.drawable.LEVEL_ICON_32,
            R.drawable.LEVEL_ICON_33,
            R.drawable.LEVEL_ICON_34,
            R.drawable.LEVEL_ICON_35,
            R.drawable.LEVEL_ICON_36,
            R.drawable.LEVEL_ICON_37,
            R.drawable.LEVEL_ICON_38,
            R.drawable.LEVEL_ICON_39,
            R.drawable.LEVEL_ICON_40,
            R.drawable.LEVEL_ICON_41,
    };
    private static final int[] vipIconIds = {
            R.drawable.VIP_ICON_1,
            R.drawable.VIP_ICON_2,
            R.drawable.VIP_ICON_3,
            R.drawable.VIP_ICON_4,
            R.drawable.VIP_ICON_5,
            R.drawable.VIP_ICON_6,
            R.drawable.VIP_ICON_7,
            R.drawable.VIP_ICON_8,
            R.drawable.VIP_ICON_9,
            R.drawable.VIP_ICON_10,
            R.drawable.VIP_ICON_11,
            R.drawable.VIP_ICON_12,
            R.drawable.VIP_ICON_13,
            R.drawable.VIP_ICON_14,
            R.drawable.VIP_ICON_15,
            R.drawable.VIP_ICON_16,
            R.drawable.VIP_ICON_17,
            R.drawable.VIP_ICON_18,
            R.drawable.VIP_ICON_19,
            R.drawable.VIP_ICON_20,
            R.drawable.VIP_ICON_21,
            R.drawable.VIP_ICON_22,
            R.drawable.VIP_ICON_23,
            R.drawable.VIP_ICON_24,
            R.drawable.VIP_ICON_25,
            R.drawable.VIP_ICON_26,
            R.drawable.VIP_ICON_27,
            R.drawable.VIP_ICON_28,
            R.drawable.VIP_ICON_29,
            R.drawable.VIP_ICON_30,
            R.drawable.VIP_ICON_31,
    };
    /**
     * Forty ascending totals; the level is how many of them the spend total has reached, so coin
     * levels run from 0 to 40, the value getMaxLevel returns.
     */
    private static final long[] coinLevelThresholds = {
            1000L,
            2000L,
            5000L,
            10000L,
            20000L,
            36000L,
            60000L,
            94000L,
            140000L,
            200000L,
            300000L,
            420000L,
            570000L,
            750000L,
            1000000L,
            1280000L,
            1580000L,
            1900000L,
            2250000L,
            2630000L,
            3030000L,
            3460000L,
            3930000L,
            4440000L,
            4990000L,
            5580000L,
            6220000L,
            6910000L,
            7650000L,
            8440000L,
            9290000L,
            10220000L,
            11270000L,
            12480000L,
            13910000L,
            15640000L,
            17770000L,
            20420000L,
            23730000L,
            27840000L,
    };
    /**
     * Thirty-one ascending totals, so wealth levels run from 0 to 31.
     */
    private static final long[] wealthLevelThresholds = {
            5000L,
            20000L,
            50000L,
            90000L,
            150000L,
            250000L,
            400000L,
            600000L,
            1000000L,
            1500000L,
            2200000L,
            3000000L,
            4000000L,
            5000000L,
            6000000L,
            8000000L,
            10000000L,
            12500000L,
            15000000L,
            17500000L,
            20000000L,
            23000000L,
            26000000L,
            29500000L,
            33000000L,
            37000000L,
            41000000L,
            45500000L,
            50000000L,
            55000000L,
            60000000L,
    };

    public static int getMaxLevel() {
        return 40;
    }

    public static int getLevelIcon(int level) {
        // The absolute value is taken before clamping, so -5 gives index 5 and 45 gives index 39.
        return levelIconIds[Math.min(Math.abs(level), 39)];
    }

    private static LevelInfo buildLevelInfo(long coinSpendTotal, final Protocol.VipLevel vipLevel, boolean wealth) {
        // These start at 1 so the ratio is 1, not 0/0, when no threshold stops the loop.
        long totalLevelCoin = 1;
        long levelCoin = 1;
        long currentLevel = 0;
        long[] thresholds;
        // The two tables differ, so the same total gives different levels: 6000 is coin level 3
        // but wealth level 1.
        if (wealth) {
            thresholds = wealthLevelThresholds;
        } else {
            thresholds = coinLevelThresholds;
        }
        // For a total of 3500 on the coin table, 1000 and 2000 are passed (level 2) and 5000 stops
        // the loop, so progress is 3500 - 2000 = 1500 of a 3000 span, a ratio of 0.5.
        for (int i = 0; i < thresholds.length; i++) {
            if (coinSpendTotal < thresholds[i]) {
                // the first level starts at zero
                levelCoin = coinSpendTotal - (i == 0 ? 0 : thresholds[i - 1]);
                totalLevelCoin = thresholds[i] - (i == 0 ? 0 : thresholds[i - 1]);
                break;
            }
            currentLevel++;
        }
        // A total at or past the last threshold never breaks the loop, so the level equals the
        // table length and progress and span both stay 1, a ratio of 1.
        if (!wealth) {
            boolean vip = false;
            boolean ableToHeardIcon = false;
            int maxLevel = 50;
            int nextLevelCoins = 30000;
            // SUPER_VIP, COMMON_VIP and TRIAL_VIP are decided by the passed VIP level alone; any
            // other value falls to the level ladder below.
            if (vipLevel == Protocol.VipLevel.SUPER_VIP) {
                ableToHeardIcon = true;
                vip = true;
                maxLevel = 100;
                nextLevelCoins = 0;
            } else if (vipLevel == Protocol.VipLevel.COMMON_VIP || vipLevel == Protocol.VipLevel.TRIAL_VIP) {
                ableToHeardIcon = true;
                vip = true;
                maxLevel = 70;
                nextLevelCoins = 0;
            } else {
                // Without VIP status, level 4 or above sets both flags with a next-coins value of
                // 0. Levels 3, 2 and 1 give 2000, 5000 and 10000, and level 0 keeps both flags
                // false with maxLevel 30 and 30000.
                if (currentLevel > 3) {
                    ableToHeardIcon = true;
                    vip = true;
                    maxLevel = 50;
                    nextLevelCoins = 0;
                } else if (currentLevel > 2) {
                    ableToHeardIcon = false;
                    vip = false;
                    maxLevel = 50;
                    nextLevelCoins = 2000;
                } else if (currentLevel > 1) {
                    ableToHeardIcon = false;
                    vip = false;
                    maxLevel = 50;
                    nextLevelCoins = 5000;
                } else if (currentLevel > 0) {
                    ableToHeardIcon = false;
                    vip = false;
                    maxLevel = 50;
                    nextLevelCoins = 10000;
                } else {
                    maxLevel = 30;
                    nextLevelCoins = 30000;
                }
            }
            // The span and in-level totals become LevelInfo's levelSpan and progress, and
            // ableToHeardIcon becomes the rankVisible flag that isReached returns.
            return new LevelUtil.VipLevelInfo(currentLevel, totalLevelCoin, levelCoin, vip, ableToHeardIcon, maxLevel, nextLevelCoins);
        }
        return new LevelInfo(currentLevel, totalLevelCoin, levelCoin);
    }

    public static VipLevelInfo getLevelInfo(long coinSpendTotal) {
        // The cast holds because buildLevelInfo with wealth false always returns a VipLevelInfo.
        return (VipLevelInfo) buildLevelInfo(coinSpendTotal, Protocol.VipLevel.NONE, false);
    }

    public static VipLevelInfo getLevelInfoForVip(long coinSpendTotal, Protocol.VipLevel vipLevel) {
        return (VipLevelInfo) buildLevelInfo(coinSpendTotal, vipLevel, false);
    }

    public static VipLevelInfo getLevelInfo(Finance finance) {
        // Same as the long overload, reading the spend total from the given Finance.
        return (VipLevelInfo) buildLevelInfo(finance.getCoinSpendTotal(), Protocol.VipLevel.NONE, false);
    }

    public static float getCurrentLevelProgress() {
        float progress = 0;
        // Returns 0 when not logged in; otherwise it uses the cached Finance, so it reflects local
        // updates such as those made when sending gifts.
        if (AccountUtils.isLoggedIn()) {
            LevelInfo levelInfo = LevelUtil.getLevelInfo(UserSession.getUserInfo().getData().getFinance().getCoinSpendTotal());
            progress = levelInfo.getProgressRatio();
        }
        return progress;
    }

    public static int getBadgeIcon(int vipLevel) {
        // Clamped to the table's last index, 30, after taking the absolute value.
        return LevelUtil.vipIconIds[Math.min(Math.abs(vipLevel), LevelUtil.vipIconIds.length - 1)];
    }

    public static LevelInfo getWealthLevelInfo(long coinSpendTotal) {
        // The result is a plain LevelInfo, so it cannot be cast to VipLevelInfo.
        return buildLevelInfo(coinSpendTotal, Protocol.VipLevel.NONE, true);
    }

    public static final class VipLevelInfo extends LevelInfo {
        /**
         * These defaults are always overwritten by the only constructor.
         */
        private int maxLevel = 30;
        private int nextLevelCoins = 30000;
        private boolean vip = false;
        private boolean rankVisible = false;

        public VipLevelInfo(long level, long levelSpan, long progress, boolean vip, boolean rank, int maxLevel, int nextLevelCoins) {
            super(level, levelSpan, progress);
            this.vip = vip;
            this.rankVisible = rank;
            this.maxLevel = maxLevel;
            this.nextLevelCoins = nextLevelCoins;
        }

        public final int getMaxLevel() {
            return maxLevel;
        }

        public final int getNextLevelCoins() {
            return nextLevelCoins;
        }

        public final boolean isVip() {
            return vip;
        }

        /**
         * Whether the level reaches the rank that may use the restricted chat features (VIPs and
         * levels above 3).
         */
        public final boolean isReached() {
            return rankVisible;
        }

    }

    public static class LevelInfo {
        protected long level;
        protected long levelSpan;
        protected long progress;
        protected float progressRatio;

        public LevelInfo(long level, long levelSpan, long progress) {
            this.level = level;
            this.levelSpan = levelSpan;
            this.progress = progress;
            // The ratio is fixed at construction. A span of 0 yields 0 instead of dividing by
            // zero, and buildLevelInfo never produces one, since its thresholds strictly increase
            // and the default span is 1.
            this.progressRatio = levelSpan == 0 ? 0f : (float) ((double) this.progress / (double) levelSpan);
        }

        public final long getLevel() {
            return level;
        }

        public final long getLevelSpan() {
            return levelSpan;
        }

        public final long getProgress() {
            return progress;
        }

        public final float getProgressRatio() {
            return progressRatio;
        }
    }

}
