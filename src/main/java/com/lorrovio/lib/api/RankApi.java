package com.lorrovio.lib.api;

import com.lorrovio.lib.core.ApiConfig;
import com.lorrovio.lib.core.data.RoomInfo;
import com.lorrovio.lib.model.RankSpendResult;
import com.lorrovio.sdk.request.Request;
import com.lorrovio.sdk.request.RequestBuilder;

public final class RankApi {

	/**
	 * roomInfo must be non-null; segments go in order: room_user_ plus room id, then userId.
	 */
	public static Request<RankSpendResult> rankSpend(RoomInfo roomInfo, long userId, int size) {
		
		return new RequestBuilder<RankSpendResult>(RankSpendResult.class, ApiConfig.getBaseUrl(), "rank")
					.append("room_user_"+roomInfo.getId())
					.append(userId)
					.param("size", size);
	}
	
}
