/*
 * Builds a request with no parameters for show/gift_list2 at the configured base URL, parsed as
 * GiftListResult; sending it is left to the caller.
 */
package com.lorrovio.lib.api;

import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.model.GiftListResult;
import com.lorrovio.sdk.request.Request;
import com.lorrovio.sdk.request.RequestBuilder;

public final class GiftListApi {

	public static Request<GiftListResult> giftList(){
		return new RequestBuilder<GiftListResult>(GiftListResult.class, ApiConfig.getBaseUrl(), "show/gift_list2");
	}
	
}
