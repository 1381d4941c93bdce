package com.quaberia.xiuchang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.FamilyInfoResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;
import com.lorrovio.sdk.util.StringUtils;

/** 家族公告设置界面 */
public class FamilyNoticeSettingActivity extends BaseSlideClosableActivity {

	private EditText mFamilyNoticeEditText;
	private FamilyInfoResult mFamilyInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is set. The page needs the user's own family in the "my_family"
		// cache and throws when it is absent.
		initData();
		setContentView(R.layout.family_notice_setting);
		mFamilyNoticeEditText = (EditText) findViewById(R.id.edt_family_notice);
		mFamilyNoticeEditText.setText(mFamilyInfo.getData().getFamilyNotice());
		findViewById(R.id.btn_modify_family_notice).setOnClickListener(
				mOnClickListener);
	}

	/** 初始化数据 */
	private void initData() {
		mFamilyInfo = (FamilyInfoResult) CacheManager.getAppCache().get(
				"my_family");

		if (mFamilyInfo == null) {
			throw new IllegalArgumentException("family cache info cannot be null!");
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The note is trimmed first, so a whitespace-only notice counts as empty and is
			// rejected.
			String note = mFamilyNoticeEditText.getText().toString().trim();
			if (StringUtils.isEmpty(note)) {
				ToastUtils.showToastText(
						getString(R.string.pls_input_family_notice),
						0);
			} else {
				requestEditFamilyNotice(note);
			}
		}
	};


	/** 请求修改家族公告 */
	private void requestEditFamilyNotice(final String familyNotice) {
		String accessToken = UserSession.getAccessToken();

		// With an empty token nothing is sent and no feedback is shown.
		if (!StringUtils.isEmpty(accessToken)) {
			ToastUtils.showLoadingRes(FamilyNoticeSettingActivity.this,
					R.string.requesting);

			new RequestBuilder<BaseResult>(BaseResult.class,
					ApiConfig.getBaseUrl(),
					"family/edit_notices")
					.add(accessToken)
					.add("family_notice", familyNotice)
					.add("qd", AppEnvironment.RequestParams.getParams().get("f"))
					.execute(new ResultCallback<BaseResult>() {

						@Override
						public void onSuccess(BaseResult data) {
							ToastUtils.dismissLoadingDialog();
							// Writes the new notice into the cached result under the same key, so
							// other screens reading "my_family" see it without a reload.
							mFamilyInfo.getData().setFamilyNotice(
									familyNotice);
							CacheManager.getAppCache().put("my_family",
									mFamilyInfo);

							ToastUtils.showToastText(
									getString(R.string.edit_family_notice_success),
									0);
							finish();
						}

						@Override
						public void onFailure(BaseResult error) {
							ToastUtils.dismissLoadingDialog();
							ToastUtils.showToastText(
									getString(R.string.edit_family_notice_failed),
									0);
						}
					});
		}
	}
}
