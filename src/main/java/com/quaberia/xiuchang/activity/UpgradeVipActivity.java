/*
 * Lets a user buy or renew a VIP membership with coins. onCreate inflates the screen and builds
 * the normal and extreme option pages from resource arrays. Only the normal page goes into the
 * pager, and the title follows mIsUpgradeExtremeVip. Tapping a duration row stores the chosen
 * month. The buy button checks login and coin balance, then either sends a VipApi request and
 * reports the result in a dialog, or opens login or recharge. onTabChanged and onPageSelected keep
 * the tab group and pager in step, and the upgrade buttons forward the room id to BuyVipActivity.
 */
package com.quaberia.xiuchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.widget.BuyVipPromptDialog;
import com.quaberia.xiuchang.widget.ScrollableTabGroup;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.api.VipApi;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.ui.adapter.ViewPagerAdapter;
import com.lorrovio.sdk.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class UpgradeVipActivity extends BaseSlideClosableActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		ScrollableTabGroup.OnTabChangedListener {

	/**
	 * Public extra key whose text matches the literal "is_upgrade_extreme_vip" that onClick puts
	 * on intents for BuyVipActivity.
	 */
	public static final String IS_UPGRADE_EXTREME_VIP = "is_upgrade_extreme_vip";

	/**
	 * Page indexes in the pager; also compared against row indexes when building the benefit
	 * lists, so a value of 0 means the first row.
	 */
	private static final int VIP_PAGER = 0;
	private static final int EXTREME_VIP_PAGER = 1;
	private static final int MIN_BUY_NORMAL_VIP_LEVEL = 0;
	private static final int MIN_BUY_SUPER_VIP_LEVEL = 10;

	private Protocol.VipMonth mVipSelectedMonth = Protocol.VipMonth.ONE;
	private Protocol.VipMonth mExtremeVipSelectedMonth = Protocol.VipMonth.ONE;
	/**
	 * Duration used by the normal buy button; selectVipMonth writes it together with
	 * mVipSelectedMonth, and it starts at ONE to match the first radio being pre-selected.
	 */
	private Protocol.VipMonth mSelectedMonth = Protocol.VipMonth.ONE;

	private ViewPager mViewPager;
	private ScrollableTabGroup mTabGroup;
	private View mVIPView;
	private View mExtremeVIPView;

	/**
	 * Shared by both layout builders; since updateBuyExtremeVipLayout runs after
	 * updateBuyVipLayout, it ends up holding the extreme arrays once initViews returns.
	 */
	private String[] mSaveTextArray;
	private int[] mNormalVipCoinTextArray;
	private String[] mSaveNoteTxtArray;
	private int[] mExtremeVipCoinTextArray;

	/**
	 * Drives the title in initTitle; it is false after initViews and becomes true in
	 * onPageSelected for any page other than VIP_PAGER.
	 */
	private boolean mIsUpgradeExtremeVip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before initTitle, because it sets mIsUpgradeExtremeVip and the title
		// is chosen from that flag.
		setContentView(R.layout.layout_upgrade_vip_view);
		initViews();
		initTitle();
	}

	private void initTitle() {
		mActionBar.setTitle(mIsUpgradeExtremeVip ? R.string.buy_extreme_vip_title
				: R.string.buy_normal_vip_title);
	}

	private void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.id_upgradevip_viewpager);
		mTabGroup = (ScrollableTabGroup) findViewById(R.id.upgrade_vip_tab);
		mTabGroup.setOnTabChangedListener(this);
		// Inflated with a null parent, so the view has no layout params until the pager adapter
		// attaches it.
		mVIPView = View.inflate(this, R.layout.layout_upgrade_vip, null);
		updateBuyVipLayout(mVIPView);

		initVIPViews();

		mExtremeVIPView = View.inflate(this, R.layout.layout_upgrade_extreme_vip, null);
		updateBuyExtremeVipLayout(mExtremeVIPView);

		initExtremeVIPViews();

		// Only the normal VIP page is shown in the pager
		List<View> views = new ArrayList<>();
		views.add(mVIPView);

		mViewPager.setAdapter(new ViewPagerAdapter<>(views));

		mViewPager.setCurrentItem(VIP_PAGER);
		mIsUpgradeExtremeVip = false;
	}

	/**
	 * Fills the extreme page's benefit list with one inflated row per string in
	 * extreme_vip_limits.
	 */
	private void initExtremeVIPViews() {
		String[] extreme_vip_items = getResources().getStringArray(
				R.array.extreme_vip_limits);
		LinearLayout extremeVipLayout = (LinearLayout) mExtremeVIPView
				.findViewById(R.id.id_mall_extreme_vip_layout);
		for (int i = 0; i < extreme_vip_items.length; i++) {
			View item = View.inflate(this, R.layout.layout_mall_vip_note_item,
					null);
			((TextView) item.findViewById(R.id.id_mall_vip_note_item_text))
					.setText(extreme_vip_items[i]);
			// Only row 0 shows the extreme tag image; the other rows keep the tag INVISIBLE, so
			// their text stays aligned.
			if (i == VIP_PAGER) {
				item.findViewById(R.id.id_mall_vip_tag).setVisibility(View.VISIBLE);
				((ImageView)item.findViewById(R.id.id_mall_vip_tag)).setImageResource(R.drawable.img_vip_extreme);
			} else {
				item.findViewById(R.id.id_mall_vip_tag).setVisibility(View.INVISIBLE);
			}
			// Hides the divider on the last row only: with four strings, rows 0 to 2 show a line
			// and row 3 does not. An empty array adds no rows.
			item.findViewById(R.id.id_interval_line).setVisibility(
					(i + 1) == extreme_vip_items.length ? View.INVISIBLE
							: View.VISIBLE);
			extremeVipLayout.addView(item);
		}
	}

	/**
	 * Same row building as initExtremeVIPViews, but for the normal page, its string array and the
	 * normal tag image.
	 */
	private void initVIPViews() {
		String[] vipItems = getResources()
				.getStringArray(R.array.normal_vip_limits);
		LinearLayout normalVipLayout = (LinearLayout) mVIPView
				.findViewById(R.id.id_mall_normal_vip_layout);
		for (int i = 0; i < vipItems.length; i++) {
			View item = View.inflate(this, R.layout.layout_mall_vip_note_item,
					null);
			if (i == VIP_PAGER) {
				item.findViewById(R.id.id_mall_vip_tag).setVisibility(View.VISIBLE);
				((ImageView)item.findViewById(R.id.id_mall_vip_tag)).setImageResource(R.drawable.img_vip_normal);
			} else {
				item.findViewById(R.id.id_mall_vip_tag).setVisibility(View.INVISIBLE);
			}
			((TextView) item.findViewById(R.id.id_mall_vip_note_item_text))
					.setText(vipItems[i]);
			item.findViewById(R.id.id_interval_line).setVisibility(
					(i + 1) == vipItems.length ? View.INVISIBLE : View.VISIBLE);
			normalVipLayout.addView(item);

		}
	}

	/**
	 * Sets the four duration labels and notes from resource arrays, so each array must hold at
	 * least four entries or indexing throws. It also loads the coin values, wires each row and the
	 * buy button to onClick, and pre-selects row one.
	 */
	private void updateBuyExtremeVipLayout(View view) {
		mSaveTextArray = getResources().getStringArray(R.array.buy_extreme_vip_select_month);
		((TextView) view.findViewById(R.id.id_extreme_vip_item_one_value)).setText(mSaveTextArray[0]);
		((TextView) view.findViewById(R.id.id_extreme_vip_item_two_value)).setText(mSaveTextArray[1]);
		((TextView) view.findViewById(R.id.id_extreme_vip_item_three_value)).setText(mSaveTextArray[2]);
		((TextView) view.findViewById(R.id.id_extreme_vip_item_four_value)).setText(mSaveTextArray[3]);
		mSaveNoteTxtArray = getResources().getStringArray(R.array.buy_extreme_vip_select_month_note);
		((TextView) view.findViewById(R.id.id_extreme_vip_item_one_note_value)).setText(mSaveNoteTxtArray[0]);
		((TextView) view.findViewById(R.id.id_extreme_vip_item_two_note_value)).setText(mSaveNoteTxtArray[1]);
		((TextView) view.findViewById(R.id.id_extreme_vip_item_three_note_value)).setText(mSaveNoteTxtArray[2]);
		((TextView) view.findViewById(R.id.id_extreme_vip_item_four_note_value)).setText(mSaveNoteTxtArray[3]);
		mExtremeVipCoinTextArray = getResources().getIntArray(R.array.array_extreme_vip_coin_save);
		clearExtremeVipSelect(view);
		view.findViewById(R.id.id_extreme_vip_item_one_view).setOnClickListener(this);
		view.findViewById(R.id.id_extreme_vip_item_two_view).setOnClickListener(this);
		view.findViewById(R.id.id_extreme_vip_item_three_view).setOnClickListener(this);
		view.findViewById(R.id.id_extreme_vip_item_four_view).setOnClickListener(this);
		view.findViewById(R.id.id_buy_extreme_vip_btn).setOnClickListener(this);
		// Runs after the clear so the page opens with the one-month radio selected.
		view.findViewById(R.id.id_extreme_vip_item_one_radio_btn).setSelected(true);
	}

	private void clearExtremeVipSelect(View view) {
		view.findViewById(R.id.id_extreme_vip_item_one_radio_btn).setSelected(false);
		view.findViewById(R.id.id_extreme_vip_item_four_radio_btn).setSelected(false);
	}

	/**
	 * Normal-page counterpart of updateBuyExtremeVipLayout, with the same four-entry requirement
	 * on its arrays.
	 */
	private void updateBuyVipLayout(View view) {
		mSaveTextArray = getResources().getStringArray(R.array.buy_normal_vip_select_month);
		((TextView) view.findViewById(R.id.id_vip_item_one_value)).setText(mSaveTextArray[0]);
		((TextView) view.findViewById(R.id.id_vip_item_two_value)).setText(mSaveTextArray[1]);
		((TextView) view.findViewById(R.id.id_vip_item_three_value)).setText(mSaveTextArray[2]);
		((TextView) view.findViewById(R.id.id_vip_item_four_value)).setText(mSaveTextArray[3]);
		mSaveNoteTxtArray = getResources().getStringArray(R.array.buy_normal_vip_select_month_note);
		((TextView) view.findViewById(R.id.id_vip_item_one_note_value)).setText(mSaveNoteTxtArray[0]);
		((TextView) view.findViewById(R.id.id_vip_item_two_note_value)).setText(mSaveNoteTxtArray[1]);
		((TextView) view.findViewById(R.id.id_vip_item_three_note_value)).setText(mSaveNoteTxtArray[2]);
		((TextView) view.findViewById(R.id.id_vip_item_four_note_value)).setText(mSaveNoteTxtArray[3]);
		mNormalVipCoinTextArray = getResources().getIntArray(R.array.array_normal_vip_coin_save);
		clearVipSelect(view);
		view.findViewById(R.id.id_vip_item_one_view).setOnClickListener(this);
		view.findViewById(R.id.id_vip_item_two_view).setOnClickListener(this);
		view.findViewById(R.id.id_vip_item_three_view).setOnClickListener(this);
		view.findViewById(R.id.id_vip_item_four_view).setOnClickListener(this);
		view.findViewById(R.id.id_buy_vip_btn).setOnClickListener(this);
		view.findViewById(R.id.id_vip_item_one_radio_btn).setSelected(true);
	}

	private void clearVipSelect(View view) {
		view.findViewById(R.id.id_vip_item_one_radio_btn).setSelected(false);
		view.findViewById(R.id.id_vip_item_four_radio_btn).setSelected(false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Keeps the tab strip in step with swipes, then recomputes the title from the page index.
	 */
	@Override
	public void onPageSelected(int position) {
		mTabGroup.setSelectedIndex(position);
		if (position == VIP_PAGER) {
			mIsUpgradeExtremeVip = false;
		} else {
			mIsUpgradeExtremeVip = true;
		}
		initTitle();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_buy_vip_btn:
			// Logged-out users go to login. Logged-in users buy only when the balance passes the
			// check; otherwise a dialog offers the recharge screen.
			if (AccountUtils.isLoggedIn()) {
				if (checkIsEnoughMoney(mSelectedMonth)) {
					requestRenewNormalVip(mSelectedMonth);
				} else {
					showPromptionDialog(R.string.money_not_enough, R.string.send_gift_recharge, new BuyVipPromptDialog.OnSureListener() {
						@Override public void onSureClicked() {
							AppHelper.openRecharge(UpgradeVipActivity.this);
						}
					});
				}
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.id_vip_item_one_view:
		case R.id.id_vip_item_two_view:
		case R.id.id_vip_item_three_view:
		case R.id.id_vip_item_four_view:
			selectVipMonth(v.getId());
			break;
		case R.id.id_buy_extreme_vip_btn:
			// Both branches open the login screen
			if (AccountUtils.isLoggedIn()) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;

		// Both upgrade buttons open BuyVipActivity with the caller's room id (0 if absent),
		// differing only in the extreme flag.
		case R.id.id_upgrade_extreme_vip:
			Intent intent = new Intent(UpgradeVipActivity.this, BuyVipActivity.class);
			intent.putExtra("room_id", getIntent().getLongExtra("room_id", 0));
			intent.putExtra("is_upgrade_extreme_vip", true);
			// Required because the activity is started through the base context rather than
			// through this Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getBaseContext().startActivity(intent);
			// Reloads all synced data when this screen was opened from user info or the left menu;
			// both flags lead to the same call.
			if (getIntent().getBooleanExtra("is_intent_from_user_info", false)) {
				SyncHelper.reloadAll();
			} else if (getIntent().getBooleanExtra("is_intent_from_left_menu", false)) {
				SyncHelper.reloadAll();
			}
			break;
		case R.id.id_upgrade_normal_vip:
			Intent intent2 = new Intent(UpgradeVipActivity.this, BuyVipActivity.class);
			intent2.putExtra("room_id", getIntent().getLongExtra("room_id", 0));
			intent2.putExtra("is_upgrade_extreme_vip", false);
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getBaseContext().startActivity(intent2);
			if (getIntent().getBooleanExtra("is_intent_from_user_info", false)) {
				SyncHelper.reloadAll();
			} else if (getIntent().getBooleanExtra("is_intent_from_left_menu", false)) {
				SyncHelper.reloadAll();
			}
			break;
		}
	}

	/**
	 * Picks the duration of the tapped normal-VIP item (one, three, six or twelve months) and
	 * shows its radio alone as selected.
	 */
	private void selectVipMonth(int itemId) {
		int[] items = {R.id.id_vip_item_one_view, R.id.id_vip_item_two_view,
				R.id.id_vip_item_three_view, R.id.id_vip_item_four_view};
		int[] radios = {R.id.id_vip_item_one_radio_btn, R.id.id_vip_item_two_radio_btn,
				R.id.id_vip_item_three_radio_btn, R.id.id_vip_item_four_radio_btn};
		for (int i = 0; i < items.length; i++) {
			mVIPView.findViewById(radios[i]).setSelected(items[i] == itemId);
			if (items[i] == itemId) {
				// Maps row position to enum position, so the row order must match VipMonth's
				// declaration order: tapping the third row (i = 2) picks VipMonth.values()[2].
				mSelectedMonth = mVipSelectedMonth = Protocol.VipMonth.values()[i];
			}
		}
	}

	/**
	 * The cost is hard-coded here rather than read from the coin arrays. ONE needs more than 1000
	 * coins, TWELVE more than 10000, and any other duration is compared with 0. Because the test
	 * is strict, exactly 1000 coins fails for ONE.
	 */
	private boolean checkIsEnoughMoney(Protocol.VipMonth selectedMonth) {
		int needLorrovio = 0;
		if (Protocol.VipMonth.ONE.equals(selectedMonth)) {
			needLorrovio = 1000;
		} else if (Protocol.VipMonth.TWELVE.equals(selectedMonth)) {
			needLorrovio = 10000;
		}
		return UserSession.getUserInfo().getData().getFinance().getCoinCount() > needLorrovio;
	}

	/**
	 * Sends "buy" when the user has no VIP type and "renew" otherwise, with a cost code of 0 for
	 * ONE, 1 for TWELVE and 0 for any other duration.
	 */
	private void requestRenewNormalVip(final Protocol.VipMonth selectedMonth) {
		ToastUtils.showLoadingText(this, getResources().getString(R.string.buying_vip_services_prompt));
		String buyOrRenew = UserSession.getUserInfo().getData().getVipType() == Protocol.VipLevel.NONE ? "buy" : "renew";
		// The cached UserInfo gets COMMON_VIP and is stored back before the request is sent, so
		// the cache already shows the new type while the call is in flight.
		UserInfoResult userResult = (UserInfoResult) CacheManager.getAppCache().get("UserInfo");
		int cost = 0;
		if (Protocol.VipMonth.ONE.equals(selectedMonth)) {
			userResult.getData().setVipType(Protocol.VipLevel.COMMON_VIP);
			cost = 0;
		} else if (Protocol.VipMonth.TWELVE.equals(selectedMonth)) {
			userResult.getData().setVipType(Protocol.VipLevel.COMMON_VIP);
			cost = 1;
		}
		CacheManager.getAppCache().put("UserInfo", userResult);
		String[] params = new String[] { buyOrRenew, "vip" };
		VipApi.requestVipOperation(UserSession.getAccessToken(), params, cost).execute(
                new ResultCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        // Refreshes the session's user info before dismissing the loading text and
                        // showing the success dialog with no listener.
                        UserSession2.refreshUserInfo(UpgradeVipActivity.this, true, false, true, false, true, false);
                        ToastUtils.dismissLoadingDialog();
                        showPromptionDialog(R.string.renew_vip_success, R.string.confirm, null);
                    }

                    @Override
                    public void onFailure(BaseResult result) {
                        ToastUtils.dismissLoadingDialog();
                        // Stops if the screen is gone; among the failures, only a connection
                        // failure shows a toast, and other errors only dismiss the loading text.
                        if (!PermissionChecker.getInstance().isActivityAlive(UpgradeVipActivity.this)) {
                            return;
                        }
                        if (result.isUnableConnectServer()) {
                            ToastUtils.showToastRes(R.string.internet_error, Toast.LENGTH_LONG);
                        }
                    }
                }
        );

	}

	/**
	 * Shows nothing if the activity is no longer alive; a null listener means the sure button has
	 * no extra action.
	 */
	private void showPromptionDialog(int resId, int btnRes, BuyVipPromptDialog.OnSureListener l) {
		if (!PermissionChecker.getInstance().isActivityAlive(this)) {
			return;
		}
		BuyVipPromptDialog dialog = new BuyVipPromptDialog(this, l);
		dialog.showSureButton();
		dialog.setPromptText(getResources().getString(resId));
		dialog.setSureButtonText(getResources().getString(btnRes));
		dialog.show();
	}

	private void requestRenewExtremeVip(final Protocol.VipMonth selectedMonth) {
		ToastUtils.showLoadingText(this, getResources().getString(R.string.buying_vip_services_prompt));
	}

	private void progressExtremeVip(Protocol.VipLevel vipType) {
		if (vipType == Protocol.VipLevel.SUPER_VIP) {
			requestRenewExtremeVip(mExtremeVipSelectedMonth);
		} else {
			if (getUserLevel() >= MIN_BUY_SUPER_VIP_LEVEL) {
				requestBuyExtremeVip(mExtremeVipSelectedMonth);
			} else {
				showPromptionDialog(R.string.level_not_enough_to_buy_super_vip, R.string.confirm, null);
			}
		}
	}

	/**
	 * Derives the level from the user's total coins spent, using LevelUtil's table, and truncates
	 * it to int.
	 */
	private int getUserLevel() {
		return (int) LevelUtil.getLevelInfo(UserSession.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel();
	}

	private void requestBuyExtremeVip(Protocol.VipMonth selectedMonth) {
		ToastUtils.showLoadingText(this, getResources().getString(R.string.buying_vip_services_prompt));
	}

	/**
	 * Moves the pager only when the tapped index differs from its current page, so tapping the tab
	 * that is already showing does nothing.
	 */
	@Override public void onTabChanged(ScrollableTabGroup tabGroup, View titleView, int index) {
		if (mViewPager.getCurrentItem() != index) {
			mViewPager.setCurrentItem(index);
		}
	}
}
