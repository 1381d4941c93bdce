/*
 * Lets a logged-in user recharge through Tenpay, either by choosing a preset amount or by typing
 * one. Preset buttons copy their tag into the amount field. That field's TextWatcher is the one
 * place that sets mSelectedMoney and the coin preview, so typing and tapping follow the same path.
 * startPay checks login, a positive amount and that the Tenpay service is installed.
 * requestOrderNumber then asks the server's tenpay/order_mobile endpoint for an order and passes
 * its token and bargainor id to TenpayServiceHelper.pay. The pay result reaches mHandler as a JSON
 * string, and a success refreshes the user's info. updateFirstRecharge, called from onCreate,
 * shows or hides the first-recharge award banner.
 */
package com.quaberia.xiuchang.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.LoginActivity;
import com.tenpay.android.service.TenpayServiceHelper;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.api.FirstRechargeApi;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.KeyboardUtil;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.model.FirstRechargeAwardResult;
import com.lorrovio.lib.model.TenpayOrderResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TenpayActivity extends BaseSlideClosableActivity implements
		TextWatcher, OnClickListener {
	private final static String LOG_TAG = TenpayActivity.class.getSimpleName();
	/**
	 * The message code handed to pay, which mHandler checks before reading a result.
	 */
	private final static int MSG_PAY_RESULT = 100;
	/**
	 * Coins per currency unit. Both the preview and the order's coin field use the amount times
	 * RATE, truncated to int.
	 */
	private static final int RATE = 100;
	private static final int INVALID_PROXY_ID = -1;

	private TenpayServiceHelper mTenpayHelper;
	/**
	 * The typed or preset amount as a float, or 0 when the field is empty.
	 */
	private float mSelectedMoney;
	/**
	 * Never reassigned after onCreate, so onTextChanged only ever clears the selected state of the
	 * decor view.
	 */
	private View mPreviousView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_recharge_alipay);
		// Created once here and reused for the install check, the install and the pay call.
		mTenpayHelper = new TenpayServiceHelper(this);

		findViewById(R.id.recharge).setOnClickListener(this);
		findViewById(R.id.select_other_recharge).setOnClickListener(this);
		findViewById(R.id.select_money1).setOnClickListener(this);
		findViewById(R.id.select_money2).setOnClickListener(this);
		findViewById(R.id.select_money3).setOnClickListener(this);
		findViewById(R.id.select_money4).setOnClickListener(this);
		findViewById(R.id.select_money5).setOnClickListener(this);
		findViewById(R.id.select_money6).setOnClickListener(this);
		((EditText) findViewById(R.id.select_money6)).addTextChangedListener(this);
		mPreviousView = getWindow().getDecorView(); // any view that is not of
													// fixed money

		updateFirstRecharge();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge:
			startPay();
			break;

		case R.id.select_other_recharge:
			// Choosing another payment method just closes this screen.
			finish();
			break;

		default:
			// A preset amount: its tag goes into the amount field, whose watcher sets the amount.
			if (v.getTag() != null) {
				((EditText) findViewById(R.id.select_money6)).setText(v.getTag().toString());
			}
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Clearing the field resets the amount to 0, which startPay rejects.
		if (s.length() == 0) {
			mSelectedMoney = 0f;
			((TextView) findViewById(R.id.recharge_star_coin)).setText("");
		} else {
			// For example, "12.5" gives 12.5 and a preview of 1250 coins.
			mSelectedMoney = Float.parseFloat(s.toString());
			((TextView) findViewById(R.id.recharge_star_coin))
					.setText(getString(R.string.recharge_coin,
							(int) (mSelectedMoney * RATE)));
		}

		mPreviousView.setSelected(false);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	protected void hideInputSoft() {
		KeyboardUtil.hideKeyboard(getCurrentFocus());
	}

	private void startPay() {
		// Checks run in order: login, then a positive amount, then the Tenpay service. An order is
		// requested only when all three pass.
		if (!AccountUtils.isLoggedIn()) {
			ToastUtils.showToastRes(R.string.please_login,
					Toast.LENGTH_SHORT);
			this.startActivity(new Intent(this,
					LoginActivity.class));
		} else if (mSelectedMoney <= 0) {
			ToastUtils.showToastRes(R.string.select_amount,
					Toast.LENGTH_SHORT);
		} else if (!mTenpayHelper
				.isTenpayServiceInstalled(9)) {
			// If the service is missing, installing the Tenpay APK from the download directory
			// starts instead of paying, and the user has to press recharge again afterwards.
			String path = ApiConfig.getDownloadDir() + File.separator + ApiConfig.getTenpayApkName();
			mTenpayHelper.installTenpayService(null, path);
		} else {
			requestOrderNumber();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Messages with any other code are ignored.
			if (MSG_PAY_RESULT == msg.what) {
				String result = (String) msg.obj;
				String statusCode = null;
				String info = null;
				// If parsing fails, statusCode stays null and the else branch runs. A missing
				// "result" key throws only after statusCode and info are read, so it does not
				// change the outcome.
				try {
					JSONObject json = new JSONObject(result);
					statusCode = json.getString("statusCode");
					info = json.getString("info");
					json.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Only statusCode "0" counts as success, and any other value shows the returned
				// info for longer.
				if ("0".equals(statusCode)) {
					ToastUtils.showToastRes(R.string.recharge_tip_success,
							Toast.LENGTH_SHORT);
					UserSession2.refreshUserInfoBasic(TenpayActivity.this);
				} else {
					ToastUtils.showToastText(info,
							Toast.LENGTH_LONG);
				}

			}
		}
	};

	private void requestOrderNumber() {
		ToastUtils.showRequestingOrder(this);
		long userId = UserSession.getUserInfo().getData().getId();
		// The cast truncates, so 12.345 becomes 1234 coins.
		int amounts = (int) (mSelectedMoney * RATE);
		new RequestBuilder<TenpayOrderResult>(TenpayOrderResult.class,
				ApiConfig.getBaseUrl(), "tenpay/order_mobile")
				.add("payUserId", userId)
				.add("coin", amounts)
				.execute(new ResultCallback() {

					@Override
					public void onSuccess(BaseResult result) {
						TenpayOrderResult successResult = (TenpayOrderResult) result;

						// Payment starts only if this activity is still alive when the order
						// arrives.
						if (PermissionChecker.getInstance().isActivityAlive(
								TenpayActivity.this)) {
							ToastUtils.dismissLoadingDialog();
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("token_id", successResult.getData()
									.getTokenId());
							params.put("bargainor_id", successResult.getData()
									.getBargainorId());
							// mHandler handles messages whose what equals MSG_PAY_RESULT, the code
							// passed here.
							mTenpayHelper.pay(params, mHandler, MSG_PAY_RESULT);
						}

					}

					@Override
					public void onFailure(BaseResult failureResult) {
						ToastUtils.dismissLoadingDialog();
						ToastUtils.showToastRes(
								R.string.request_order_number_fail,
								Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * 更新首次充值信息
	 */
	private void updateFirstRecharge() {
		FirstRechargeApi.firstRecharge(
				(String) CacheManager.getAppCache().get("AccessToken")).execute(
				new ResultCallback() {

					@Override
					public void onSuccess(BaseResult result) {
						FirstRechargeAwardResult successResult = (FirstRechargeAwardResult) result;
						// The banner shows only when the flag is set and at least one info line
						// exists. The lines are concatenated with no separator.
						if (successResult.getData().ismFlag() && successResult.getData().getmInfo().length > 0) {
							String infoS="";
							for(String info:successResult.getData().getmInfo()){
								infoS+=info;
							}
							((TextView) TenpayActivity.this
									.findViewById(R.id.first_recharge_award))
									.setText(infoS);
							TenpayActivity.this.findViewById(
									R.id.first_recharge_award).setVisibility(
									View.VISIBLE);
						} else {
							TenpayActivity.this.findViewById(
									R.id.first_recharge_award).setVisibility(
									View.GONE);
						}
					}

					@Override
					public void onFailure(BaseResult failureResult) {
						// A failed request hides the banner, the same as the no-award case.
						TenpayActivity.this.findViewById(
								R.id.first_recharge_award).setVisibility(
								View.GONE);
					}
				});
	}

}
