/*
 * Collects a title and body for a new family topic, checks them, asks for an auth code, then posts
 * them to the topicmg/add endpoint. The confirm menu item runs checkValid and, only when it
 * passes, opens an AuthCodeInputDialog built with this activity; onAuthCodeConfirmed then shows a
 * loading text and calls commit with the code. On success, while the activity is alive, an event
 * is posted, the cached "my_family" topic count is raised by one and the screen closes. Both
 * success and failure dismiss the loading dialog and call SyncHelper.reloadAll.
 */
package com.quaberia.xiuchang.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.widget.AuthCodeInputDialog;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.KeyboardUtil;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.FamilyInfoResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.widget.expression.ExpressionPanel;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment.RequestParams;

public class FamilyAddTopicActivity extends BaseSlideClosableActivity implements
		View.OnClickListener {
	/**
	 * Limits are in characters as counted by getText().length(): a title must be 1 to 100 and
	 * content 1 to 1000.
	 */
	private static final int MAX_TITLE_LENGTH = 100;
	private static final int MAX_CONTENT_LENGTH = 1000;
	private long mFamilyId;
	private EditText mTitleView;
	private EditText mContentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_add_topic);
		mTitleView = (EditText) findViewById(R.id.title);
		mContentView = (EditText) findViewById(R.id.content);
		findViewById(R.id.expression_btn).setOnClickListener(this);
		ExpressionPanel panel = (ExpressionPanel) findViewById(R.id.expression_layout);
		// The expression panel inserts into the content field, and setMaxLength gives it the same
		// 1000 limit that checkValid enforces.
		panel.bindEditText(mContentView);
		panel.setMaxLength(MAX_CONTENT_LENGTH);
		// Defaults to 0 when the extra is absent; the value is sent to the server unchanged.
		mFamilyId = getIntent().getLongExtra("family_id", 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.right_title_button_action, menu);
		// The shared menu layout is reused and only its confirm item is relabelled as commit.
		menu.findItem(R.id.action_confirm).setTitle(R.string.commit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean ret = false;
		switch (item.getItemId()) {
		case R.id.action_confirm:
			if (checkValid()) {
				new AuthCodeInputDialog(this, this).setConfirmText().show();
			}
			// The click counts as handled even when validation fails, so the base class never sees
			// it.
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, so the keyboard is hidden on both the back path and the success
		// path.
		hideInputSoft();
	}

	@Override
	protected void hideInputSoft() {
		// Hides the keyboard from whichever view currently holds focus.
		KeyboardUtil.hideKeyboard(getCurrentFocus());
	}

	/**
	 * Checks run in order and only the first failure is reported; for example, an empty title with
	 * a 1200-character body shows only the title toast.
	 */
	private boolean checkValid() {
		boolean ret = false;
		if (mTitleView.getText().length() == 0) {
			ToastUtils.showToastRes(R.string.please_input_title, 0);
		} else if (mTitleView.getText().length() > MAX_TITLE_LENGTH) {
			ToastUtils.showToastRes(R.string.title_too_much, 0);
		} else if (mContentView.getText().length() == 0) {
			ToastUtils.showToastRes(R.string.please_input_content, 0);
		} else if (mContentView.getText().length() > MAX_CONTENT_LENGTH) {
			ToastUtils.showToastRes(R.string.content_too_much, 0);
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * Field text is read at call time, so edits made while the dialog was open are what get sent;
	 * token and family id are added without keys, before the named parameters.
	 */
	private void commit(String authCode) {
		String token = UserSession.getAccessToken();
		long familyId = mFamilyId;
		String title = mTitleView.getText().toString();
		String content = mContentView.getText().toString();
		new RequestBuilder<BaseResult>(BaseResult.class,
				ApiConfig.getBaseUrl(), "topicmg/add").add(token)
				.add(familyId).add("title", title)
				.add("content", content).add("auth_code", authCode)
				.add("qd", RequestParams.getParams().get("f"))
				.execute(new ResultCallback<BaseResult>() {
					@Override
					public void onSuccess(BaseResult result) {
						// Posting the event, updating the cache and finishing happen only while
						// the activity is alive; if the user has left, the cached count is not
						// raised.
						if (PermissionChecker.getInstance().isActivityAlive(
								FamilyAddTopicActivity.this)) {
							EventBus.getInstance().post(
									EventType.FAMILY_NEW_COMMENT_REPLY);
							FamilyInfoResult familyResult = (FamilyInfoResult) CacheManager
									.getAppCache().get("my_family");
							if (familyResult != null) {
								// The cached object is changed in place and then stored again
								// under the same key, e.g. a count of 5 becomes 6.
								familyResult.getData().setTopicCount(
										familyResult.getData().getTopicCount() + 1);
								CacheManager.getAppCache().put("my_family",
										familyResult);
							}
							ToastUtils.showToastRes(R.string.commit_success, 0);
							hideInputSoft();
							finish();
						}
						// Outside the alive check, so the loading dialog is dismissed even when
						// the activity has gone.
						ToastUtils.dismissLoadingDialog();
						SyncHelper.reloadAll();
					}

					@Override
					public void onFailure(BaseResult result) {
						// Code 30419 shows the auth-code error toast and 30301 the permission
						// toast, even if the activity is gone; any other code shows the network
						// error only while it is alive.
						if (result.getCode() == 30419) {
							ToastUtils.showToastRes(R.string.auth_code_error, 0);
						} else if (result.getCode() == 30301) {
							ToastUtils.showToastRes(R.string.permission_denied,
									0);
						} else {
							if (PermissionChecker.getInstance().isActivityAlive(
									FamilyAddTopicActivity.this)) {
								ToastUtils.showToastRes(
										R.string.internet_error, 0);
							}
						}
						ToastUtils.dismissLoadingDialog();
						SyncHelper.reloadAll();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expression_btn:
			View view = findViewById(R.id.expression_layout);
			// Opening the panel also hides the keyboard so the two do not cover the screen at
			// once; a second tap hides the panel.
			if (view.getVisibility() != View.VISIBLE) {
				view.setVisibility(View.VISIBLE);
				hideInputSoft();
			} else {
				view.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAuthCodeConfirmed(String authCode) {
		ToastUtils.showLoadingText(this, getString(R.string.committing));
		commit(authCode);
	}
}
