/*
 * Bottom-anchored dialog for choosing a gift and sending it in a live room. The category indicator
 * bar and the gift pager both report category changes through onCategorySelected, which keeps the
 * pager, the bar and the lucky-gift title in step. Gift data comes from GiftManager's cached list.
 * When that list is absent, the dialog shows a loading tip, requests the list, and rebuilds itself
 * when the event bus posts ISSUE_GIFT_LIST_DIALOG_NOTIFY. A static reference to the open instance
 * lets other code ask whether a gift dialog is showing.
 */
package com.quaberia.xiuchang.widget.live.gift;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.GiftManager;
import com.lorrovio.lib.helper.KeyboardUtil;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.model.Finance;
import com.lorrovio.lib.model.GiftListResult.Category;
import com.lorrovio.lib.model.GiftListResult.Gift;
import com.lorrovio.lib.model.Message.To;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.widget.dialog.BaseDialog;
import com.lorrovio.lib.widget.label.Labels;

import java.util.List;

public final class GiftDialog extends BaseDialog implements OnClickListener, GiftPageListener, EventListener {

	private GiftViewPager giftPager;

	/**
	 * Set as the constructor's last step and cleared in dismiss, so hasOpenDialog reports whether
	 * an instance is open; a second instance overwrites it, and a dismiss of either clears it.
	 */
	private static GiftDialog currentDialog;
	private GiftTypeIndicatorBar typeIndicatorBar;
	private SendGiftBar sendGiftBar;



	public GiftDialog(Context context) {
		super(context, R.layout.layout_giftlist_dialog, LayoutParams.MATCH_PARENT, Gravity.BOTTOM);

		findViewById(R.id.recharge_bar).setOnClickListener(this);
		findViewById(R.id.send_button).setOnClickListener(this);


		typeIndicatorBar = (GiftTypeIndicatorBar) findViewById(R.id.gift_type_indicator_bar);
		typeIndicatorBar.setListener(this);

		giftPager = (GiftViewPager) findViewById(R.id.id_gift_content_pager);
		giftPager.setListener(this);

		sendGiftBar = (SendGiftBar) findViewById(R.id.send_gift_layout);
		final View targetText = findViewById(R.id.target_text);
		// Runs after the first layout pass, when screen positions are known. The popup mode gets
		// the vertical distance from the indicator bar to the target text, e.g. text at y=900 and
		// bar at y=600 gives 300. The listener then removes itself so later layouts do not
		// recompute it.
		targetText.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int[] location = new int[2];
				targetText.getLocationOnScreen(location);
				int[] loc_indicator = new int[2];
				typeIndicatorBar.getLocationOnScreen(loc_indicator);
				sendGiftBar.setPopupMode(location[1] - loc_indicator[1]);

				targetText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		refreshGiftList();

		// The coin count is shown only when logged in and cached user info exists, and a missing
		// finance record shows 0. Logged-out users see a login prompt instead, and the recharge
		// bar text becomes a login action, matching the branch in onClick.
		if (AccountUtils.isLoggedIn()) {
			UserInfoResult finance = UserSession.getUserInfo();
			if (finance != null) {
				Finance data = finance.getData().getFinance();
				long starCoin = data != null ? data.getCoinCount() : 0;
				TextView myCoin = (TextView) findViewById(R.id.my_coins);
				myCoin.setText(getContext().getString(R.string.my_coins, starCoin));
			}
			((TextView) findViewById(R.id.id_recharge_bar_text)).setText(getContext().getString(R.string.send_gift_recharge));
		} else {
			TextView myCoin = (TextView) findViewById(R.id.my_coins);
			myCoin.setText(getContext().getString(R.string.login_to_get_more_coin));
			((TextView) findViewById(R.id.id_recharge_bar_text)).setText(getContext().getString(R.string.login_immediately));
		}

		setCanceledOnTouchOutside(true);
		// Lets onDataChanged rebuild the pages once a list requested by refreshGiftList arrives;
		// dismiss unregisters it.
		EventBus.getInstance().register(EventType.ISSUE_GIFT_LIST_DIALOG_NOTIFY, this);

		currentDialog = this;
	}

	public static boolean hasOpenDialog() {
		return currentDialog != null;
	}



