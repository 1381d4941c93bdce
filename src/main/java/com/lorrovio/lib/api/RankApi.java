package com.lorrovio.lib.api;

import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.CacheStore.Protocol.RoomInfo;
import com.lorrovio.lib.model.RankSpendResult;
import com.lorrovio.lib.model.RankStarResult;
import com.lorrovio.sdk.request.Request;
import com.lorrovio.sdk.request.RequestBuilder;

public final class RankApi {

	/**
	 * roomInfo must be non-null; segments go in order: room_user_ plus room id, then userId.
	 */
	public static Request<RankSpendResult> rankSpend(RoomInfo roomInfo, long userId, int size) {
		
		return new RequestBuilder<RankSpendResult>(RankSpendResult.class, ApiConfig.getBaseUrl(), "rank")
					.add("room_user_"+roomInfo.getId())
					.add(userId)
					.add("size", size);
	}
	
	/**
	 * The ranking of stars by beans received over the period via ("", "month" or "total").
	 */
	public static Request<RankStarResult> starTop(String via) {
		return new RequestBuilder<RankStarResult>(RankStarResult.class, ApiConfig.getBaseUrl(), "rank/star_top")
					.add("via", via);
	}

	/**
	 * The ranking of stars by feathers received over the period via.
	 */
	public static Request<RankStarResult> featherTop(String via) {
		return new RequestBuilder<RankStarResult>(RankStarResult.class, ApiConfig.getBaseUrl(), "rank/feather_top")
					.add("via", via);
	}

	/**
	 * The ranking of stars by songs ordered over the period via.
	 */
	public static Request<RankStarResult> songOrder(String via) {
		return new RequestBuilder<RankStarResult>(RankStarResult.class, ApiConfig.getBaseUrl(), "rank/song_order")
					.add("via", via);
	}

}
