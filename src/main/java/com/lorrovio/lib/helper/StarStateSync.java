/*
 * Pushes live status and visitor counts into the cached favourite-star and recently-viewed lists,
 * and answers whether a star is followed. Both update methods fetch the lists from the app cache
 * and edit the cached objects in place.
 */
package com.lorrovio.lib.helper;

import com.lorrovio.lib.model.FavStarListResult;
import com.lorrovio.lib.model.RecentlyViewStarListResult;
import com.lorrovio.lib.model.RoomListResult;

public final class StarStateSync {
    /**
     * The id is compared with the favourite's room id but with the recently viewed user's star id.
     * Every matching favourite is updated, while only the first recently viewed match is, because
     * of the return.
     */
    public static void updateLiveStatus(long user2RoomId, boolean isLive) {
        if (CacheManager.getAppCache().contains("FavStarList")) {
            for (FavStarListResult.StarInfo starInfo : ((FavStarListResult) CacheManager.getAppCache().get(
                    "FavStarList")).getData().getStarInfoList()) {
                if (starInfo.getRoom().getId() == user2RoomId) {
                    starInfo.getRoom().setIsLive(isLive);
                }
            }
        }
        if (CacheManager.getAppCache().contains("RecentlyViewStarList")) {
            for (RecentlyViewStarListResult.User user : ((RecentlyViewStarListResult) CacheManager.getAppCache().get(
                    "RecentlyViewStarList")).getUsers()) {
                if (user.getStarId() == user2RoomId) {
                    user.setIsLive(isLive);
                    return;
                }
            }
        }
    }

    public static void syncRoomStatus(RoomListResult roomListResult) {
        if (CacheManager.getAppCache().contains("FavStarList") && roomListResult != null) {
            // Favourites are matched by user id against each room entry's id, scanning the whole
            // favourite list once per entry.
            for (RoomListResult.Data data : roomListResult.getDataList()) {
                for (FavStarListResult.StarInfo starInfo : ((FavStarListResult) CacheManager.getAppCache().get(
                        "FavStarList")).getData().getStarInfoList()) {
                    if (starInfo.getUser().getId() == data.getId()) {
                        starInfo.getRoom().setIsLive(data.getIsLive());
                        starInfo.getRoom().setVisitorCount(data.getVisitorCount());
                    }
                }
            }
            return;
        }
    }

    public static boolean isFollowed(long starId) {
        // starId is boxed to Long, so the lookup matches only if the collection stores Long ids.
        return AppHelper.getFavStarIds().contains(starId);
    }

}
