/*
 * Builds the manage/shutup request that mutes a user in a room for a given number of minutes,
 * typed to the plain BaseResult.
 */
package com.lorrovio.lib.api;

import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.Request;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment.RequestParams;

public final class MuteApi {

	public static Request<BaseResult> muteUser(String access_token, long userId, long roomId, int minute){
		// Token, user id and room id go in unkeyed while minute and qd are keyed; qd is copied
		// from the shared request params entry f when the request is built.
		return new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "manage/shutup")
		            .add(access_token)
		            .add(userId)
		            .add(roomId)
		            .add("minute", minute)
		            .add("qd", RequestParams.getParams().get("f"));
	}
	
}
