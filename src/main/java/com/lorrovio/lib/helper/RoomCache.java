package com.lorrovio.lib.helper;

import com.lorrovio.lib.CacheStore.Protocol.RoomListType;
import com.lorrovio.lib.model.RoomListResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The room lists of the plaza tabs, kept in the app cache under each list type's key. A freshly
 * fetched page also brings the rooms of every other cached list up to date (live state, visitors,
 * followers), so a star shows the same state on every tab.
 */
public final class RoomCache {

    private RoomCache() {
    }

    /**
     * The cached list of this type, or null.
     */
    public static RoomListResult get(RoomListType type) {
        Object cached = CacheManager.getAppCache().get(type.getKey());
        return cached instanceof RoomListResult ? (RoomListResult) cached : null;
    }

    /**
     * Stores the list as the one of this type.
     */
    public static void save(RoomListType type, RoomListResult result) {
        CacheManager.getAppCache().put(type.getKey(), result);
    }

    /**
     * Copies the state of the fetched rooms into the rooms of every cached list. The cached
     * objects are updated in place, so their save times (which decide when a tab reloads) stay.
     */
    public static void save(RoomListResult fresh) {
        if (fresh == null || fresh.getDataList() == null) {
            return;
        }
        Map<Long, RoomListResult.Data> rooms = new HashMap<Long, RoomListResult.Data>();
        for (RoomListResult.Data room : fresh.getDataList()) {
            rooms.put(room.getId(), room);
        }
        for (RoomListType type : RoomListType.values()) {
            RoomListResult cached = get(type);
            if (cached == null || cached == fresh || cached.getDataList() == null) {
                continue;
            }
            List<RoomListResult.Data> cachedRooms = cached.getDataList();
            for (RoomListResult.Data room : cachedRooms) {
                RoomListResult.Data update = rooms.get(room.getId());
                if (update != null && update != room) {
                    room.setIsLive(update.getIsLive());
                    room.setVisitorCount(update.getVisitorCount());
                    room.setFollowers(update.getFollowers());
                }
            }
        }
    }
}
