/*
 * Lets a user pick a VIP length from four options and buy or renew it with coins. An intent extra
 * picks the extreme or normal label and note arrays, and a list of note rows is built from
 * resources. Tapping an option clears all four radio buttons, selects one and stores the matching
 * VipMonth in mSelectedMonth. The buy button sends a user who isn't logged in to LoginActivity.
 * Otherwise it checks the coin balance and either opens a recharge prompt or sends the VIP
 * request, writing the cached user info before the call. Results are shown in BuyVipPromptDialog,
 * which only appears while the activity is alive.
 */
package com.quaberia.xiuchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.widget.BuyVipPromptDialog;
import com.quaberia.xiuchang.widget.BuyVipPromptDialog.OnSureListener;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.api.VipApi;
import com.lorrovio.lib.CacheStore.Protocol.VipMonth;
import com.lorrovio.lib.CacheStore.Protocol.VipLevel;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.sdk.request.BaseResult;

/**
 * 购买普通Vip
 * 
 */
public class BuyVipActivity extends BaseSlideClosableActivity implements OnClickListener {

	/**
	 * When true, onCreate loads the extreme-VIP label and note arrays instead of the normal ones.
	 */
	public static final String IS_UPGRADE_EXTREME_VIP = "is_upgrade_extreme_vip";
	
	/**
	 * Minimum user level checked in progressExtremeVip by users who are not already SUPER_VIP.
	 */
	private static final int MIN_BUY_SUPER_VIP_LEVEL = 10;
	
	/**
	 * Minimum user level checked in progressNormalVip by users without a VIP type.
	 */
	private static final int MIN_BUY_NORMAL_VIP_LEVEL = 0;
	
	private boolean mIsUpgradeExtremeVip;
	
	/**
	 * Indices 0 to 3 fill the four option rows, so the resource array needs at least four entries.
	 */
	private String[] mSaveTextArray;
	
	private String[] mSaveNoteTxtArray;
	
	private int[] mNormalVipCoinTextArray;
	
	private int[] mExtremeVipCoinTextArray;
	
