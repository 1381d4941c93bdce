/*
 * Lets the user edit their nickname, shows a clear button only while the field has text, and greys
 * the submit button when the field is empty. On submit the name is validated, written into the
 * session's user info, uploaded, and the screen finishes at once. The activity stays registered on
 * the event bus for both upload events until the result arrives; success shows a toast and
 * requests the mission list, failure shows a toast and puts the previous name back. mUploading
 * decides whether onDestroy or onDataChanged removes the registration.
 */
package com.quaberia.xiuchang.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.KeyboardUtil;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;

public class SetNickNameActivity extends BaseSlideClosableActivity implements OnClickListener, EventListener{
	
	private UserInfoResult.Data mUserInfoData;
	/**
	 * Set only in onClick just before an upload, so the failure handler restores a name only for
	 * an upload started here.
	 */
	private String mOldNickName;
	/** A sent name still waits for its result. */
	private boolean mUploading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_nickname);
		mUserInfoData = UserSession.getUserInfo().getData();
		((EditText)findViewById(R.id.id_nickname_edittext)).setText(mUserInfoData.getNickName());
		findViewById(R.id.id_set_nickname_btn).setOnClickListener(this);
		findViewById(R.id.user_nickname_delete_btn).setOnClickListener(this);
		((EditText)findViewById(R.id.id_nickname_edittext)).addTextChangedListener(new TextWatcher() {
			// Shows the clear button only while the field has text.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.toString().equals("")){
					findViewById(R.id.user_nickname_delete_btn).setVisibility(View.GONE);
				}else {
					findViewById(R.id.user_nickname_delete_btn).setVisibility(View.VISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Restyles after every edit so the button tracks whether the field is empty.
				setButtonStyle();
			}
		});
		setButtonStyle();
		// Both upload events are registered here and removed together in onDestroy, or, when a
		// sent name still waits, once its result arrives.
		EventBus.getInstance().register(EventType.UPLOAD_USER_INFO_SUCCESS, this);
		EventBus.getInstance().register(EventType.UPLOAD_USER_INFO_FAIL, this);
	}

	@Override
	protected void hideInputSoft() {
		KeyboardUtil.hideKeyboard(getCurrentFocus());
	}

	/**
	 * Changes only the background; an empty name is still caught by validateNickName on click.
	 */
	private void setButtonStyle() {
		if(((EditText)findViewById(R.id.id_nickname_edittext)).getText().toString().equals("")){
			findViewById(R.id.id_set_nickname_btn).setBackgroundResource(R.color.btn_cannot_click);
		}else {
			findViewById(R.id.id_set_nickname_btn).setBackgroundResource(R.drawable.xml_purple_btn);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_set_nickname_btn:
			String newNickName = ((EditText)findViewById(R.id.id_nickname_edittext)).getText().toString();
			// The session copy is changed before the upload starts. The failure event shows a
			// toast and restores the old name.
			if(AccountUtils.validateNickName(newNickName, true)){
				// If isConnected returns false nothing is changed or sent and the screen stays
				// open.
				if(isConnected()) {
					mOldNickName = UserSession.getUserInfo().getData().getNickName();
					UserSession.getUserInfo().getData().setNickName(newNickName);
					mUploading = true;
					UserSession2.uploadUserInfo(UserSession.getUserInfo(), 0);
					// The screen closes right after the upload is started; it keeps listening
					// until the upload's result arrives (onDataChanged removes it then).
					finish();
				}
			}
			break;
		// Clearing the field also fires the watcher, which hides this button and greys the submit
		// button.
		case R.id.user_nickname_delete_btn:
			((EditText)findViewById(R.id.id_nickname_edittext)).setText("");
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// While an upload is pending the registration is kept, so its result event can still reach
		// this finished activity.
		if (!mUploading) {
			EventBus.getInstance().unregister(this);
		}
	}

	@Override
	public void onDataChanged(EventType type, Object data) {
		if(type.equals(EventType.UPLOAD_USER_INFO_SUCCESS)) {
			ToastUtils.showToastRes(R.string.modify_nick_name_success, 0);
			//请求任务
			UserSession2.requestMissionList(this);
		} else if(type.equals(EventType.UPLOAD_USER_INFO_FAIL)) {
			ToastUtils.showToastRes(R.string.modify_nick_name_fail, 0);
			// Guards against a failure event when no name was sent from here.
			if(mOldNickName != null) {
				UserSession.getUserInfo().getData().setNickName(mOldNickName);
			}
		}
		// A result that arrives with no pending upload leaves the registration for onDestroy to
		// remove.
		if (mUploading) {
			mUploading = false;
			EventBus.getInstance().unregister(this);
		}
	}

}
