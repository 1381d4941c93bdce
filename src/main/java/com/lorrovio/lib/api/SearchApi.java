package com.lorrovio.lib.api;

import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.model.RoomListResult;
import com.lorrovio.sdk.request.Request;
import com.lorrovio.sdk.request.RequestBuilder;

/**
 * Room search, 10 rooms a page.
 */
public final class SearchApi {

    private static final int PAGE_SIZE = 10;

    /**
     * Rooms whose star's nickname contains the keyword.
     */
    public static Request<RoomListResult> searchByKeyword(String keyword, int page) {
        return new RequestBuilder<RoomListResult>(RoomListResult.class, ApiConfig.getBaseUrl(), "public/room_search")
                .add("keyword", keyword)
                .add("page", page)
                .add("size", PAGE_SIZE);
    }

    /**
     * The room with this id (a search for a number).
     */
    public static Request<RoomListResult> searchByRoomId(long roomId, int page) {
        return new RequestBuilder<RoomListResult>(RoomListResult.class, ApiConfig.getBaseUrl(), "public/room_search")
                .add("room_id", roomId)
                .add("page", page)
                .add("size", PAGE_SIZE);
    }
}
