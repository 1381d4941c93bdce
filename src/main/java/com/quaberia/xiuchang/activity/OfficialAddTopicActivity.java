/*
 * Lets a user write an official topic with a title, a body and one of five labels, then submit it
 * after entering an auth code. onCreate wires the label views and the emoji panel and sets the
 * feedback label as the default; onClick keeps mLabel and the highlighted label view in step. The
 * confirm menu item runs checkValid, and only if that passes does it open an AuthCodeInputDialog
 * with this activity as its listener. onAuthCodeConfirmed then shows a loading text and calls
 * commit, which posts the form; each path through commit dismisses that loading dialog.
 */
package com.quaberia.xiuchang.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.widget.AuthCodeInputDialog;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.KeyboardUtil;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.widget.expression.ExpressionPanel;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;

public class OfficialAddTopicActivity extends BaseSlideClosableActivity implements View.OnClickListener {

	/**
	 * Also passed to the emoji panel in onCreate, so the panel and checkValid use the same body
	 * limit.
	 */
	private static final int MAX_CONTENT_LENGTH = 1000;
	private static final int MAX_TITLE_LENGTH = 100;

	private EditText mTitleView;
	private EditText mContentView;
	/**
	 * Label text sent with the topic. onCreate sets it to the feedback string, so a submit without
	 * any label tap still sends one, and each label tap replaces it.
	 */
	private String mLabel;

	/**
	 * Checks the title, then the body, testing for empty before too long, and stops at the first
	 * failure with a single toast. For example, a 101-character title with an empty body reports
	 * only that the title is too long. Lengths are counted in chars of the editable text, and any
	 * length from 1 up to the maximum passes.
	 */
	private boolean checkValid() {
		if (mTitleView.getText().length() == 0) {
			ToastUtils.showToastRes(R.string.please_input_title, Toast.LENGTH_SHORT);
		} else if (mTitleView.getText().length() > MAX_TITLE_LENGTH) {
			ToastUtils.showToastRes(R.string.title_too_much, Toast.LENGTH_SHORT);
		} else if (mContentView.getText().length() == 0) {
			ToastUtils.showToastRes(R.string.please_input_content, Toast.LENGTH_SHORT);
		} else if (mContentView.getText().length() > MAX_CONTENT_LENGTH) {
			ToastUtils.showToastRes(R.string.content_too_much, Toast.LENGTH_SHORT);
		} else {
			return true;
		}
		return false;
	}

