/*
 * Lets the user change their password by entering the old password and the new one twice. onClick
 * runs the checks in a fixed order and only the first failing check shows a toast; when all pass,
 * requestSetPassword posts to "user/changePassword" with the access token from the app cache.
 * Success shows a toast and closes the screen, and failure shows a specific toast when the server
 * message equals PASSWORD_NOT_MATCH, else a general one. The action bar is hidden and the layout's
 * own title and back button are used instead.
 */
package com.quaberia.xiuchang.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.KeyboardUtil;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.StringUtils;

public class SetPasswordActivity extends BaseSlideClosableActivity implements OnClickListener {

	/**
	 * Compared with the failure message to pick the toast for a wrong old password.
	 */
	private static final String PASSWORD_NOT_MATCH = "password mismatch";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_password);
		findViewById(R.id.id_set_password_btn).setOnClickListener(this);
		getSupportActionBar().hide();
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView)findViewById(R.id.title_tv)).setText(R.string.set_password);
	}

	@Override
	protected void hideInputSoft() {
		KeyboardUtil.hideKeyboard(getCurrentFocus());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.id_set_password_btn:
			// Cleared by any failing check; the request is sent only if it stays true.
			boolean execute = true;
			String originPassword = ((EditText)findViewById(R.id.id_old_password)).getText().toString();
			String password = ((EditText)findViewById(R.id.id_new_password)).getText().toString();
			String confimPasswordString = ((EditText)findViewById(R.id.id_repeat_new_password)).getText().toString();
			// Order: old empty, new empty, validatePassword, repeat empty, then mismatch. For
			// example, an empty old field stops at the first toast even when the new fields also
			// differ.
			if (StringUtils.isEmpty(originPassword)) {
				ToastUtils.showToastRes(AppResources.string.old_password_empty, 0);
				execute = false;
			} else if (StringUtils.isEmpty(password)) {
				ToastUtils.showToastRes(AppResources.string.new_password_empty, 0);
				execute = false;
			} else if (AccountUtils.validatePassword(password, true)) {
				if (StringUtils.isEmpty(confimPasswordString)) {
					ToastUtils.showToastRes(AppResources.string.repeat_password_empty, 0);
					execute = false;
				} else if (!StringUtils.isEqual(confimPasswordString, password)) {
					ToastUtils.showToastRes(AppResources.string.password_mismatch, 0);
					execute = false;
				}
			} else {
				execute = false;
			}
			if (execute) {
				requestSetPassword(((EditText)findViewById(R.id.id_old_password)).getText().toString(),
						((EditText)findViewById(R.id.id_new_password)).getText().toString());
			}
			
			break;

		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	public void requestSetPassword(String oldPassword, String newPassword) {
		// With no "AccessToken" entry in the cache the method returns without sending anything.
		if (CacheManager.getAppCache().contains("AccessToken")) {
			String accessToken = (String) CacheManager.getAppCache().get("AccessToken");
			new RequestBuilder<>(BaseResult.class, ApiConfig.getBaseUrl(), "user/changePassword")
	        .add("access_token", accessToken)
	        .add("op", oldPassword)
	        .add("np", newPassword)
	        .add("vp", newPassword)
	        .execute(new ResultCallback<BaseResult>() {

				@Override
				public void onSuccess(BaseResult t) {
					ToastUtils.showToastRes(R.string.set_password_success, 0);
					finish();
				}

				@Override
				public void onFailure(BaseResult t) {
					
					if (StringUtils.isEqual(PASSWORD_NOT_MATCH, t.getMessage())) {
						ToastUtils.showToastRes(R.string.password_not_match, 0);
					} else {
						ToastUtils.showToastRes(R.string.set_password_fail, 0);
					}
					
				}
			 });
		}

	}

}
