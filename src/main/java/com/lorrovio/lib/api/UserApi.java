package com.lorrovio.lib.api;

import com.lorrovio.lib.core.ApiConfig;
import com.lorrovio.lib.model.RechargeRecordListResult;
import com.lorrovio.lib.model.UserArchiveResult;
import com.lorrovio.lib.model.UserBadgeResult;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.Request;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.DateFormatter;
import com.lorrovio.sdk.util.RequestParams;

public final class UserApi {
	
	/**
	 * The user id is a path segment; no token is sent.
	 */
	public static Request<UserArchiveResult> getUserArchive(long userId){
		return new RequestBuilder<UserArchiveResult>(UserArchiveResult.class, ApiConfig.getBaseUrl(), "zone/user_info")
		           .append(userId);
	}
	
	public static Request<UserInfoResult> getUserInfo(String access_token){
		return new RequestBuilder<UserInfoResult>(UserInfoResult.class, ApiConfig.getBaseUrl(), "user/info")
		            .append(access_token);
	}
	
	/**
	 * Unlike getUserInfo, the token travels as the access_token query parameter here; page and
	 * size pass through unchecked.
	 */
	public static Request<RechargeRecordListResult> getRechargeRecords(String access_token, int page, int size){
		System.currentTimeMillis();
		return new RequestBuilder<RechargeRecordListResult>(RechargeRecordListResult.class, ApiConfig.getBaseUrl(), "user/pay_log")
		            .param("access_token", access_token)
					.param("page", page)
					.param("size", size)
					.param("stime", DateFormatter.formatMillisWith(0L, "-"))
					.param("etime", DateFormatter.formatMillisWith(0L, "-"))
					.param("id1", 0)
					.param("id2", 0)
					.param("via", "android")
					.param("qd", RequestParams.getParams().get("f"));
	}
	
	public static Request<BaseResult> praisePhoto(String token, String photoName) {
		return new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "/photo/praise")
				.append(token)
				.param("path", photoName)
				.param("qd", RequestParams.getParams().get("f"));
	}

	public static Request<UserBadgeResult> getUserBadge(long userID) {
		return new RequestBuilder<UserBadgeResult>(UserBadgeResult.class, ApiConfig.getBaseUrl(), "zone/user_medal")
				.append(userID);
	}
	
}
