/*
 * Shows a recharge screen that only displays the signed-in user's id, formatted through
 * R.string.pay_user, and closes when select_other_recharge is tapped. If no user info is cached,
 * the name view keeps its layout text.
 */
package com.quaberia.xiuchang.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;

public class ComputerPayActivity extends BaseSlideClosableActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.computer_pay);

		findViewById(R.id.select_other_recharge).setOnClickListener(this);

		UserInfoResult userInfo = UserSession.getUserInfo();
		if (userInfo != null) {
			((TextView) findViewById(R.id.user_name)).setText(getString(R.string.pay_user, userInfo
					.getData().getId()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the select_other_recharge view is wired to this listener, so other ids fall to the
		// empty default.
		case R.id.select_other_recharge:
			finish();
			break;

		default:
			break;
		}

	}
}
