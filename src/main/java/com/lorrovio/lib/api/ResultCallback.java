/*
 * Adapts ResultListener for callers: the handle methods are final and forward to the abstract
 * onSuccess and onFailure.
 */
package com.lorrovio.lib.api;

import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.ResultListener;

public abstract class ResultCallback<R extends BaseResult> implements ResultListener<R>{
	public abstract void onSuccess(R result);
	public abstract void onFailure(R result);
	@Override
	public final void handleSuccess(R result) {
		onSuccess(result);
	}

	@Override
	public final void handleFailure(R result) {
		// On failure code 30405 the token-expired toast is shown first, and onFailure still runs
		// afterwards.
		if(result.getCode() == 30405){
			ToastUtils.showTokenExpired();
		}
		onFailure(result);
	}
}
