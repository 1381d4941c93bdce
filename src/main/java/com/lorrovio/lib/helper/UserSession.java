/*
 * Reads session state from the app cache: the access token, and the user info only while logged
 * in. Coin and level checks are built on top of these.
 */
package com.lorrovio.lib.helper;

import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.model.Finance;
import com.lorrovio.lib.model.UserInfoResult;

public final class UserSession {

    public static Boolean isCoinCountAbove(Long value) {
        if (AccountUtils.isLoggedIn()) {
            Finance combo = UserSession.getUserInfo().getData().getFinance();
            // A missing Finance counts as zero coins. The comparison is strict, so a balance equal
            // to value returns false, and a logged-out user also gets false.
            long coinCount = combo != null ? combo.getCoinCount() : 0;
            if (coinCount > value) {
                return true;
            }
        }
        return false;
    }

    public static String getAccessToken() {
        return CacheManager.getAppCache().contains("AccessToken")
                ? (String) CacheManager.getAppCache().get("AccessToken") : null;
    }

    public static void checkUpgrade(long prevExp, long currExp) {
        // Posts one USER_UPGRADE event only when the level rises, even if several levels are
        // skipped. An equal or lower level posts nothing.
        long level0 = LevelUtil.getLevelInfo(prevExp).getLevel();
        long level1 = LevelUtil.getLevelInfo(currExp).getLevel();
        if (level1 > level0) {
            EventBus.getInstance().post(EventType.USER_UPGRADE);
        }
    }

    public static UserInfoResult getUserInfo() {
        return AccountUtils.isLoggedIn() ? (UserInfoResult) CacheManager.getAppCache().get(
                "UserInfo") : null;
    }
}