	private void commit(String authCode) {
		// Without an access token nothing is sent, but the loading dialog shown by
		// onAuthCodeConfirmed must still be dismissed here.
		if (UserSession.getAccessToken() == null) {
			ToastUtils.showToastRes(R.string.please_login, Toast.LENGTH_SHORT);
			ToastUtils.dismissLoadingDialog();
		} else {
			// Sends the token, the current text of both fields, the selected label, the entered
			// auth code, and the "f" entry of the app's request params as qd.
			new RequestBuilder<>(BaseResult.class, ApiConfig.getBaseUrl(), "topicmg/add_official")
					.add(UserSession.getAccessToken())
					.add("title", mTitleView.getText().toString())
					.add("content", mContentView.getText().toString())
					.add("label", mLabel)
					.add("auth_code", authCode)
					.add("qd", AppEnvironment.RequestParams.getParams().get("f"))
					.execute(new ResultCallback<BaseResult>() {

						@Override
						public void onSuccess(BaseResult result) {
							// The callback can arrive after the screen has closed, so the toast
							// and finish only run while the activity is still alive; the loading
							// dialog is dismissed either way.
							if (PermissionChecker.getInstance().isActivityAlive(OfficialAddTopicActivity.this)) {
								ToastUtils.showToastRes(R.string.commit_success, Toast.LENGTH_SHORT);
								KeyboardUtil.hideKeyboard(getCurrentFocus());
								finish();
							}
							ToastUtils.dismissLoadingDialog();
						}

						@Override
						public void onFailure(BaseResult result) {
							// Result code 30419 shows the auth-code error message whether or not
							// the activity is alive; any other failure shows a network error, and
							// only while the activity is alive.
							if (result.getCode() == 30419) {
								ToastUtils.showToastRes(R.string.auth_code_error, Toast.LENGTH_SHORT);
							} else if (PermissionChecker.getInstance().isActivityAlive(OfficialAddTopicActivity.this)) {
								ToastUtils.showToastRes(R.string.internet_error, Toast.LENGTH_SHORT);
							}
							ToastUtils.dismissLoadingDialog();
						}
					});
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Hides the keyboard on every finish() call, so it is not left open whichever path closes
		// the screen.
		KeyboardUtil.hideKeyboard(getCurrentFocus());
	}

	@Override
	public void onAuthCodeConfirmed(String authCode) {
		ToastUtils.showLoadingText(this, getString(R.string.committing));
		commit(authCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Each label tap moves the single selection to the tapped view and sets mLabel to the
			// matching string, so the highlighted label is the one that gets sent.
			case R.id.label_feedback:
				setSelection(v);
				mLabel = getString(R.string.feedback1);
				break;
			case R.id.label_product:
				setSelection(v);
				mLabel = getString(R.string.product);
				break;
			case R.id.label_tucao:
				setSelection(v);
				mLabel = getString(R.string.tucao);
				break;
			case R.id.label_action:
				setSelection(v);
				mLabel = getString(R.string.action);
				break;
			case R.id.label_star:
				setSelection(v);
				mLabel = getString(R.string.star);
				break;
			// Toggles the emoji panel, hiding the soft keyboard whenever the panel is shown.
			case R.id.expression_btn:
				View expressionView = findViewById(R.id.expression_layout);
				if (expressionView.getVisibility() != View.VISIBLE) {
					expressionView.setVisibility(View.VISIBLE);
					KeyboardUtil.hideKeyboard(getCurrentFocus());
				} else {
					expressionView.setVisibility(View.GONE);
				}
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.official_add_topic);

		findViewById(R.id.label_feedback).setOnClickListener(this);
		findViewById(R.id.label_product).setOnClickListener(this);
		findViewById(R.id.label_tucao).setOnClickListener(this);
		findViewById(R.id.label_action).setOnClickListener(this);
		findViewById(R.id.label_star).setOnClickListener(this);

		// Matches the default mLabel set below, so the highlighted label and the sent label agree
		// before any tap.
		findViewById(R.id.label_feedback).setSelected(true);
		mLabel = getString(R.string.feedback1);

		mTitleView = (EditText) findViewById(R.id.title);
		mContentView = (EditText) findViewById(R.id.content);

		findViewById(R.id.expression_btn).setOnClickListener(this);

		ExpressionPanel expressionPanel = (ExpressionPanel) findViewById(R.id.expression_layout);
		// The panel is bound to the body field only, with the same length limit that checkValid
		// applies to the body.
		expressionPanel.bindEditText(mContentView);
		expressionPanel.setMaxLength(MAX_CONTENT_LENGTH);
	}

	/**
	 * Clears all five labels before selecting v, so exactly one stays selected; v is expected to
	 * be one of the five.
	 */
	private void setSelection(View v) {
		findViewById(R.id.label_feedback).setSelected(false);
		findViewById(R.id.label_product).setSelected(false);
		findViewById(R.id.label_tucao).setSelected(false);
		findViewById(R.id.label_action).setSelected(false);
		findViewById(R.id.label_star).setSelected(false);
		v.setSelected(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.right_title_button_action, menu);
		// Reuses a shared confirm-button menu and retitles its item as commit.
		menu.findItem(R.id.action_confirm).setTitle(R.string.commit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_confirm:
				// Invalid input stops here with checkValid's toast; the item counts as handled in
				// both cases.
				if (checkValid()) {
					new AuthCodeInputDialog(this, this).setConfirmText().show();
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
