/*
 * Shows the introduction screen for creating a family and decides whether the user may move on to
 * the details form. Tapping the create button reads the session's user data and runs three checks
 * in a fixed order: wealth level, then coin balance, then any cached family. Because the checks
 * are joined with &&, a later check runs only if the earlier ones pass, and only the first failing
 * check shows its toast or recharge dialog. When all three pass, FamilyCreateDetailsActivity is
 * started.
 */
package com.quaberia.xiuchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.FamilyInfoResult;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.widget.dialog.BaseDialog;
import com.lorrovio.lib.widget.dialog.ConfirmDialog;

/**
 * 创建家族首页宣传页
 * 
 */
public class FamilyCreateActivity extends BaseSlideClosableActivity implements
		OnClickListener {

	/**
	 * Coin threshold handed to UserSession.isCoinCountAbove in isEnoughMoney.
	 */
	private final static long FAMILY_CREATE_PRICE = 30000L;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_create_family_btn:
			// Only the inner data is null-checked; when it is null the generic internal-error
			// toast is shown instead of running the checks.
			UserInfoResult.Data userInfo = UserSession.getUserInfo().getData();
			if (userInfo != null) {
				// Short-circuit order matters: a user below level 10 gets only the level toast,
				// never the recharge dialog or the family check.
				if (isWealthLevel(userInfo) && isEnoughMoney() && hasFamily()) {
					forwardToCreateFamily();
				}
			} else {
				ToastUtils.showToastRes(R.string.inner_error_prompt,
						Toast.LENGTH_SHORT);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(R.string.create_family_title);
		setContentView(R.layout.family_create_view);
		findViewById(R.id.id_create_family_img).setOnClickListener(this);
		findViewById(R.id.id_create_family_btn).setOnClickListener(this);
	}

	/**
	 * 是否达到土豪等级 
	 * @return 允许创建家族
	 */
	private boolean isWealthLevel(UserInfoResult.Data userInfo) {
		// The wealth level is derived from the total coins spent; any level under 10 rejects, so a
		// spend total that maps to level 9 returns false.
		if (LevelUtil.getWealthLevelInfo(
				userInfo.getFinance().getCoinSpendTotal()).getLevel() < 10L) {
			ToastUtils.showToastRes(R.string.create_family_level_negative,
					Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	/**
	 * 是否够余额
	 * @return 允许创建家族
	 */
	private boolean isEnoughMoney() {
		if (!UserSession.isCoinCountAbove(FAMILY_CREATE_PRICE)) {
			showWealthNegativeDialog();
			return false;
		}
		return true;
	}

	/**
	 * 是否具有家族
	 * @return 允许创建家族
	 */
	private boolean hasFamily() {
		// Despite its name, this returns true when the user has no family: a missing cache entry,
		// missing data or null family name all allow creation.
		FamilyInfoResult familyInfoResult = (FamilyInfoResult) CacheManager
				.getAppCache().get("my_family");
		if (familyInfoResult != null && familyInfoResult.getData() != null
				&& familyInfoResult.getData().getFamilyName() != null) {
			ToastUtils.showToastRes(R.string.quit_to_create_family,
					Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	/**
	 * 显示dialog对话框
	 * 
	 */
	private void showDialog(BaseDialog dialog) {
		// A dialog that is already showing is dismissed first, then shown again.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog.show();
	}

	/**
	 * 显示金币余额不足的dialog
	 * 
	 */
	private void showWealthNegativeDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setDetailText(R.string.create_family_wealth_negative);
		dialog.setCancelText(R.string.cancle_text);
		dialog.setConfirmText(R.string.recharge_immediatly);
		dialog.setConfirmListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm opens the recharge screen and then closes the dialog; cancel keeps the
				// dialog's own behaviour.
				AppHelper.openRecharge(FamilyCreateActivity.this);
				dialog.dismiss();
			}
		});
		showDialog(dialog);
	}

	/**
	 * 跳转到填写资料页
	 * 
	 */
	private void forwardToCreateFamily() {
		startActivity(new Intent(FamilyCreateActivity.this,
				FamilyCreateDetailsActivity.class));
	}

}
