/*
 * Orders audience users for a ranking, highest coin spend first; ties are broken by VIP type and
 * by the level derived from total coin spend. The raw Comparator casts both arguments to
 * AudienceResult.User.
 */
package com.lorrovio.lib.ui;

import com.lorrovio.lib.CacheStore;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.model.AudienceResult;

import java.util.Comparator;

/**
 * @function 贵族粉丝排行比较器
 */
public final class UserSpendComparator implements Comparator {

    /*
     * 先按消费多少进行比较(ret = u2.getCoinSpend() - u1.getCoinSpend()), 如果没有分出胜负:
     * 1.有超级贵族时，按贵族类型高低排序。
     * 2.一方是普通贵族或体验贵族而另一方不是时，非贵族只有等级比对方高且超过10级才排在前面。
     * 3.其余情况按等级高低排序。
     */
    @Override
    public final int compare(Object left, Object right) {
        AudienceResult.User u1 = (AudienceResult.User) left;
        AudienceResult.User u2 = (AudienceResult.User) right;

        // A positive result puts left after right, so the larger spender comes first.
        int ret = (int) (u2.getCoinSpend() - u1.getCoinSpend());
        if (ret == 0) { // coin spend equal, then compare VIP type.
            if (u2.getVipType() != CacheStore.Protocol.VipLevel.SUPER_VIP && u1.getVipType() != CacheStore.Protocol.VipLevel.SUPER_VIP) {
                // both non-SUPER_VIP users, compare level
                ret = (int) (LevelUtil.getLevelInfo(u2.getFinance().getCoinSpendTotal()).getLevel() - LevelUtil.getLevelInfo(u1.getFinance().getCoinSpendTotal()).getLevel());
                // Right is a common or trial VIP and left is not a super VIP: right comes first
                // unless left out-levels right and is above level 10, e.g. left 12 against right 8
                // gives -1, left 9 against right 5 gives 1.
                if (u2.getVipType() == CacheStore.Protocol.VipLevel.COMMON_VIP || u2.getVipType() == CacheStore.Protocol.VipLevel.TRIAL_VIP) {
                    if (ret >= 0) {
                        ret = 1;
                    } else if (LevelUtil.getLevelInfo(u1.getFinance().getCoinSpendTotal()).getLevel() > 10) {
                        ret = -1;
                    } else {
                        ret = 1;
                    }
                } else if (u1.getVipType() == CacheStore.Protocol.VipLevel.COMMON_VIP || u1.getVipType() == CacheStore.Protocol.VipLevel.TRIAL_VIP) {
                    if (ret <= 0) {
                        ret = -1;
                    } else if (LevelUtil.getLevelInfo(u2.getFinance().getCoinSpendTotal()).getLevel() > 10) {
                        ret = 1;
                    } else {
                        ret = -1;
                    }
                } else if (ret == 0) {
                    ret = (int) (LevelUtil.getLevelInfo(u2.getFinance().getCoinSpendTotal()).getLevel() - LevelUtil.getLevelInfo(u1.getFinance().getCoinSpendTotal()).getLevel());
                }
            } else {
                // At least one is a super VIP: the VIP type with the higher ordinal sorts first.
                ret = u2.getVipType().ordinal() - u1.getVipType().ordinal();
            }
        }

        return ret;
    }
}
