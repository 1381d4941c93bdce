/*
 * Shows the mount mall as a pull-to-refresh list and lets a logged-in user buy a mount. The mall
 * listing is shared through the app cache under "MountMall". requestMountMall stores the server
 * result there and notifies the top activity. Through onMountMallChanged, that leads to
 * updateMountMall, which copies the cached list into the adapter's backing list. A buy tap checks
 * login, the VIP requirement and the coin balance, then shows a confirm dialog. That dialog's
 * listener calls requestBuyMount, which on success deducts the price locally, refreshes the user
 * info and shows a success prompt.
 */
package com.quaberia.xiuchang.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.widget.BuyVipPromptDialog;
import com.quaberia.xiuchang.widget.BuyVipPromptDialog.OnSureListener;
import com.quaberia.xiuchang.widget.UpgradeVipDialog;
import com.quaberia.xiuchang.widget.UpgradeVipDialog.OnUpgradeListener;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.api.MountApi;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.CacheStore.Protocol.VipLevel;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.Finance;
import com.lorrovio.lib.model.MountListResult;
import com.lorrovio.lib.model.MountListResult.MountItem;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.ui.MountMallListener;
import com.lorrovio.lib.widget.ItemAdapter;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.util.StringUtils;

import java.util.List;

/**
 * Implementing MountMallListener lets requestMountMall's success callback reach this activity when
 * it is the top activity.
 */
