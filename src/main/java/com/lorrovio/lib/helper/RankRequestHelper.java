/*
 * Maps a rank type to its API request and builds the cache key for rank results, so fetching and
 * cache lookups use the same key.
 */
package com.lorrovio.lib.helper;

import com.lorrovio.lib.api.RankApi;
import com.lorrovio.lib.CacheStore.Protocol.RankType;
import com.lorrovio.lib.model.RankStarResult;
import com.lorrovio.sdk.request.Request;

public final class RankRequestHelper {

    public static Request<RankStarResult> fetchRank(RankType type, String via) {
        // Only RANK_SONG_ORDER and RANK_FEATHER_TOP have their own requests. Every other type
        // falls back to starTop.
        switch (type) {
            case RANK_SONG_ORDER:
                return RankApi.songOrder(via);
            case RANK_FEATHER_TOP:
                return RankApi.featherTop(via);
            default:
                return RankApi.starTop(via);
        }
    }

    public static String buildRankKey(RankType type, String via) {
        // The type code is followed directly by via, with no separator: code 3 with via "home"
        // gives "3home".
        return new StringBuilder().append(type.getCode()).append(via).toString();
    }

    public static RankStarResult getCachedRank(RankType type, String via) {
        return (RankStarResult) CacheManager.getAppCache().get(
                RankRequestHelper.buildRankKey(type, via));
    }
}
