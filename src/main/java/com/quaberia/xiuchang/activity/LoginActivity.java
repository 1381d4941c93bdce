/*
 * Login screen that takes a user name and password, or hands off to Sina authorization or QQ
 * login, and then either closes or opens MainActivity. One click listener routes the form buttons.
 * A password login saves the name to shared preferences, calls UserSession2.authorizeLogin, shows
 * a loading text and passes the credentials to FastLoginController, whose outcome is handled in
 * onLoginFinished. Replies from the register and Sina screens arrive in onActivityResult. The
 * GoMainActivity intent extra, read in onCreate, decides what success leads to: MainActivity when
 * true, otherwise closing this screen for its caller.
 */
package com.quaberia.xiuchang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.KeyboardUtil;
import com.lorrovio.lib.helper.PreferenceHolder;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.ui.FastLoginController;
import com.lorrovio.lib.ui.LoginListener;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.usersystem.AuthorizeActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends BaseSlideClosableActivity implements
		View.OnClickListener, LoginListener {
	// 昵称或邮箱
	public static final String USER_EMAIL = "user_email";
	// 密码
	public static final String USER_PASSWORD = "user_password";

	private EditText mUserEmailView;
	private EditText mPasswordView;
	private Button mRegisterButton;
	private Button mLoginButton;

	private FastLoginController mFastLogin;

	/**
	 * Request codes for which a RESULT_OK reply closes this screen in onActivityResult.
	 */
	private static final int LOGIN_REQUEST_CODE = 60;
	private static final int REGISTER_REQUEST_CODE = 61;

	/**
	 * Set from the GoMainActivity extra in onCreate. True means a successful login or registration
	 * leads on to MainActivity instead of back to the caller.
	 */
	private boolean mWillGoMainActivity = false;

	/**
	 * Handles every form button wired up in onCreate. The back button goes to the activity's own
	 * onClick instead.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public final void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.user_email_delete_btn:

				mUserEmailView.setText("");

				break;

			case R.id.user_psw_delete_btn:

				mPasswordView.setText("");

				break;

			case R.id.id_register_btn:

				// In the main-screen flow the flag is forwarded to RegisterActivity and no result
				// is awaited. Otherwise RegisterActivity is started for a result, so a RESULT_OK
				// reply closes this screen.
				if (mWillGoMainActivity) {

					Intent registerIntent = new Intent(LoginActivity.this,
							RegisterActivity.class);
					registerIntent.putExtra("GoMainActivity", true);

					startActivity(registerIntent);
				} else {

					Intent registerIntent = new Intent(LoginActivity.this,
							RegisterActivity.class);

					startActivityForResult(registerIntent,
							REGISTER_REQUEST_CODE);
				}
				break;

			case R.id.id_login_btn:
				String userName = mUserEmailView.getText().toString();
				String password = mPasswordView.getText().toString();

				// Only a password accepted by AccountUtils.validatePassword starts a login. The
				// user name is saved before the attempt, so onCreate prefills it next time even if
				// the login fails.
				if (AccountUtils.validatePassword(password, true)) {
					PreferenceHolder.getPrefs().edit()
							.putString("user_name", userName)
							.apply();
					UserSession2.authorizeLogin(userName, password);
					ToastUtils.showLoadingText(LoginActivity.this,
							getString(R.string.doing_login));
					mFastLogin.login(userName, password);
				}


				break;

			case R.id.id_forget_password:

				Intent lookForPassword = new Intent(LoginActivity.this,
						LookForPasswordActivity.class);
				// The typed user name is handed to the recovery screen under USER_EMAIL, where it
				// prefills the email field.
				lookForPassword.putExtra(USER_EMAIL, mUserEmailView.getText()
						.toString());
				startActivity(lookForPassword);
				// This screen closes one second after the recovery screen is launched, leaving
				// that screen on top.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();

					}
				}, 1000);

				break;
				
			case R.id.id_sina_login_button:
				SyncHelper.sync();
				// Request code 1 makes onActivityResult treat the reply as a Sina login, and
				// getUserFrom maps it to source 3.
				Intent authIntent = new Intent(LoginActivity.this, AuthorizeActivity.class);
				authIntent.putExtra("Authorize_Key", 2);
				startActivityForResult(authIntent, 1);
				break;

			case R.id.id_qq_login_button:
				SyncHelper.sync();
				loginUseQQ();
				break;
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);

		mUserEmailView = (EditText) findViewById(R.id.id_user_email);
		// Prefill with the last user name saved by a password login. When nothing was saved the
		// field is empty and its delete button stays hidden.
		SharedPreferences sp = PreferenceHolder.getPrefs();
		mUserEmailView.setText(sp.getString("user_name", ""));

		if (!mUserEmailView.getText().toString().equals("")) {
			findViewById(R.id.user_email_delete_btn).setVisibility(View.VISIBLE);
		}

		mWillGoMainActivity = getIntent().getBooleanExtra("GoMainActivity",
				false);
		mPasswordView = (EditText) findViewById(R.id.id_user_password);
		mRegisterButton = (Button) findViewById(R.id.id_register_btn);
		mLoginButton = (Button) findViewById(R.id.id_login_btn);

		// Each watcher shows its field's delete button only while the field has text, and restyles
		// the login button after every change.
		mUserEmailView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (mUserEmailView.getText().toString().equals("")) {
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
				if (mPasswordView.getText().toString().equals("")) {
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

		findViewById(R.id.id_register_btn).setOnClickListener(mClickListener);
		findViewById(R.id.id_login_btn).setOnClickListener(mClickListener);
		findViewById(R.id.user_email_delete_btn).setOnClickListener(
				mClickListener);
		findViewById(R.id.user_psw_delete_btn).setOnClickListener(
				mClickListener);
		findViewById(R.id.id_forget_password).setOnClickListener(mClickListener);
		findViewById(R.id.id_qq_login_button).setOnClickListener(mClickListener);
		findViewById(R.id.id_sina_login_button).setOnClickListener(mClickListener);

		mFastLogin = new FastLoginController(mUserEmailView, mPasswordView, mLoginButton);

		SyncHelper.reloadAll();
		
		// The action bar is hidden in favour of the layout's own title and back button, whose
		// click goes to onClick below.
		getSupportActionBar().hide();
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView)findViewById(R.id.title_tv)).setText(R.string.login_name);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {			
		case R.id.back_btn:
			finish();
			break;
		}
		
	}

	/**
	 * Called after each edit in either field. It sets the login button's purple background and
	 * clears its padding.
	 */
	private void resetButtonStyle() {

		String email = mUserEmailView.getText().toString();
		String strPattern = "\\w+([-+.]\\w+)*@\\w*([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(email);
		m.matches();
		mLoginButton.setBackgroundResource(R.drawable.xml_purple_btn);
		mLoginButton.setPadding(0, 0, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Replies to request code 60 or 61 only close the screen, and only on RESULT_OK.
		if (requestCode == LOGIN_REQUEST_CODE
				|| requestCode == REGISTER_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		} else if(mWillGoMainActivity){
			if (requestCode == 1) {
				if (!AccountUtils.handleLoginResult(data, this)) {
					ToastUtils.showToastRes(R.string.login_fail, 0);
				} else {
					startActivity(new Intent(this, MainActivity.class));
					ToastUtils.dismissLoadingDialog();
					finish();
				}
			}
		} else if (!AccountUtils.handleLoginResult(data, this)) {
			ToastUtils.showToastRes(R.string.login_fail, 0);
		}

		// Runs for every request code. Success here only means the reply intent carries extras, so
		// a reply with null data counts as failure.
		addLoginStatistic(requestCode, data != null && data.getExtras() != null);
	}
	
	private static final short REQUEST_CODE_QQ_LOGIN = 0;
	private static final short REQUEST_CODE_SINA_LOGIN = 1;
	
	/**
	 * Maps a request code to a source number. QQ code 0 gives 2, Sina code 1 gives 3, and any
	 * other code, such as 60 or 61, keeps the default 1.
	 */
	private long getUserFrom(int requestCode) {
		long userFrom = 1;

		switch (requestCode) {
		case REQUEST_CODE_QQ_LOGIN:
			userFrom = 2;
			break;
		case REQUEST_CODE_SINA_LOGIN:
			userFrom = 3;
			break;
		default:
			break;
		}
		return userFrom;
	}

	/**
	 * Works out the source number, then calls SyncHelper.sync() whatever the outcome of the login.
	 */
	private void addLoginStatistic(int requestCode, boolean isLoginSuccess) {
		long userFrom = getUserFrom(requestCode);
		if (isLoginSuccess) {
			SyncHelper.sync();
		} else {
			SyncHelper.sync();
		}
	}
	
	/**
	 * A new Tencent instance is created on each call, and it is logged out before login is
	 * requested with scope all.
	 */
	private void loginUseQQ() {
		Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		// 先登出
		tencent.logout(this);
		tencent.login(this, "all", new IUiListener() {
			@Override
			public void onError(UiError error) {

			}

			@Override
			public void onComplete(JSONObject jsonObject) {
				// optString returns empty strings for missing keys. The token and openid are
				// passed to UserSession2.qqLogin together with the app id.
				String accessToken = jsonObject.optString("access_token");
				String openId = jsonObject.optString("openid");
				UserSession2.qqLogin(LoginActivity.this, openId,
						accessToken, "YOUR_QQ_APP_ID");
				// Only in the main-screen flow does a QQ login open MainActivity and close this
				// screen a second later. Errors and cancellation do nothing.
				if(mWillGoMainActivity){
				startActivity(new Intent(LoginActivity.this,
						MainActivity.class));
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();

					}
				}, 1000);
				}
			}

			@Override
			public void onCancel() {

			}
		});
	}

	@Override
	public void onLoginFinished(BaseResult result) {
		// In the main-screen flow, MainActivity is started once the login has succeeded.
		if (AccountUtils.handleLoginResult(result, this, !mWillGoMainActivity) && mWillGoMainActivity) {

			// The keyboard is hidden before MainActivity opens, and this screen finishes one
			// second later.
			KeyboardUtil.hideKeyboard(getCurrentFocus());
			startActivity(new Intent(LoginActivity.this,
					MainActivity.class));
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();

				}
			}, 1000);
		}
	}
	
	@Override
	public void onAuthorizeFailure() {
		// An authorization failure goes straight to AccountUtils.handleAuthorizeFailure, with no
		// screen change here.
		AccountUtils.handleAuthorizeFailure();
	}
}
