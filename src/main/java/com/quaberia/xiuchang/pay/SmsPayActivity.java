/*
 * Lets a logged-in user pick a fixed recharge amount and pay it by SMS. Each amount button carries
 * its value as a string tag. A click parses the tag into mSelectedMoney, moves the selected state
 * from mPreviousView to that button and shows the coin total. The recharge button asks the
 * server's sms/order_id endpoint for an order. On success it hands the returned value to the SMS
 * payment library's screen, whose callback shows a message and refreshes the user's info on code
 * 100. A first-recharge request started in onCreate shows or hides the award banner.
 */
package com.quaberia.xiuchang.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.LoginActivity;
import com.quaberia.xiuchang.pay.amount.PayAmounts;
import com.vsofo.vpaysmszf.MActivity_vpaysmszf;
import com.vsofo.vpaysmszf.c;
import com.vsofo.vpaysmszf.d;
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
import com.lorrovio.lib.model.SmsOrderIdResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;

public class SmsPayActivity extends BaseSlideClosableActivity implements
		OnClickListener {

	private TextView mRechargeCoinsTextView;
	/**
	 * The amount view currently marked selected. onClick clears it before marking the new one, so
	 * only one button stays highlighted.
	 */
	private View mPreviousView;
	/**
	 * Amount in whole currency units. It starts at PayAmounts.Amount.FIVE to go with the
	 * select_money_5 view preselected in onCreate.
	 */
	private int mSelectedMoney = PayAmounts.Amount.FIVE.value();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_recharge_use_phone);
		mPreviousView = findViewById(R.id.select_money_5);
		mPreviousView.setSelected(true);
		mRechargeCoinsTextView = (TextView) findViewById(R.id.recharge_star_coin);
		// The coin total is the amount times 50, so an amount of 5 shows 250.
		mRechargeCoinsTextView.setText(getString(
				R.string.exchange_output_number, mSelectedMoney
						* 50));

		findViewById(R.id.select_money_5).setOnClickListener(this);
		findViewById(R.id.select_money_10).setOnClickListener(this);
		findViewById(R.id.select_money_15).setOnClickListener(this);
		findViewById(R.id.select_money_20).setOnClickListener(this);
		findViewById(R.id.select_money_30).setOnClickListener(this);
		findViewById(R.id.btn_recharge).setOnClickListener(this);

		updateFirstRecharge();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_recharge:
			startPay(mSelectedMoney);
			break;

		default:
			// Every other registered view is an amount button, and a view without a tag is
			// ignored.
			Object tag = v.getTag();
			if (tag != null) {
				try {
					// If the tag is not a number, the exception fires before any state changes, so
					// the old selection and total stay.
					mSelectedMoney = Integer.valueOf((String) tag);
					mPreviousView.setSelected(false);
					v.setSelected(true);
					mPreviousView = v;
					mRechargeCoinsTextView.setText(getString(
							R.string.exchange_output_number, mSelectedMoney
									* 50));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			break;
		}
	}

	@Override
	protected void hideInputSoft() {
		KeyboardUtil.hideKeyboard(getCurrentFocus());
	}

	private void startPay(int mz) {
		// When not logged in, prompt and open the login screen instead of requesting an order.
		if (!AccountUtils.isLoggedIn()) {
			ToastUtils.showToastRes(R.string.please_login,
					Toast.LENGTH_SHORT);
			this.startActivity(new Intent(this,
					LoginActivity.class));
		} else {
			ToastUtils.showLoadingRes(this,
					R.string.requesting_order_number);
			long userId = UserSession.getUserInfo().getData().getId();
			// payUserId and custom both carry the user id, and mz is the selected amount.
			new RequestBuilder<SmsOrderIdResult>(SmsOrderIdResult.class,
					ApiConfig.getBaseUrl(), "sms/order_id")
					.add("payUserId", userId)
					.add("mz", mz)
					.add("custom", userId)
					.execute(new ResultCallback() {
						@Override
						public void onSuccess(BaseResult result) {
							SmsOrderIdResult orderResult = (SmsOrderIdResult) result;
							ToastUtils.dismissLoadingDialog();
							// The getUrl value is what is passed on below as the payment URL. If
							// it is null, no payment screen opens, though the loading dialog is
							// already dismissed.
							String orderId = orderResult.getData().getUrl();

							c payListener = new c() {

								@Override
								public void a(int code, String msg) {
									ToastUtils
											.showToastText(
													msg,
													Toast.LENGTH_SHORT);
									// Every code's message is shown as a toast, but only code 100
									// triggers a refresh of the user's info.
									if (100 == code) {
										UserSession2
												.refreshUserInfoBasic(SmsPayActivity.this);
									}
								}

							};
							final SmsPayActivity activity = SmsPayActivity.this;
							final String url = orderId;
							if (url != null) {
								d sms = d
										.a();
								sms.a = payListener;
								sms.g = url;
								sms.d = activity;
								sms.h = "示例商户";
								Intent intent = new Intent(sms.d,
										MActivity_vpaysmszf.class);
								sms.d.startActivity(
												intent);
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
	}
	
	/**
	 * 更新首次充值信息
	 */
	private void updateFirstRecharge() {
		FirstRechargeApi.firstRecharge((String) CacheManager.getAppCache().get("AccessToken"))
				.execute(new ResultCallback() {

					@Override
					public void onSuccess(BaseResult result) {
						FirstRechargeAwardResult successResult = (FirstRechargeAwardResult) result;
						// The banner shows only when the flag is set and at least one info line
						// exists. Lines are joined with no separator, so ["A","B"] shows "AB".
						if (successResult.getData().ismFlag() && successResult.getData().getmInfo().length > 0) {
							String infoS="";
							for(String info:successResult.getData().getmInfo()){
								infoS+=info;
							}
							((TextView) SmsPayActivity.this.findViewById(R.id.first_recharge_award))
									.setText(infoS);
							SmsPayActivity.this.findViewById(R.id.first_recharge_award)
									.setVisibility(View.VISIBLE);
						} else {
							SmsPayActivity.this.findViewById(R.id.first_recharge_award)
									.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(BaseResult failureResult) {
						// A failed request hides the banner, the same as the no-award case.
						SmsPayActivity.this.findViewById(R.id.first_recharge_award)
								.setVisibility(View.GONE);
					}
				});
	}

}
