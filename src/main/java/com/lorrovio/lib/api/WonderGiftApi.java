/*
 * Builds a request with no parameters for show/yesterday_special_gift at the configured base URL,
 * parsed as WonderGiftResult; sending it is left to the caller.
 */
package com.lorrovio.lib.api;

import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.model.WonderGiftResult;
import com.lorrovio.sdk.request.Request;
import com.lorrovio.sdk.request.RequestBuilder;

public final class WonderGiftApi {

	public static Request<WonderGiftResult> yesterdaySpecialGift(){
		return new RequestBuilder<WonderGiftResult>(WonderGiftResult.class, ApiConfig.getBaseUrl(), "show/yesterday_special_gift");
	}
	
}
