/*
 * Checks whether a user id appears in an underscore-separated list of official ids, caching the
 * list so that later calls without one can reuse it.
 */
package com.lorrovio.lib.helper;

import com.lorrovio.sdk.util.StringUtils;

public final class OfficialUserChecker {
    public static boolean isOfficialUser(String officialUserIds, String userId) {
        String key = "official_user_id";

        // A non-empty list replaces the cached one, and an empty or null list falls back to the
        // cache.
        if (StringUtils.isEmpty(officialUserIds)) {
            officialUserIds = (String) CacheManager.getAppCache().get(key);
        } else {
            CacheManager.getAppCache().put(key, officialUserIds);
        }

        if (!StringUtils.isEmpty(officialUserIds)) {
            String[] ids = officialUserIds.split("_");

            for (String id : ids) {
                // For example, "12_34_56" with userId "34" returns true. A null userId never
                // matches.
                if (id.equals(userId)) {
                    return true;
                }
            }
        }

        return false;
    }
}