	/**
	 * Starts at ONE, which matches the first radio button being selected at the end of onCreate.
	 */
	private VipMonth mSelectedMonth = VipMonth.ONE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_buy_vip);
		
		mIsUpgradeExtremeVip = getIntent().getBooleanExtra(IS_UPGRADE_EXTREME_VIP, false);
		
		initTitle();
		
		mSaveTextArray = getResources().getStringArray(mIsUpgradeExtremeVip ? R.array.buy_extreme_vip_select_month : R.array.buy_normal_vip_select_month);
		
		((TextView) findViewById(R.id.id_item_one_value)).setText(mSaveTextArray[0]);
		
		((TextView) findViewById(R.id.id_item_two_value)).setText(mSaveTextArray[1]);
		
		((TextView) findViewById(R.id.id_item_three_value)).setText(mSaveTextArray[2]);
		
		((TextView) findViewById(R.id.id_item_four_value)).setText(mSaveTextArray[3]);
		
		mSaveNoteTxtArray = getResources().getStringArray(mIsUpgradeExtremeVip ? R.array.buy_extreme_vip_select_month_note : R.array.buy_normal_vip_select_month_note);
		
		((TextView) findViewById(R.id.id_item_one_note_value)).setText(mSaveNoteTxtArray[0]);
		
		((TextView) findViewById(R.id.id_item_two_note_value)).setText(mSaveNoteTxtArray[1]);
		
		((TextView) findViewById(R.id.id_item_three_note_value)).setText(mSaveNoteTxtArray[2]);
		
		((TextView) findViewById(R.id.id_item_four_note_value)).setText(mSaveNoteTxtArray[3]);
		
		mNormalVipCoinTextArray = getResources().getIntArray(R.array.array_normal_vip_coin_save);
		
		mExtremeVipCoinTextArray = getResources().getIntArray(R.array.array_extreme_vip_coin_save);
		
		initVIPViews();
		
		// All four buttons are cleared before the first one is selected below.
		clearSelect();
		
		findViewById(R.id.id_item_one_view).setOnClickListener(BuyVipActivity.this);
		findViewById(R.id.id_item_two_view).setOnClickListener(BuyVipActivity.this);
		findViewById(R.id.id_item_three_view).setOnClickListener(BuyVipActivity.this);
		findViewById(R.id.id_item_four_view).setOnClickListener(BuyVipActivity.this);
		findViewById(R.id.id_buy_vip_btn).setOnClickListener(BuyVipActivity.this);
		 
		findViewById(R.id.id_item_one_radio_btn).setSelected(true);
	}

	private void initVIPViews() {
		
		String[] vipNoteMsgArray = getResources().getStringArray(R.array.normal_vip_limits);
		
		LinearLayout viplayout = (LinearLayout) findViewById(R.id.id_mall_normal_vip_layout);
		
		// Example: three notes give separator lines on rows 0 and 1, hidden on row 2. Only row 0
		// shows the tag image. The others use INVISIBLE, so they keep its space.
		for (int i=0; i< vipNoteMsgArray.length; i++) {
			// This assigns the field view, so after the loop it refers to the last row added.
			view = View.inflate(this, R.layout.layout_mall_vip_note_item, null);
			
			TextView txtView = (TextView) view.findViewById(R.id.id_mall_vip_note_item_text);
			txtView.setText(vipNoteMsgArray[i]);
			
			if (i == 0) {
				view.findViewById(R.id.id_mall_vip_tag).setVisibility(View.VISIBLE);
				((ImageView) view.findViewById(R.id.id_mall_vip_tag)).setImageResource(R.drawable.img_vip_normal);
			} else {
				view.findViewById(R.id.id_mall_vip_tag).setVisibility(View.INVISIBLE);
			}
			
			view.findViewById(R.id.id_interval_line).setVisibility( i+1 !=  vipNoteMsgArray.length ? View.VISIBLE : View.INVISIBLE);
			
			viplayout.addView(view);
		}
	}
	
	private void clearSelect() {
		findViewById(R.id.id_item_one_radio_btn).setSelected(false);
		findViewById(R.id.id_item_two_radio_btn).setSelected(false);
		findViewById(R.id.id_item_three_radio_btn).setSelected(false);
		findViewById(R.id.id_item_four_radio_btn).setSelected(false);
	}
	
	// last note item added in initVIPViews
	private View view ;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_item_one_view:
			
			// Each option case clears all four buttons first, so exactly one stays selected: one
			// is ONE month, two is THREE, three is SIX and four is TWELVE.
			clearSelect();
			mSelectedMonth = VipMonth.ONE;
			findViewById(R.id.id_item_one_radio_btn).setSelected(true);
			((ImageView) view.findViewById(R.id.id_mall_vip_tag)).setImageResource(R.drawable.img_vip_normal);
			
			break;
		case R.id.id_item_two_view:
			
			clearSelect();
			mSelectedMonth = VipMonth.THREE;
			findViewById(R.id.id_item_two_radio_btn).setSelected(true);
			
			break;
		case R.id.id_item_three_view:
		
			clearSelect();
			mSelectedMonth = VipMonth.SIX;
			findViewById(R.id.id_item_three_radio_btn).setSelected(true);
			
			break;
		case R.id.id_item_four_view:
			
			clearSelect();
			mSelectedMonth = VipMonth.TWELVE;
			findViewById(R.id.id_item_four_radio_btn).setSelected(true);
			
			break;
		case R.id.id_buy_vip_btn:
	 
			// The login check comes first, so the coin balance is only read for a logged-in user.
			if (AccountUtils.isLoggedIn()) {
				
				if (checkIsEnoughMoney(mSelectedMonth)) {
					requestRenewNormalVip(mSelectedMonth);
				} else {
					showPromptionDialog(R.string.money_not_enough, R.string.send_gift_recharge, new OnSureListener() {
						
						@Override
						public void onSureClicked() {
							AppHelper.openRecharge(BuyVipActivity.this);
						}
					});
				}
			} else {
				startActivity(new Intent(BuyVipActivity.this, LoginActivity.class));
			}
			
			break;
		default:
			break;
		}
	}
	
	// check is satify buying min price normal vip
	private boolean checkIsEnoughMoney(VipMonth month) {
		
		// ONE needs more than 1000 coins and TWELVE more than 10000; other months compare against
		// 0.
		int minbuyMoney = 0;
		
		if (VipMonth.ONE.equals(month)) {
			minbuyMoney = 1000;
		} else if (VipMonth.TWELVE.equals(month)) {
			minbuyMoney = 10000;
		}
		
		// The comparison is strict. Example: exactly 1000 coins with ONE gives false, so the
		// recharge prompt is shown.
		boolean isSatified = UserSession.getUserInfo().getData().getFinance().getCoinCount() > minbuyMoney;
		return isSatified;
	}
	
	private void requestRenewNormalVip(final VipMonth month) {
		
		ToastUtils.showLoadingText(BuyVipActivity.this, getResources().getString(R.string.buying_vip_services_prompt));
		 
		// ONE sends index 0 and TWELVE sends 1; THREE and SIX leave it at 0.
		int monthindex = 0;
		String[] operations;
		
		// The first operation is "buy" when the user has VipLevel.NONE and "renew" otherwise; the
		// second is always "vip".
		operations = new String[] {
				UserSession.getUserInfo().getData().getVipType() == VipLevel.NONE 
				? "buy" : "renew", "vip"
		};
		
		// For ONE and TWELVE the cached entry is set to COMMON_VIP; for the other months it is
		// written back unchanged. Either way this happens before the request is sent.
		UserInfoResult userInfoResult = (UserInfoResult) CacheManager.getAppCache().get("UserInfo");
		
		if (VipMonth.ONE.equals(month)) {
			userInfoResult.getData().setVipType(VipLevel.COMMON_VIP);
			monthindex = 0;
		} else if (VipMonth.TWELVE.equals(month)) {
			userInfoResult.getData().setVipType(VipLevel.COMMON_VIP);
			monthindex = 1;
		}
		
		CacheManager.getAppCache().put("UserInfo", userInfoResult);
		
		VipApi.requestVipOperation(UserSession.getAccessToken(), operations, monthindex).execute(new ResultCallback<BaseResult>() {
			@Override
			public void onSuccess(BaseResult result) {
				 // The user info is refreshed, then the loading dialog is dismissed, then the
				 // success dialog is shown.
				 UserSession2.refreshUserInfo(BuyVipActivity.this, true, false, true, false, true, false);
				ToastUtils.dismissLoadingDialog();
				showPromptionDialog(R.string.renew_vip_success, R.string.confirm, null);
			}
			@Override
			public void onFailure(BaseResult result) {
				ToastUtils.dismissLoadingDialog();
				// The toast is shown only when the activity is still alive and the server couldn't
				// be reached; other failures only dismiss the loading dialog.
				if (PermissionChecker.getInstance().isActivityAlive(BuyVipActivity.this) && result.isUnableConnectServer()) {
					ToastUtils.showToastRes(R.string.internet_error, 1);
				}
			}
		});
	}
	
	private void initTitle() {
		mActionBar.setTitle(R.string.buy_normal_vip_title);
	}
	
	/**
	 * COMMON_VIP renews, SUPER_VIP gets an already-extreme prompt, and others get a prompt only
	 * when their level is below MIN_BUY_NORMAL_VIP_LEVEL.
	 */
	private void progressNormalVip(VipLevel myVipType) {
		 
		if (myVipType == VipLevel.COMMON_VIP) {
			requestRenewNormalVip(mSelectedMonth);
		} else if (myVipType == VipLevel.SUPER_VIP) {
			showPromptionDialog(R.string.already_extreme_vip, R.string.confirm, null);
		} else {
			if (getUserLevel() < MIN_BUY_NORMAL_VIP_LEVEL) {
				showPromptionDialog(R.string.level_not_enough_to_buy_normal_vip, R.string.confirm, null);
			}
		}
	}
	
	private void progressExtremeVip(VipLevel myVipType) {

		// A SUPER_VIP user skips the level check.
		if (myVipType != VipLevel.SUPER_VIP && getUserLevel() < MIN_BUY_SUPER_VIP_LEVEL) {
			showPromptionDialog(R.string.level_not_enough_to_buy_super_vip, R.string.confirm, null);
		}
	}
	
	/**
	 * Same coin check and recharge prompt as the buy button, but with no login check.
	 */
	private void progressBuyVip(VipLevel myVipType) {

		if (checkIsEnoughMoney(mSelectedMonth)) {
			// buy normal vip and renew normal vip
			requestRenewNormalVip(mSelectedMonth);
		} else {
			// money not enough go to recharge or get coin ;
			showPromptionDialog(R.string.money_not_enough,
					R.string.send_gift_recharge,
					new OnSureListener() {
						@Override
						public void onSureClicked() {
							AppHelper.openRecharge(BuyVipActivity.this);
						}
					});
		}
	}
	
	private int getUserLevel() {
		// The level is derived from the user's total coins spent and cast to int.
		return (int) LevelUtil.getLevelInfo(UserSession.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel();
	}
	
	private void showPromptionDialog(int messageRes, int buttonRes,
			OnSureListener listener) {
		// Callbacks can arrive after the activity has closed, so the dialog is shown only while it
		// is still alive.
		if (PermissionChecker.getInstance().isActivityAlive(BuyVipActivity.this)) {
			BuyVipPromptDialog dialog = new BuyVipPromptDialog(this, listener);
			dialog.showSureButton();
			dialog.setPromptText(getResources().getString(messageRes));
			dialog.setSureButtonText(getResources().getString(buttonRes));
			dialog.show();
		}
	}
}
