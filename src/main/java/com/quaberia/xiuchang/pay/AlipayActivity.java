/*
 * Recharges the user's coins through the Alipay app. An amount comes either from a preset view,
 * whose tag is copied into the select_money6 field, or from typing in that field, and
 * onTextChanged parses it into mSelectedMoney. The recharge button checks typed amounts, and
 * startPay then either requests a signed order or installs the plugin when the Alipay package is
 * missing. A package-added broadcast for that package calls startPay again. The order info goes to
 * AlipayPayer together with mHandler, which parses the returned string and shows success or
 * failure. The screen also shows the coin count, the user id and any first-recharge award text.
 */
package com.quaberia.xiuchang.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.pay.alipay.ApkInstaller;
import com.quaberia.xiuchang.pay.alipay.AlipayPayer;
import com.quaberia.xiuchang.pay.alipay.PayResultVerifier;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.api.FirstRechargeApi;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.KeyboardUtil;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.AlipayOrderNumberResult;
import com.lorrovio.lib.model.Finance;
import com.lorrovio.lib.model.FirstRechargeAwardResult;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;

import java.util.List;

public class AlipayActivity extends BaseSlideClosableActivity implements
		TextWatcher, View.OnClickListener {
	private static final String LOG_TAG = "RechargeActivity";
	/**
	 * Whole amount from the select_money6 field, or 0 when the field is empty.
	 */
	private long mSelectedMoney;
	/**
	 * The preset view currently marked selected. It starts as the window's decor view so that
	 * deselecting always has a target, and so the recharge check treats the amount as typed until
	 * a preset is picked.
	 */
	private View mPreviousView;

	private static final int INVALID_PROXY_ID = -1;

	private static final String TAG = "AlipayActivity";

	/**
	 * Returns the text between the first sStart and the next sEnd after it, or null if any
	 * argument is empty or a marker is missing. For example, "x={abc};y" with "x={" and "}": the
	 * start is at 0, so the text begins at 3, "}" is found at 6, and the result is "abc".
	 */
	private String findHopeStr(String str, String sStart, String sEnd) {
		if (TextUtils.isEmpty(str) || TextUtils.isEmpty(sStart)
				|| TextUtils.isEmpty(sEnd))
			return null;
		int indexOfStart;
		if ((indexOfStart = str.indexOf(sStart)) < 0)
			return null;
		int indexBegin = indexOfStart + sStart.length();
		int indexEnd;
		if ((indexEnd = str.indexOf(sEnd, indexBegin)) < 0)
			return null;
		return str.substring(indexBegin, indexEnd);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the result string that AlipayPayer hands to this handler.
			String result = (String) msg.obj;

			String resultStatus = findHopeStr(result, "resultStatus={", "}");
			String mSuccess = findHopeStr(result, "success=\"", "\"");

			int payResult = PayResultVerifier.verifyPayResult(result);

			// All three checks must pass. A missing field makes findHopeStr return null, which
			// falls through to the failure toast.
			if ("9000".equals(resultStatus) && "true".equals(mSuccess)
					&& payResult == 2) {
				// 充值成功
				ToastUtils.showToastRes(R.string.recharge_tip_success, 0);
				// 刷新用户信息
				UserSession2.refreshUserInfoBasic(AlipayActivity.this);

			} else {
				// 充值失败
				ToastUtils.showToastRes(R.string.recharge_tip_failure, 0);
			}

		}
	};

	/**
	 * 请求订单号
	 */
	private void requestOrderNumber() {
		// Without user info a login dialog is shown instead of a request.
		UserInfoResult userInfo = UserSession.getUserInfo();
		if (userInfo != null) {
			long payId = userInfo.getData().getId();
			long money = mSelectedMoney;
			// Payer and recipient are the same id, so the recharge goes to the signed-in user.
			long toUserId = payId;

			RequestBuilder<AlipayOrderNumberResult> requestBuilder = new RequestBuilder<AlipayOrderNumberResult>(
					AlipayOrderNumberResult.class, ApiConfig.getBaseUrl(),
					"payformobile/ali_mobile_sign");
			requestBuilder
					.add("payUserId", payId)
					.add("cny", money)
					.add("toUserId", toUserId)
					.add("via", "android")
					.add("qd", AppEnvironment.RequestParams.getParams().get("f"))
					.add("merId", "YOUR_MERCHANT_ID").add("payQd", "chinapay")
					.execute(new ResultCallback<AlipayOrderNumberResult>() {
						@Override
						public void onSuccess(AlipayOrderNumberResult result) {
							// The loading dialog is dismissed and payment started only while the
							// activity is still alive.
							if (PermissionChecker.getInstance().isActivityAlive(AlipayActivity.this)) {
								ToastUtils.dismissLoadingDialog();

								String orderNumber = result.getData()
										.getOrderInfo();

								AlipayPayer alipayPayer = new AlipayPayer();
								alipayPayer.pay(orderNumber, mHandler,
										AlipayActivity.this);
							}
						}

						@Override
						public void onFailure(AlipayOrderNumberResult result) {
							ToastUtils.dismissLoadingDialog();
							ToastUtils.showToastRes(
									R.string.request_order_number_fail, 0);
						}
					});

			// The loading text is shown once the request has been handed to execute, and the
			// callbacks above dismiss it.
			ToastUtils.showLoadingText(AlipayActivity.this,
					getString(R.string.requesting_order_number));
		} else {
			AppHelper.showLoginDialog(this);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	protected void hideInputSoft() {
		KeyboardUtil.hideKeyboard(getCurrentFocus());
	}

	private BroadcastReceiver mPackageInstallationListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Payment resumes automatically only when the added package's data string is exactly
			// this package.
			if (TextUtils.equals(intent.getDataString(),
					"package:com.alipay.android.app")) {
				startPay();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_other_recharge:
			finish();
			break;

		case R.id.recharge:
			// Limits apply only to typed amounts, since a selected preset skips them. Typed
			// amounts must be multiples of 100 and at most 50000: 250 is rejected, 300 passes, and
			// 50100 is rejected for exceeding the maximum.
			if (!mPreviousView.isSelected()) {
				if (mSelectedMoney % 100 != 0) {
					ToastUtils.showToastRes(R.string.money_put_error, 0);
					return;
				}
				if (mSelectedMoney > 50000) {
					ToastUtils.showToastRes(R.string.money_put_max, 0);
					return;
				}
			}
			startPay();

			break;

		default:
			// Preset amount views carry their value in the tag. setText fires onTextChanged, which
			// sets mSelectedMoney and deselects mPreviousView, before this view is marked
			// selected, so the new preset stays selected.
			Object tag = v.getTag();
			if (tag != null) {
				EditText editText6 = (EditText) findViewById(R.id.select_money6);
				editText6.setText(tag.toString());
				// Puts the cursor after the copied amount.
				editText6.setSelection(editText6.length());
				mPreviousView.setSelected(false);
				v.setSelected(true);
				mPreviousView = v;
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_recharge_alipay);

		findViewById(R.id.recharge).setOnClickListener(this);
		findViewById(R.id.select_other_recharge).setOnClickListener(this);

		findViewById(R.id.select_money1).setOnClickListener(this);
		findViewById(R.id.select_money2).setOnClickListener(this);
		findViewById(R.id.select_money3).setOnClickListener(this);
		findViewById(R.id.select_money4).setOnClickListener(this);
		findViewById(R.id.select_money5).setOnClickListener(this);

		UserInfoResult userInfo = UserSession.getUserInfo();
		Finance fi = userInfo != null ? userInfo.getData().getFinance() : null;

		if (fi != null) {
			((TextView) findViewById(R.id.id_coin_count_textview))
					.setText(String.valueOf(fi.getCoinCount()));
		} else {
			((TextView) findViewById(R.id.id_coin_count_textview)).setText(String.valueOf(0));
		}

		if (userInfo != null) {
			((TextView) findViewById(R.id.user_id)).setText(String.valueOf(userInfo
					.getData().getId()));
		}
		((EditText) findViewById(R.id.select_money6)).addTextChangedListener(this);

		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addDataScheme("package");
		// The receiver is registered here and unregistered in onDestroy, so it listens for the
		// whole life of the screen.
		registerReceiver(mPackageInstallationListener, intentFilter);

		mPreviousView = getWindow().getDecorView();
		updateFirstRecharge();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(mPackageInstallationListener);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() == 0) {
			mSelectedMoney = 0;
		} else {
			mSelectedMoney = Long.parseLong(s.toString());
			mSelectedMoney = Long.parseLong(s.toString());
		}

		// Any edit clears the preset selection, so a typed amount always goes through the recharge
		// checks.
		mPreviousView.setSelected(false);
	}

	/**
	 * 充值
	 */
	private void startPay() {
		boolean isPluginInstalled = false;

		// A zero amount, including an empty field, prompts the user to choose an amount and starts
		// nothing.
		if (mSelectedMoney == 0) {
			ToastUtils.showToastRes(R.string.select_amount, 0);
			return;
		}

		List<PackageInfo> pakageinfos = getPackageManager()
				.getInstalledPackages(0);
		// Package names are compared ignoring case, and the scan stops at the first match.
		for (int i = 0; i < pakageinfos.size(); i++) {
			String pn = pakageinfos.get(i).packageName;
			if (pn.equalsIgnoreCase("com.alipay.android.app")) {
				isPluginInstalled = true;
				break;
			}
		}

		if (isPluginInstalled) {
			requestOrderNumber();
		} else {
			ApkInstaller.installPlugin(this);
		}
	}

	/**
	 * 首冲奖励语言显示
	 */
	private void updateFirstRecharge() {
		// The token is read from the app cache key "AccessToken" rather than from UserSession.
		String mAccessToken = (String) CacheManager.getAppCache().get(
				"AccessToken");

		FirstRechargeApi.firstRecharge(mAccessToken).execute(
				new ResultCallback<FirstRechargeAwardResult>() {

					@Override
					public void onSuccess(FirstRechargeAwardResult result) {
						// The award text is shown only when the flag is set and at least one info
						// string exists. The strings are joined with no separator, so {"a", "b"}
						// shows "ab". In every other case, including a failed request, the view is
						// hidden.
						if (result.getData().ismFlag()
								&& result.getData().getmInfo().length > 0) {

							String[] item = result.getData().getmInfo();
							String info = "";
							for (String t : item) {
								info += t;
							}

							((TextView) findViewById(R.id.first_recharge_award))
									.setText(info);
							findViewById(R.id.first_recharge_award)
									.setVisibility(View.VISIBLE);

						} else {
							findViewById(R.id.first_recharge_award)
									.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(FirstRechargeAwardResult result) {
						findViewById(R.id.first_recharge_award).setVisibility(
								View.GONE);

					}
				});
	}

}
