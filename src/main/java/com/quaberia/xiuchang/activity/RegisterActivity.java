/*
 * Runs the registration form with nickname, email and password fields; the email and password can
 * be prefilled from intent extras. Each field has a watcher that shows or hides that field's clear
 * button and calls resetButtonStyle, which colors the register button by checking all three
 * values. Pressing register checks the email and password, stores the email in preferences, calls
 * UserSession2.authorize and shows a loading toast. The outcome is handled in the LoginListener
 * callbacks, where mWillGoMainActivity, read from the "GoMainActivity" extra, decides between
 * starting MainActivity and finishing with RESULT_OK.
 */
package com.quaberia.xiuchang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.PreferenceHolder;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.ui.LoginListener;
import com.lorrovio.sdk.request.BaseResult;

/**
 * <b>功能描述：</b>注册页面 <br>
 */
public class RegisterActivity extends BaseSlideClosableActivity implements
		View.OnClickListener, LoginListener {

	private Button mRegisterButton;

	private EditText mNickNameView;
	private EditText mUserEmailView;
	private EditText mPasswordView;

	/**
	 * 标志这个注册页面工作流程的是不是所有的都完了，如果走完就进入主页，否则就在登陆页面
	 */
	private boolean mWillGoMainActivity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register);
		mRegisterButton = (Button) findViewById(R.id.id_register_btn);
		mRegisterButton.setOnClickListener(this);

		Intent intent = getIntent();
		// Read once at creation; onLoginFinished uses it to choose between opening MainActivity
		// and returning RESULT_OK to the caller.
		mWillGoMainActivity = intent.getBooleanExtra("GoMainActivity", false);

		mNickNameView = (EditText) findViewById(R.id.id_nickName);
		mUserEmailView = (EditText) findViewById(R.id.id_user_email);
		// The prefilled text is set before the watchers are attached below, so the clear buttons
		// and the button style do not reflect it until a field is edited.
		mUserEmailView.setText(intent.getStringExtra("user_email"));
		mPasswordView = (EditText) findViewById(R.id.id_user_password);
		mPasswordView.setText(intent.getStringExtra("user_password"));

	    SyncHelper.reloadAll();
		// All three watchers follow one pattern: onTextChanged hides the field's clear button when
		// the field is empty and shows it otherwise, and afterTextChanged restyles the register
		// button from all three fields.
		mNickNameView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (mNickNameView != null && mNickNameView.getText() != null
						&& mNickNameView.getText().toString().equals("")) {
					findViewById(R.id.nickName_delete_btn).setVisibility(
							View.GONE);
				} else {
					findViewById(R.id.nickName_delete_btn).setVisibility(
							View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				resetButtonStyle();
			}
		});
		mUserEmailView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (mUserEmailView != null && mUserEmailView.getText() != null
						&& mUserEmailView.getText().toString().equals("")) {
					findViewById(R.id.user_email_delete_btn).setVisibility(
							View.GONE);
				} else {
					findViewById(R.id.user_email_delete_btn).setVisibility(
							View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				resetButtonStyle();
			}
		});
		mPasswordView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (mPasswordView != null && mPasswordView.getText() != null
						&& mPasswordView.getText().toString().equals("")) {
					findViewById(R.id.user_psw_delete_btn).setVisibility(
							View.GONE);
				} else {
					findViewById(R.id.user_psw_delete_btn).setVisibility(
							View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				resetButtonStyle();
			}
		});
		findViewById(R.id.nickName_delete_btn).setOnClickListener(this);
		findViewById(R.id.user_email_delete_btn).setOnClickListener(this);
		findViewById(R.id.user_psw_delete_btn).setOnClickListener(this);

		getSupportActionBar().hide();
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.register);

	}

	/**
	 * Changes only the button's look; its click listener stays attached, and onClick validates
	 * again on its own.
	 */
	private void resetButtonStyle() {
		if (mNickNameView.getText() == null
				|| mUserEmailView.getText() == null
				|| mPasswordView.getText() == null) {
			return;
		}
		String nickName = mNickNameView.getText().toString();
		getBaseContext();
		String email = mUserEmailView.getText().toString();
		String password = mPasswordView.getText().toString();
		// Here each validator gets false as its second argument, while onClick passes true, and
		// onClick checks only email and password.
		if (AccountUtils.validateNickName(nickName,false)
				&& AccountUtils.validateEmail(email,false)
				&& AccountUtils.validatePassword(password,false)) {
			mRegisterButton.setBackgroundResource(R.drawable.xml_purple_btn);
			// Setting a background resource can apply the drawable's own padding, so padding is
			// set back to zero after each swap to keep the label in place in both states.
			mRegisterButton.setPadding(0, 0, 0, 0);
		} else {
			mRegisterButton.setBackgroundResource(R.color.btn_cannot_click);
			mRegisterButton.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	public void onLoginFinished(BaseResult result) {
		// In the main-activity flow, MainActivity is started once handleLoginResult returns true.
		// Otherwise the page finishes with RESULT_OK only when that call returns true.
		if (mWillGoMainActivity) {
			if (!AccountUtils.handleLoginResult(result, this, true)) {
				return;
			}
			startActivity(new Intent(this, MainActivity.class));
		} else {
			if (!AccountUtils.handleLoginResult(result, this, false)) {
				return;
			}
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onAuthorizeFailure() {
		// When authorization fails, the account state is reset and the page stays open.
		AccountUtils.resetAccount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// 按返回按钮时关闭当前页面
			finish();
			break;
		case R.id.id_register_btn:
			String nickName = mNickNameView.getText().toString();
			String email = mUserEmailView.getText().toString();
			String password = mPasswordView.getText().toString();
			// A failing email or password check returns before anything is stored or sent.
			if (!(AccountUtils.validateEmail(email, true) && AccountUtils
					.validatePassword(password, true))) {
				return;
			}
			// The email is saved under "user_name" before authorize is called, so it stays stored
			// even if authorization fails later.
			PreferenceHolder.getPrefs().edit().putString("user_name", email)
					.apply();
			UserSession2.authorize(email, password);
			// After the loading toast the page waits; leaving it is decided in onLoginFinished.
			ToastUtils.showLoadingText(this, getString(R.string.doing_register));
			break;
		case R.id.nickName_delete_btn:
			// Clearing a field fires its watcher, which hides that clear button and restyles the
			// register button.
			mNickNameView.setText("");
			break;
		case R.id.user_email_delete_btn:
			mUserEmailView.setText("");
			break;
		case R.id.user_psw_delete_btn:
			mPasswordView.setText("");
			break;
		}
	}

}
