/*
 * Collects a family name and badge name and submits a family application, then reacts to the
 * server's failure codes. The button hides the keyboard, preparCreateFamily validates both fields,
 * and requestCreateFamily posts them with a fixed picture and notice. On failure code 30443, a
 * dialog offers to withdraw a pending application: requestFamilyApplyRecord fetches the records,
 * requestDisapplyFamily withdraws the first one whose status is STATUS_APPLYING, and each success
 * path calls preparCreateFamily again, so the current field text is resubmitted. A loading
 * indicator is shown when a request starts and dismissed in that request's callbacks.
 */
package com.quaberia.xiuchang.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.api.FamilyApi;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.KeyboardUtil;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.FamilyApplyRecordResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.widget.dialog.BaseDialog;
import com.lorrovio.lib.widget.dialog.ConfirmDialog;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.PostRequestBuilder;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.StringUtils;

/**
 * 创建家族详情页
 * 
 */
public class FamilyCreateDetailsActivity extends BaseSlideClosableActivity {

	/**
	 * These limits are only written into the hint texts in initView; preparCreateFamily checks the
	 * fields only for blank input, not for length.
	 */
	private static final int MAX_FAMILY_NAME_COUNT = 10;
	// 家族徽章的限制字数
	private static final int MAX_BADGE_COUNT = 2;
	/**
	 * 申请中
	 */
	private static final int STATUS_APPLYING = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(R.string.build_family);
		setContentView(R.layout.layout_create_family_details_view);
		initView();
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initView() {

		TextView maxFamilyEdit = (TextView) findViewById(R.id.name_edit_length_hint);
		maxFamilyEdit.setText(getString(R.string.family_hint_txt_count_limit,
				MAX_FAMILY_NAME_COUNT));

		TextView maxBadgeEdit = (TextView) findViewById(R.id.badage_edit_length_hint);
		maxBadgeEdit.setText(getString(R.string.family_hint_txt_count_limit,
				MAX_BADGE_COUNT));

		findViewById(R.id.id_create_family_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both edit fields drop the soft keyboard before validation and submission
						// run.
						KeyboardUtil.hideKeyboard(findViewById(R.id.id_family_name_edit));
						KeyboardUtil.hideKeyboard(findViewById(R.id.id_family_badage_name));
						preparCreateFamily();
					}
				});
	}

	/**
	 * 显示dialog对话框
	 * 
	 */
	private void showDialog(BaseDialog dialog) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog.show();
	}

	/**
	 * 准备创建家族
	 * 
	 */
	private void preparCreateFamily() {
		String familyName = ((EditText) findViewById(R.id.id_family_name_edit))
				.getText().toString();
		// A blank name, empty or whitespace only, shows a toast and clears the field; the badge is
		// checked only after the name passes.
		if (StringUtils.isBlank(familyName)) {
			ToastUtils.showToastText(
					getString(R.string.input_family_name_wrong),
					Toast.LENGTH_SHORT);
			((EditText) findViewById(R.id.id_family_name_edit)).setText("");
			return;
		}
		String badgeName = ((EditText) findViewById(R.id.id_family_badage_name))
				.getText().toString();
		if (StringUtils.isBlank(badgeName)) {
			ToastUtils.showToastText(getString(R.string.input_badge_name_wrong),
					Toast.LENGTH_SHORT);
			((EditText) findViewById(R.id.id_family_badage_name)).setText("");
			return;
		}
		// The raw field text is sent; nothing here trims it.
		requestCreateFamily(familyName, badgeName);
	}

	/**
	 * 请求创建家族的接口
	 * 
	 * @param familyName
	 *            家族称谓
	 * @param badgeName
	 *            家族徽章
	 */
	private void requestCreateFamily(final String familyName,
			String badgeName) {
		// The loading text appears before the token check, so it is shown even when no request
		// follows.
		ToastUtils.showLoadingText(this,
				getString(R.string.apply_create_family_waiting));
		String token = UserSession.getAccessToken();
		if (token != null) {
			// The token goes into the request path; only name and badge come from the user, while
			// picture and notice are fixed values.
			new PostRequestBuilder<BaseResult>(BaseResult.class,
					ApiConfig.getBaseUrl(), "user/family_apply/" + token)
					.add("family_name", familyName)
					.add("badge_name", badgeName)
					.add("family_pic",
							"http://img.show.example/7/7/1383227235399.jpg")
					.add("family_notice", "天天家族")
					.execute(new ResultCallback<BaseResult>() {
						@Override
						public void onSuccess(BaseResult result) {
							// On success the cached family info is refreshed, the loading dialog
							// closed, a waiting-for-review toast shown and the screen finished.
							UserSession2.refreshFamilyInfo(FamilyCreateDetailsActivity.this);
							ToastUtils.dismissLoadingDialog();
							ToastUtils.showToastText(
									getString(R.string.verify_created_family_waiting),
									Toast.LENGTH_SHORT);
							FamilyCreateDetailsActivity.this.finish();
						}

						@Override
						public void onFailure(BaseResult result) {
							ToastUtils.dismissLoadingDialog();
							// Failure codes pick the response: 30443 opens the withdraw dialog,
							// 30442 shows a toast formatted with the entered family name, 30413
							// and any unlisted code show failure toasts, and 30412 opens the
							// recharge dialog.
							if (result.getCode() == 30443) {
								// An empty nickname is passed, so the message's placeholder is
								// filled with an empty string.
								showDisapplyToCreateFamily("");
							} else if (result.getCode() == 30442) {
								ToastUtils
										.showToastText(getString(
												R.string.family_created_prompt,
												familyName != null ? familyName
														: ""),
												Toast.LENGTH_SHORT);
							} else if (result.getCode() == 30413) {
								ToastUtils
										.showToastRes(R.string.fail_to_create_family_not_star,
												Toast.LENGTH_SHORT);
							} else if (result.getCode() == 30412) {
								showWealthNegativeDialog();
							} else {
								ToastUtils.showToastRes(
										R.string.fail_to_create_family,
										Toast.LENGTH_SHORT);
							}
						}
					});
		}
	}

	/**
	 * 提示撤销的dialog
	 * 
	 */
	private void showDisapplyToCreateFamily(String nickName) {
		final ConfirmDialog dialog = new ConfirmDialog(this);
		// A null nickname is replaced with an empty string before formatting.
		dialog.setMessage(getResources().getString(
				R.string.disapply_to_create_family,
				(nickName != null ? nickName : "")));
		dialog.setConfirmText(R.string.forward_to_create_family);
		dialog.setCancelText(R.string.cancle_text);
		dialog.setConfirmListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming starts the withdraw sequence; this listener does not dismiss the
				// dialog.
				requestFamilyApplyRecord();
			}
		});
		showDialog(dialog);
	}

	/**
	 * 请求家族的申请记录
	 * 
	 */
	private void requestFamilyApplyRecord() {
		ToastUtils.showLoadingText(this,
				getString(R.string.cancel_apply_family_wating));
		String token = UserSession.getAccessToken();
		if (token != null) {
			new RequestBuilder<FamilyApplyRecordResult>(
					FamilyApplyRecordResult.class, ApiConfig.getBaseUrl(),
					"user/member_apply_record").add(token).execute(
					new ResultCallback() {

						@Override
						public void onFailure(BaseResult result) {
							ToastUtils.dismissLoadingDialog();
							ToastUtils
									.showToastText(getString(R.string.fail_to_create_family),
											Toast.LENGTH_SHORT);
						}

						@Override
						public void onSuccess(BaseResult result) {
							FamilyApplyRecordResult recordResult = (FamilyApplyRecordResult) result;
							// A missing result or list is treated as nothing to withdraw: success
							// toast, then resubmission through preparCreateFamily.
							if (recordResult == null || recordResult.getDataList() == null) {
								ToastUtils.dismissLoadingDialog();
								ToastUtils.showToastText(
										getString(R.string.success_to_disaplly_family),
										Toast.LENGTH_SHORT);
								preparCreateFamily();
								return;
							}
							// Only the first record with status 3 is withdrawn; returning here
							// leaves the loading dialog open until requestDisapplyFamily's
							// callback dismisses it.
							for (int i = 0; i < recordResult.getDataList().size(); i++) {
								if (recordResult.getDataList().get(i).getStatus() == STATUS_APPLYING) {
									requestDisapplyFamily(recordResult.getDataList()
											.get(i).getRecordId());
									return;
								}
							}
							// No applying record in the list ends the same way as an empty result.
							ToastUtils.dismissLoadingDialog();
							ToastUtils.showToastText(
									getString(R.string.success_to_disaplly_family),
									Toast.LENGTH_SHORT);
							preparCreateFamily();
							return;
						}
					});
		}
	}

	/**
	 * 请求撤销家族的申请接口
	 * 
	 * @param typeId
	 *            申请记录的id
	 */
	private void requestDisapplyFamily(String typeId) {
		// The record id found in requestFamilyApplyRecord is sent with the current access token.
		FamilyApi.disapplyFamily(UserSession.getAccessToken(),
				typeId).execute(new ResultCallback<BaseResult>() {
			@Override
			public void onSuccess(BaseResult result) {
				ToastUtils.dismissLoadingDialog();
				// After a successful withdrawal the form is resubmitted, which starts a new
				// requestCreateFamily with its own loading text.
				ToastUtils.showToastText(
						getString(R.string.success_to_disaplly_family),
						Toast.LENGTH_SHORT);
				// 提交创建的家族申请
				preparCreateFamily();
			}

			@Override
			public void onFailure(BaseResult result) {
				ToastUtils.dismissLoadingDialog();
				// A failed withdrawal stops the sequence and leaves the form as it is.
				ToastUtils.showToastText(
						getString(R.string.fail_to_create_family),
						Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * 显示金币余额不足的dialog
	 * 
	 */
	private void showWealthNegativeDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(this);
		// Shown for failure code 30412; it uses a different text resource from the balance dialog
		// on the introduction screen.
		dialog.setDetailText(R.string.fail_to_create_family_not_enough_money);
		dialog.setCancelText(R.string.cancle_text);
		dialog.setConfirmText(R.string.recharge_immediatly);
		dialog.setConfirmListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm opens the recharge screen and closes the dialog; this screen stays open.
				AppHelper.openRecharge(FamilyCreateDetailsActivity.this);
				dialog.dismiss();
			}
		});
		showDialog(dialog);
	}

}
