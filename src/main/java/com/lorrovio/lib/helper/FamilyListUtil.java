/*
 * Maps each family ranking type to an app-cache key and a rank number, and saves or loads a
 * FamilyListResult under that key. Save and load both go through getCacheKey, so any type outside
 * the three listed cases shares the default key and its cached list.
 */
package com.lorrovio.lib.helper;

import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.model.FamilyListResult;

public final class FamilyListUtil {
	public static String getCacheKey(Protocol.FamilyType familyType) {
		String key;
		switch (familyType) {
			case SUPPORT_RANK_FAMILY:
				key = "support_rank_family_list";
				break;
			case STAR_RANK_FAMILY:
				key = "star_count_family_list";
				break;
			case WEALTH_RANK_FAMILY:
				key = "member_count_family_list";
				break;
			default:
				key = "all_family_list";
				break;
		}
		return key;
	}

	public static void saveFamilyList(Protocol.FamilyType familyType,
			FamilyListResult familyListResult) {
		CacheManager.getAppCache().put(getCacheKey(familyType),
				familyListResult);
	}

	public static int getRankType(Protocol.FamilyType type) {
		int rankType;
		switch (type) {
			case SUPPORT_RANK_FAMILY:
				rankType = 2;
				break;
			case STAR_RANK_FAMILY:
				rankType = 1;
				break;
			case WEALTH_RANK_FAMILY:
				rankType = 5;
				break;
			default:
				rankType = 3;
				break;
		}
		return rankType;
	}

	public static FamilyListResult loadFamilyList(
			Protocol.FamilyType familyType) {
		// The cast throws ClassCastException if another kind of object was stored under the same
		// key.
		return (FamilyListResult) CacheManager.getAppCache().get(getCacheKey(familyType));
	}
}
