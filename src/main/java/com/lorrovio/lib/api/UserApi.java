/*
 * Builds the user-related requests: a profile archive and badges by user id, the caller's own info
 * and recharge history by token, and a photo praise. Each method only assembles a typed Request
 * against the configured base URL; none of them sends it.
 */
package com.lorrovio.lib.api;

import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.model.RechargeRecordListResult;
import com.lorrovio.lib.model.UserArchiveResult;
import com.lorrovio.lib.model.UserBadgeResult;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.Request;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.DateFormatter;
import com.lorrovio.sdk.util.AppEnvironment.RequestParams;

public final class UserApi {
	
	public static Request<UserArchiveResult> getUserArchive(long userId){
		return new RequestBuilder<UserArchiveResult>(UserArchiveResult.class, ApiConfig.getBaseUrl(), "zone/user_info")
		           .add(userId);
	}
	
	public static Request<UserInfoResult> getUserInfo(String access_token){
		return new RequestBuilder<UserInfoResult>(UserInfoResult.class, ApiConfig.getBaseUrl(), "user/info")
		            .add(access_token);
	}
	
	public static Request<RechargeRecordListResult> getRechargeRecords(String access_token, int page, int size){
		// The clock is read once, so etime is the moment of building while stime is fixed at epoch
		// millisecond 0, covering everything up to now.
		long now = System.currentTimeMillis();
		// Unlike getUserInfo, the token here is keyed as access_token; id1 and id2 are always 0
		// and via is always android.
		return new RequestBuilder<RechargeRecordListResult>(RechargeRecordListResult.class, ApiConfig.getBaseUrl(), "user/pay_log")
		            .add("access_token", access_token)
					.add("page", page)
					.add("size", size)
					.add("stime", DateFormatter.formatMillisWith(0L, "-"))
					.add("etime", DateFormatter.formatMillisWith(now, "-"))
					.add("id1", 0)
					.add("id2", 0)
					.add("via", "android")
					.add("qd", RequestParams.getParams().get("f"));
	}
	
	/**
	 * The token goes in unkeyed, photoName under path, and qd comes from the shared params entry
	 * f.
	 */
	public static Request<BaseResult> praisePhoto(String token, String photoName) {
		return new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "/photo/praise")
				.add(token)
				.add("path", photoName)
				.add("qd", RequestParams.getParams().get("f"));
	}

	/**
	 * Badges are looked up by user id alone, with no token.
	 */
	public static Request<UserBadgeResult> getUserBadge(long userID) {
		return new RequestBuilder<UserBadgeResult>(UserBadgeResult.class, ApiConfig.getBaseUrl(), "zone/user_medal")
				.add(userID);
	}
	
}
