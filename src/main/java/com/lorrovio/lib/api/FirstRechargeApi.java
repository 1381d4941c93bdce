/*
 * Builds the request for the user/first_charge endpoint at the configured base URL, typed to parse
 * its reply into FirstRechargeAwardResult.
 */
package com.lorrovio.lib.api;

import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.model.FirstRechargeAwardResult;
import com.lorrovio.sdk.request.Request;
import com.lorrovio.sdk.request.RequestBuilder;

public final class FirstRechargeApi {

	public static Request<FirstRechargeAwardResult> firstRecharge(String access_token){
		// The token goes in through add's unkeyed form, unlike the keyed add calls elsewhere.
		return new RequestBuilder<FirstRechargeAwardResult>(FirstRechargeAwardResult.class, ApiConfig.getBaseUrl(), "user/first_charge")
		            .add(access_token);
		
	}
	
}
