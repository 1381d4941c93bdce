/*
 * Lets the user write a broadcast message for a room and send it with a horn or with coins.
 * onCreate reads the room id, wires a countdown of characters left out of 50, ties the expression
 * panel to the same box and limit, and shows a horn count of 0. onResume then fetches the real
 * count from /user/horn_info. On send, the text must be non-empty and the user logged in. With
 * horns left the message is sent; otherwise more than 500 coins are needed, and they are taken off
 * the local Finance before the activity closes, and with too few coins the recharge screen opens.
 * The request goes to room/broadcast, and either outcome calls SyncHelper.reloadAll.
 */
package com.quaberia.xiuchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.KeyboardUtil;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.model.Finance;
import com.lorrovio.lib.model.HornResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.widget.expression.ExpressionPanel;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.util.AppEnvironment;
import com.lorrovio.sdk.util.StringUtils;

/**
 * <b>功能描述：</b>发送广播界面<br>
 */
public class SendBroadcastActivity extends BaseSlideClosableActivity implements
		View.OnClickListener {

	public static final String ROOM_ID = "room_id";

	/**
	 * Coins charged when no horn is left; the coin path needs strictly more than this amount.
	 */
	private static final int COST_PRE_BROADCAST = 500;

	private static final int MAX_BROADCAST_CONTENT_LEN = 50;

	/**
	 * 输入消息的编辑框
	 */
	private EditText mInputMessageEditText;

	/**
	 * 直播间roomId
	 */
	private long mRoomId;

	/**
	 * 剩余小喇叭数量
	 */
	private long mHornCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_send_broadcast);
		// Defaults to -1 when the extra is missing, and is then sent as is with the broadcast
		// request.
		mRoomId = getIntent().getLongExtra(ROOM_ID, -1);
		mInputMessageEditText = (EditText) findViewById(R.id.input_box);
		mInputMessageEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				((TextView) findViewById(R.id.length_hint)).setText(getString(
						R.string.length_hint,
						MAX_BROADCAST_CONTENT_LEN - s.length()));
			}
		});

		((TextView) findViewById(R.id.length_hint)).setText(getString(
				R.string.length_hint, MAX_BROADCAST_CONTENT_LEN));
		findViewById(R.id.expression_btn).setOnClickListener(this);
		findViewById(R.id.id_send_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.id_broadcast_num)).setText(getString(
				R.string.broadcast_hint, 0));
		ExpressionPanel layout = (ExpressionPanel) findViewById(R.id.id_broadcast_expression_layout);
		layout.bindEditText(mInputMessageEditText);
		layout.setMaxLength(MAX_BROADCAST_CONTENT_LEN);

		SyncHelper.reloadAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the horn count is fetched again when the user comes back; with
		// no cached token the request is skipped and mHornCount keeps its last value.
		String accessToken = (String) CacheManager.getAppCache()
				.get("AccessToken");
		if (accessToken == null) {
			return;
		}
		new RequestBuilder<HornResult>(HornResult.class, ApiConfig.getBaseUrl(),
				"/user/horn_info")
				.add(accessToken)
				.add("qd",
						AppEnvironment.RequestParams.getParams().get("f"))
				.execute(new ResultCallback() {

					@Override
					public void onSuccess(BaseResult result) {
						HornResult info = (HornResult) result;
						// mHornCount chooses between the horn and coin paths in sendBroadcast();
						// onFailure leaves it unchanged.
						mHornCount = info.getData().getHorn();
						((TextView) findViewById(R.id.id_broadcast_num))
								.setText(getString(R.string.broadcast_hint,
										mHornCount));
					}

					@Override
					public void onFailure(BaseResult result) {
					}
				});
	}

	/**
	 * 发送广播信息
	 */
	private void sendBroadcast() {
		String broadcastMessage = mInputMessageEditText.getText().toString();
		// 判断输入的信息合法性
		if (StringUtils.isEmpty(broadcastMessage)) {
			// 请输入广播内容
			ToastUtils
					.showToastRes(R.string.pls_input_broadcast_content, Toast.LENGTH_SHORT);
			return;
		}

		// 判断是否已经登陆
		if (!AccountUtils.isLoggedIn()) {
			ToastUtils.showToastRes(R.string.please_login, Toast.LENGTH_SHORT);
			startActivity(new Intent(SendBroadcastActivity.this,
					LoginActivity.class));
			return;
		}

		if (mHornCount > 0) {
			sendBroadcast(broadcastMessage);
			KeyboardUtil.hideKeyboard(mInputMessageEditText);
			this.finish();
		} else {
			Finance finance = UserSession.getUserInfo().getData().getFinance();
			long coinCount = finance.getCoinCount();
			// Example: 1200 coins sends the message and leaves 700 locally, with 500 added to the
			// spend total; with exactly 500 the message is not sent and recharge opens.
			if (coinCount > COST_PRE_BROADCAST) {
				sendBroadcast(broadcastMessage);
				// 更新本地结果
				finance.setCoinCount(coinCount - COST_PRE_BROADCAST);
				finance.setCoinSpendTotal((finance.getCoinSpendTotal() + COST_PRE_BROADCAST), true);
				KeyboardUtil.hideKeyboard(mInputMessageEditText);
				this.finish();
			} else {
				// 币不足，开启充值界面
				ToastUtils.showToastRes(R.string.money_not_enough, Toast.LENGTH_SHORT);
				AppHelper.openRecharge(this);
			}
		}
	}

	private void sendBroadcast(String content) {
		String accessToken = UserSession.getAccessToken();
		long roomId = mRoomId;
		// Both the horn and coin paths send horn=1 together with the token, room id, content and
		// the "qd" channel value taken from the "f" request parameter.
		new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(),
                "room/broadcast")
				.add(accessToken)
				.add(roomId)
				.add("content", content)
				.add("horn", 1)
				.add("qd",
						AppEnvironment.RequestParams.getParams().get("f"))
				.execute(new ResultCallback<BaseResult>() {
					@Override
					public void onSuccess(BaseResult result) {
						UserSession2.refreshUserInfo(SendBroadcastActivity.this, true,
								false, false, false, false, false);
						SyncHelper.reloadAll();
					}

					@Override
					public void onFailure(BaseResult result) {
						SyncHelper.reloadAll();
					}
				});
	}

	@Override
	public void finish() {
		// The keyboard is hidden on every finish, including back presses, because Activity's
		// default back handling calls finish.
		super.finish();
		KeyboardUtil.hideKeyboard(mInputMessageEditText);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expression_btn:
			View expressionLayout = findViewById(R.id.id_broadcast_expression_layout);
			// Opening the panel also hides the soft keyboard; closing it does not bring the
			// keyboard back.
			if (expressionLayout.getVisibility() != View.VISIBLE) {
				expressionLayout.setVisibility(View.VISIBLE);
				KeyboardUtil.hideKeyboard(mInputMessageEditText);
			} else {
				expressionLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.id_send_btn:
			sendBroadcast();
			break;
		default:
			break;
		}
	}

}