public class MountMallActivity extends BaseSlideClosableActivity implements
		MountMallListener, RefreshListener {
	private MountItemAdapter mMountListAdapter;
	/**
	 * Replaced as a whole from the cached MountListResult; it stays null until the cache has a
	 * mall, and the adapter then reports zero rows.
	 */
	private List<MountListResult.MountItem> mMountMallList;
	private RefreshLoadLayout mRefreshLayout;

	/** 购买坐骑监听 */
	com.quaberia.xiuchang.widget.UpgradeVipDialog.OnUpgradeListener mListener = new com.quaberia.xiuchang.widget.UpgradeVipDialog.OnUpgradeListener() {

		// showMountBuyDialog hands the MountItem to UpgradeVipDialog, so this cast holds for
		// dialogs built there.
		@Override
		public void onUpgrade(Object t) {
			requestBuyMount((MountItem) t);
		}
	};

	/**
	 * 获取购买坐骑上半部分coin显示
	 */
	private SpannableString getBuyMountSpan(int resId, final MountItem mountItem) {
		// The name is formatted into the resource text and then coloured orange, so the resource
		// is expected to contain the name placeholder.
		String promptTxt = String.format(getString(resId), mountItem.getName());
		/**格式化提示文案，增加字体颜色*/
		SpannableString promptSpan = new SpannableString(promptTxt);
		// indexOf finds the first occurrence of the name; for "Buy Tiger?" with name "Tiger",
		// start is 4 and end is 4 + 5 = 9.
		int startIndex = promptTxt.indexOf(mountItem.getName());
		int endIndex = startIndex + mountItem.getName().length();
		promptSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff8800")),
				startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return promptSpan;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refresh_load_layout);
		// initViews looks up views in the layout, so it must run after setContentView.
		initViews();

	}

	@Override
	public void onMountMallChanged() {
		updateMountMall();
	}

	private void initViews() {
		mRefreshLayout = (RefreshLoadLayout)findViewById(R.id.refresh_load_layout);
		//加入内边距
		mRefreshLayout.setPadding(DisplayUtils.dpToPx(12), 0, DisplayUtils.dpToPx(12), 0);
		mRefreshLayout.setPullCallback(this);
		mRefreshLayout.setLoadingText(getResources().getString(R.string.loading_mount_info));
		mRefreshLayout.setFailText(getResources().getString(R.string.request_my_mount_info_fail));

		// The header is added before setAdapter so the list wraps the adapter together with the
		// header.
		ListView listView = mRefreshLayout.getListView();
		// add headerview;
		View headerView = View.inflate(this, R.layout.layout_mount_mall_list_header_view, null);
		listView.addHeaderView(headerView);
		listView.setHeaderDividersEnabled(false);

		mMountListAdapter = new MountItemAdapter();
		listView.setAdapter(mMountListAdapter);

		// Fills the list from the cache only; with nothing cached the list stays empty until a
		// pull refresh requests the mall.
		updateMountMall();
	}

    /**
     * 请求购买坐骑
     */
	private void requestBuyMount(final MountItem mountItem) {
		ToastUtils.showLoadingText(this,
				getResources().getString(R.string.buying_mount_prompt_txt));
		// A purchase needs both a logged-in account and a non-empty cached access token; otherwise
		// the loading text is dismissed and the login dialog opens.
		String token = (String) CacheManager.getAppCache().get("AccessToken");

		if (AccountUtils.isLoggedIn() && !StringUtils.isEmpty(token)) {
			MountApi.buyMount(token, mountItem.getId())
					.execute(new ResultCallback<BaseResult>() {
							@Override
							public void onSuccess(BaseResult t) {
								// 更新用户账户
								updateUserFinance(mountItem);
								// User info is refreshed from the server only when a connection is
								// available; the local finance update above still applies.
								if (isConnected()) {
									UserSession2.refreshUserInfo(MountMallActivity.this, true, false, false, false, true, false);
								}
								// The loading text is dismissed before the success prompt so the
								// two are not shown together.
								ToastUtils.dismissLoadingDialog();
								// The callback can arrive after the activity has closed, so the
								// prompt is shown only while it is alive.
								if (PermissionChecker.getInstance().isActivityAlive(MountMallActivity.this)) {
									SpannableString promptSpanMsg = getBuyMountSpan(R.string.success_to_buy_mount, mountItem);
									showPromptDialog(promptSpanMsg, R.string.confirm, null);
								}
                                mountItem.getName();
								SyncHelper.reload();
							}

							@Override
							public void onFailure(BaseResult t) {
								// Only result code 30412 triggers a user-info refresh; any other
								// failure just dismisses the loading text.
								if (t.getCode() == 30412) {
									if (isConnected()) {
										UserSession2.refreshUserInfo(MountMallActivity.this, true, false, false, false, true, false);
									}
								}
								ToastUtils.dismissLoadingDialog();
                                mountItem.getName();
								SyncHelper.reload();
							}

						});
		} else {
			ToastUtils.dismissLoadingDialog();
			AppHelper.showLoginDialog(this);
		}

	}

    /**
     * 购买坐骑提示框
     */
	void showMountBuyDialog(int buyButtonResId, OnUpgradeListener listener, MountItem mountItem) {
		// Skips building a dialog for an activity that is no longer alive.
		if (!PermissionChecker.getInstance().isActivityAlive(this)) {
			return;
		}
		// The dialog keeps the mount and passes it back to the listener's onUpgrade when
		// confirmed.
		UpgradeVipDialog buyMountDialog = new UpgradeVipDialog(this, mountItem, listener);
		/* 格式化提示文案与颜色 */
		SpannableString promptSpanMsg = getBuyMountSpan(R.string.sure_to_buy_mount, mountItem);
		buyMountDialog.setCoinText(promptSpanMsg);
		buyMountDialog.setSureButtonText(getResources().getString(buyButtonResId));
		buyMountDialog.show();
	}

    /**
     * 提示框
     */
	void showPromptDialog(CharSequence msg, int buttonStrID, OnSureListener listener) {
		if (!PermissionChecker.getInstance().isActivityAlive(this)) {
			return;
		}
		// listener may be null for plain confirmations; the recharge prompt passes one that opens
		// recharge.
		BuyVipPromptDialog dialog = new BuyVipPromptDialog(this, listener);
		dialog.showSureButton();
		dialog.setPromptText(msg);
		dialog.setSureButtonText(getResources().getString(buttonStrID));
		dialog.show();
	}

	/**
	 * Adjusts the cached finance so the balance reflects the purchase before the server refresh;
	 * with 500 coins and a price of 120, the count becomes 380 and the spend total grows by 120.
	 */
	private void updateUserFinance(MountItem mountItem) {
		if (AccountUtils.isLoggedIn()) {
			Finance finance = UserSession.getUserInfo().getData().getFinance();
			finance.setCoinCount(finance.getCoinCount() - mountItem.getPrice());
			finance.setCoinSpendTotal(
					finance.getCoinSpendTotal() + mountItem.getPrice(), true);
		}
	}

	/**
	 * Used when no mall is cached; the list itself is refilled through onMountMallChanged rather
	 * than directly here.
	 */
	public void requestMountMall() {
		MountApi.getMountList().execute(new ResultCallback() {
			@Override
			public void onSuccess(BaseResult t) {
				// 加入缓存中
				MountListResult mountListResult = (MountListResult) t;
				mRefreshLayout.setRefreshing(true);

				CacheManager.getAppCache().put("MountMall", mountListResult);
				// Only the foreground activity is notified; if it does not implement
				// MountMallListener, this list updates only on a later refresh.
				if (PermissionChecker.getInstance().getTopActivity() instanceof MountMallListener) {
					((MountMallListener)PermissionChecker.getInstance().getTopActivity()).onMountMallChanged();
				}

			}

			@Override
			public void onFailure(BaseResult t) {
				mRefreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * The adapter null check keeps the cache read from running before initViews has created the
	 * adapter.
	 */
	public void updateMountMall() {
		mRefreshLayout.setRefreshing(true);
		if (CacheManager.getAppCache().contains("MountMall")
				&& mMountListAdapter != null) {
			MountListResult mountListResult = (MountListResult) CacheManager
					.getAppCache().get("MountMall");
			mMountMallList = mountListResult.getDataList();
			mMountListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		// A pull refresh re-reads the cached mall; with none cached yet (the mall is opened before
		// the user zone has loaded it, e.g. from the live menu) it asks the server.
		if (CacheManager.getAppCache().contains("MountMall")) {
			updateMountMall();
		} else {
			requestMountMall();
		}
	}
   
	@Override
	protected void onPrepared() {
		// This is the only place in this class that ends the refresh indicator started by
		// updateMountMall and requestMountMall.
		mRefreshLayout.finishRefresh();
	}

	final class MountItemAdapter extends ItemAdapter {

		@Override
		public int getCount() {
			return mMountMallList == null ? 0 : mMountMallList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// position comes from the adapter and stays below getCount, so the list is non-null
			// here.
			final MountItem item = mMountMallList.get(position);
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs once per
			// inflated row.
			if (convertView == null) {
				convertView = View.inflate(MountMallActivity.this,
						R.layout.layout_mount_item, null);
				ViewHolder holder = new ViewHolder();
				holder.picView = (ImageView) convertView
						.findViewById(R.id.id_mount_pic);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.id_mount_name);
				holder.priceView = (TextView) convertView
						.findViewById(R.id.id_mount_price);
				holder.buyButton = (Button) convertView
						.findViewById(R.id.id_button_buy);
				holder.vipTabView = convertView
						.findViewById(R.id.id_vip_mount_tab);
				convertView.setTag(holder);
			}
			ViewHolder vHolder = (ViewHolder) convertView.getTag();
			ImageLoader.loadImage(vHolder.picView, item.getPicUrl(),
					Integer.MAX_VALUE, Integer.MAX_VALUE,
					R.drawable.img_room_def);

			vHolder.nameView.setText(item.getName());
			vHolder.priceView.setText(String.format(
					getString(R.string.mount_price_format), item.getPrice()));
			// INVISIBLE rather than GONE keeps the VIP tab's space, so rows keep the same layout.
			vHolder.vipTabView.setVisibility(item.isVipMount() ? View.VISIBLE
					: View.INVISIBLE);
			// 购买监听
			vHolder.buyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					item.getName();
                    SyncHelper.reload();
					// Checks run in order: login, then the VIP requirement, then the coin balance;
					// the first failing check shows its prompt and stops.
					if (AccountUtils.isLoggedIn()) {
						if (item.isVipMount()) {
							// Missing user info is treated as VIP level NONE, which blocks VIP
							// mounts.
							VipLevel vipLevel = UserSession.getUserInfo() != null ? UserSession
									.getUserInfo().getData().getVipType() : VipLevel.NONE;
							if (vipLevel == VipLevel.NONE) {
								showPromptDialog(
										getResources().getString(
												R.string.only_vip_can_by_mount),
										R.string.confirm, null);
								return;
							}
						}
						// Enough coins leads to the purchase confirm dialog; otherwise a prompt
						// offers to open recharge.
						if (UserSession.isCoinCountAbove(item.getPrice())) {
							showMountBuyDialog(R.string.buy, mListener, item);
						} else {// 提示余额不足
							showPromptDialog(
									getResources().getString(
											R.string.money_not_enough,
											item.getName()),
									R.string.recharge_now,
									new OnSureListener() {
										@Override
										public void onSureClicked() {
											AppHelper.openRecharge(MountMallActivity.this);
										}
									});
						}
					} else {
						AppHelper.showLoginDialog(MountMallActivity.this);
					}
				}
			});
			return convertView;
		}

		/**
		 * Holds a row's looked-up views so getView can rebind recycled rows without searching the
		 * layout again.
		 */
		private final class ViewHolder {
			private ImageView picView;
			private TextView nameView;
			private TextView priceView;
			private Button buyButton;
			private View vipTabView;
		}

	}
}
