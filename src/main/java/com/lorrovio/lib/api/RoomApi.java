package com.lorrovio.lib.api;

import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.model.RoomListResult;
import com.lorrovio.sdk.request.Request;
import com.lorrovio.sdk.request.RequestBuilder;

/**
 * Room-list requests that are not one of the plaza tabs built by AppHelper.roomListRequest.
 */
public final class RoomApi {

    /**
     * The newest stars' rooms, at most size of them.
     */
    public static Request<RoomListResult> getNewRooms(int size) {
        return new RequestBuilder<RoomListResult>(RoomListResult.class, ApiConfig.getBaseUrl(), "public/room_new")
                .add("page", 1)
                .add("size", size);
    }

    /**
     * The first size rooms of the star ranking (the order of the plaza's ALL_RANK_STAR tab).
     */
    public static Request<RoomListResult> getRoomList(int size) {
        return new RequestBuilder<RoomListResult>(RoomListResult.class, ApiConfig.getBaseUrl(), "public/room_list")
                .add("page", 1)
                .add("size", size)
                .add("sort", 3);
    }
}