	/**
	 * On a cache miss, the pager stays hidden behind the loading tip until a later call finds the
	 * cache filled. On a cache hit, the lucky-gift title is set for the first category.
	 */
	private void refreshGiftList() {
		boolean getDataFromCache = GiftManager.getGiftListResult() != null;
		if (getDataFromCache) {
			findViewById(R.id.gift_list_loading_tip).setVisibility(View.GONE);
			giftPager.setVisibility(View.VISIBLE);
			updateLuckTitle(0);
		} else {
			findViewById(R.id.gift_list_loading_tip).setVisibility(View.VISIBLE);
			giftPager.setVisibility(View.GONE);
			UserSession2.requestGiftList();
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the title's space, so the layout does not shift. A pos
	 * outside the category list leaves the title as it is. Requires the cached gift list to be
	 * non-null.
	 */
	private void updateLuckTitle(int pos) {
		List<Category> categories = GiftManager.getGiftListResult().getData().getCategoryList();
		if (categories.size() > pos) {
			String luckCategoryName = getContext().getString(R.string.luck_gift_category_name);
			boolean isLuckyGiftPage = categories.get(pos).getName().equals(luckCategoryName);
			findViewById(R.id.id_luck_gift_title).setVisibility(isLuckyGiftPage ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void onCategorySelected(int index) {
		// A call whose index already matches the pager's page does not scroll it again; the bar
		// and the title are updated either way.
		if (giftPager.getCurrentItem() != index) {
			giftPager.setCurrentItem(index, true);
		}
		typeIndicatorBar.selectCategory(index);
		updateLuckTitle(index);
	}

	public void setGiftTarget(To to) {
		sendGiftBar.setTarget(to);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		EventBus.getInstance().unregister(this);
		currentDialog = null;
		sendGiftBar.dismissPopups();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.recharge_bar) {
			if (AccountUtils.isLoggedIn()) {
				AppHelper.openRecharge(getContext());
			} else {
				AppHelper.openLogin(getContext());
			}
			dismiss();
		} else if (v.getId() == R.id.send_button) {
			// Checks run in this order: a gift is selected, the user is logged in, the target text
			// carries a To tag, the pager has a current page, the count parses and is positive,
			// and the page has a gift image. Only when all of them pass is SELECT_GIFT posted with
			// {gift, count, target id}, the gift sent with the image view, the keyboard hidden and
			// the dialog closed.
			Gift gift = giftPager.getCurrentGift();
			if (gift == null) {
				ToastUtils.showToastRes(R.string.pls_choose_gift, Toast.LENGTH_SHORT);
			} else {
				try {
					if (AccountUtils.isLoggedIn()) {

						To to = (To) findViewById(R.id.target_text).getTag();
						if (to == null) {
							ToastUtils.showToastRes(R.string.select_send_gift_target, Toast.LENGTH_SHORT);
						} else {
							View currentPageView = giftPager.getCurrentPageView();
							if (currentPageView == null) {
								ToastUtils.showToastRes(R.string.pls_choose_gift, Toast.LENGTH_SHORT);
							} else {
								long id = to.getId();

								// An empty or non-numeric count makes Integer.valueOf throw
								// NumberFormatException, which is caught below to show the
								// valid-number toast; a count of 0 or less parses and is refused
								// separately.
								int giftCount = Integer.valueOf(((EditText) findViewById(R.id.count_edit)).getText().toString());
								ImageView img = (ImageView) currentPageView.findViewById(R.id.gift_image);

								if (gift != null && img != null) {

									if (giftCount <= 0) {
										ToastUtils.showToastRes(AppResources.string.gift_count_invalid, Toast.LENGTH_SHORT);
									} else {
										EventBus.getInstance().post(EventType.SELECT_GIFT, new Object[] { gift, giftCount, id });

										GiftManager.sendGift(getContext(), id, gift, giftCount, img);

										KeyboardUtil.hideKeyboard(getCurrentFocus());
										dismiss();
									}
								} else {
									ToastUtils.showToastRes(AppResources.string.gift_image_missing, Toast.LENGTH_SHORT);
								}
							}
						}
					} else {
						// A logged-out user gets a message dialog, and the gift dialog closes
						// without sending.
						AppHelper.showMessageDialog(getContext(),
								Labels.getConfirm(), Labels.getCancel(),
								Labels.getRetry());
						dismiss();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					ToastUtils.showToastRes(R.string.pls_input_valid_num, Toast.LENGTH_SHORT);
				}
			}
		}
	}

	@Override
	public void onDataChanged(EventType event, Object data) {
		refreshGiftList();
		typeIndicatorBar.refreshCategories();
		giftPager.loadPages();
	}
}
