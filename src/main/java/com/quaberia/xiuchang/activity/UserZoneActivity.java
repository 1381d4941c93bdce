/*
 * Shows the signed-in user's profile page. Each onResume reloads the user from UserSession and
 * fills in the nickname, id, rank, gender, constellation, location, portrait, VIP state and level
 * progress, then fetches mounts and badges asynchronously. Edits to gender, constellation,
 * location or portrait change the in-memory UserInfoResult first and are shown at once. They are
 * then sent with UserSession2.uploadUserInfo and a MODIFY_* tag. EventBus success and failure
 * events return that tag to onDataChanged, which on failure restores the value saved before the
 * edit. A picked portrait goes to the server on a background thread, and the result comes back to
 * the UI thread through mMessageHandler.
 */
package com.quaberia.xiuchang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberia.xiuchang.PortraitPicker;
import com.quaberia.xiuchang.R;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.api.MountApi;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.api.UserApi;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.CacheStore.Protocol.PrivType;
import com.lorrovio.lib.CacheStore.Protocol.VipLevel;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.LevelConstants;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.FamilyInfoResult;
import com.lorrovio.lib.model.Finance;
import com.lorrovio.lib.model.MountListResult;
import com.lorrovio.lib.model.MyMountResult;
import com.lorrovio.lib.model.UserBadgeResult;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.ui.MountMallListener;
import com.lorrovio.lib.widget.CustomProgressBar;
import com.lorrovio.lib.widget.dialog.LocationDialog;
import com.lorrovio.lib.widget.selector.OnValueSelectedListener;
import com.lorrovio.lib.widget.selector.SelectorDialog;
import com.lorrovio.sdk.http.HttpHelper;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.util.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/***
 * 个人信息界面
 */
public class UserZoneActivity extends BaseSlideClosableActivity implements View.OnClickListener, PortraitPicker.ImageCallback, EventListener, OnValueSelectedListener<Object>,
		MountMallListener {

	/** 拍照上传的头像图片的名称 */
	private final static String PHOTO_DISPLAY_NAME = "user_head_portrait_beauty"; // 美女头像
	/**
	 * Message codes the upload thread in requestUploadAvatar sends to mMessageHandler; the success
	 * message carries the new picture URL as msg.obj.
	 */
	private static final int MSG_UPLOAD_AVATAR_SUCCESS = 1; // 上传头像成功
	private static final int MSG_UPLOAD_AVATAR_FAILURE = 2;
	
	/** 修改性别标识 */
	private static final int MODIFY_GENDER = 5;
	/** 修改地址标识 */
	private static final int MODIFY_LOCATION = 6;
	/** 修改星座标识 */
	private static final int MODIFY_CONSTELLATION = 7;
	/** 修改头像标识 */
	private static final int MODIFY_HEAD_PORTRAIT = 4;


	/**
	 * Caps the number of badges drawn by showMyBadge; a longer list shows only its first nine
	 * entries.
	 */
	private static final int SHOW_MAX_COUNT = 9;

	/**
	 * Intent extra key under which the bean count text currently on screen is handed to
	 * ExchangeActivity.
	 */
	private static final String USER_BEAN_COUNT = "bean_count";

	/**
	 * Badge icon side in dp, converted to pixels with DisplayUtils.dpToPx in showMyBadge.
	 */
	private static final int IMAGE_WIDTH = 20;

	/**
	 * Spacing value: converted to pixels as each badge's left margin, and passed unconverted as
	 * each mount image's right margin.
	 */
	private static final int MARGIN_LEFT = 10;
	
	/**
	 * Snapshot taken from UserSession.getUserInfo on every onResume; edits change it in place
	 * before upload, and it is written to the app cache under "UserInfo".
	 */
	private UserInfoResult mUserInfoResult;
	/**
	 * Picture URLs of the mounts the user owns, rebuilt on each successful requestMyMount before
	 * showUserMount draws up to four of them.
	 */
	private List<String> mMountList = new ArrayList<String>();

	/**
	 * Kept as fields so onValueSelected can tell which selector fired by comparing dialog
	 * identity.
	 */
	private SelectorDialog<Object> mGenderDialog;
	private SelectorDialog<Object> mConstellationDialog;
	/**
	 * Portrait URL from before the latest successful image upload, put back if the profile update
	 * then fails.
	 */
	private String mHeadUrl;
	/**
	 * Location from before the latest edit, used for rollback in onDataChanged.
	 */
	private String mCity;
	/**
	 * Display strings loaded from R.array resources in onCreate; a string's position is the number
	 * stored in the user data.
	 */
	private String[] mGenders;
	private String[] mConstellations;

	/**
	 * Portrait picker; activity results and onResume are forwarded to it, and it returns the
	 * picked image through onSuccess.
	 */
	private PortraitPicker mTakePhotoAttacher;
	/**
	 * Values held before the latest selector change, restored if the upload fails.
	 */
	private int mConstellationIndex;
	private int mGenderIndex;
	/**
	 * 头像imageview
	 */
	private ImageView mPhotoImageView;
	
	/**
	 * Built on the main thread when the activity is constructed, so messages posted from the
	 * upload thread are handled on the UI thread.
	 */
	private final Handler mMessageHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {

			// The upload thread can finish after the screen has closed; in that case no view is
			// touched.
			if (!PermissionChecker.getInstance().isActivityAlive(UserZoneActivity.this)) {
				return;
			}

			if (msg.what == MSG_UPLOAD_AVATAR_SUCCESS) {
				ToastUtils.showToastRes(R.string.upload_portrait_success_tip, Toast.LENGTH_SHORT);
				// The old URL is saved before being overwritten so an UPLOAD_USER_INFO_FAIL event
				// can put it back.
				mHeadUrl = mUserInfoResult.getData().getPicUrl();
				mUserInfoResult.getData().setPicUrl((String) msg.obj);
				ImageLoader.loadImage((ImageView) findViewById(R.id.id_userinfo_portrait), mUserInfoResult.getData().getPicUrl(), DisplayUtils.dpToPx(48),
						DisplayUtils.dpToPx(48), R.drawable.default_user_bg);
				// The server now holds the image; this second step stores the new URL in the
				// profile, and its outcome reaches onDataChanged tagged MODIFY_HEAD_PORTRAIT.
				UserSession2.uploadUserInfo(mUserInfoResult, MODIFY_HEAD_PORTRAIT);
			} else if (msg.what == MSG_UPLOAD_AVATAR_FAILURE) {
				ToastUtils.showToastRes(R.string.upload_portrait_failure_tip, Toast.LENGTH_SHORT);
			}
		}
	};

	@Override
	public void onDataChanged(EventType eventType, Object object) {
		// Receives the two upload events registered in onCreate.
		if (eventType.equals(EventType.UPLOAD_USER_INFO_SUCCESS)) {
			// The Integer is the MODIFY_* tag passed to UserSession2.uploadUserInfo. It tells
			// which field the result is for.
			int type = (Integer) object; // 得到哪一个字段被修改
			switch (type) {
			case MODIFY_HEAD_PORTRAIT:
				ToastUtils.showToastRes(R.string.modify_head_potrait_success, Toast.LENGTH_SHORT);
				break;
			case MODIFY_GENDER:
				ToastUtils.showToastRes(R.string.modify_gender_success, Toast.LENGTH_SHORT);
				break;
			case MODIFY_LOCATION:
				ToastUtils.showToastRes(R.string.modify_location_success, Toast.LENGTH_SHORT);
				break;
			case MODIFY_CONSTELLATION:
				ToastUtils.showToastRes(R.string.modify_constellation_success, Toast.LENGTH_SHORT);
				break;
			}
			// After any successful field update, the edited snapshot is cached so other screens
			// read the new value.
			CacheManager.getAppCache().put("UserInfo", mUserInfoResult);
		} else if (eventType.equals(EventType.UPLOAD_USER_INFO_FAIL)) {
			// On failure, the value saved just before the edit is restored and redrawn.
			int type = (Integer) object; // 得到哪一个字段被修改
			switch (type) {
			case MODIFY_HEAD_PORTRAIT:
				// An empty saved URL leaves the current value in place, for example when the user
				// had no portrait before.
				mUserInfoResult.getData().setPicUrl(StringUtils.isEmpty(mHeadUrl) ? mUserInfoResult.getData().getPicUrl() : mHeadUrl);
				ImageLoader.loadImage((ImageView) findViewById(R.id.id_userinfo_portrait), mUserInfoResult.getData().getPicUrl(), DisplayUtils.dpToPx(48),
						DisplayUtils.dpToPx(48), R.drawable.default_user_bg);
				ToastUtils.showToastRes(R.string.modify_head_potrait_fail, Toast.LENGTH_SHORT);
				break;
			case MODIFY_GENDER:
				// mGenderIndex holds the sex value from before the last selector change.
				mUserInfoResult.getData().setSex(mGenderIndex);
				setGenderText(mUserInfoResult.getData().getSex());
				ToastUtils.showToastRes(R.string.modify_gender_fail, Toast.LENGTH_SHORT);
				break;
			case MODIFY_LOCATION:
				// As with the portrait: if the previous location was empty, the rejected new
				// location stays shown.
				mUserInfoResult.getData().setLocation(StringUtils.isEmpty(mCity) ? mUserInfoResult.getData().getLocation() : mCity);
				setLoacationText(mUserInfoResult.getData().getLocation());
				ToastUtils.showToastRes(R.string.modify_location_fail, Toast.LENGTH_SHORT);
				break;
			case MODIFY_CONSTELLATION:
				mUserInfoResult.getData().setConstellation(mConstellationIndex);
				setConstellationText(mUserInfoResult.getData().getConstellation());
				ToastUtils.showToastRes(R.string.modify_constellation_fail, Toast.LENGTH_SHORT);
				break;
			}
		}
	}

	/**
	 * 打开我的家族
	 */
	private void enterMyFamily() {
		// Family data comes only from the app cache under "my_family"; with nothing cached, the
		// tap does nothing.
		FamilyInfoResult result = (FamilyInfoResult) CacheManager.getAppCache().get("my_family");
		if (result == null || result.getData() == null) {
			return;
		}

		FamilyInfoResult.Data data = result.getData();
		Intent intent = new Intent(UserZoneActivity.this, FamilyDetailsActivity.class);
		intent.putExtra("family_id", data.getId());
		intent.putExtra("family_notice", data.getFamilyNotice());
		intent.putExtra("family_name", data.getFamilyName());
		intent.putExtra("family_leader_nick", data.getBigLeader().getNickName());
		intent.putExtra("family_create_date", data.getTimeStamp());
		intent.putExtra("family_rank_support", data.getRankSupport());
		intent.putExtra("family_rank_cost", data.getRankCost());
		intent.putExtra("family_rank_total", data.getRankCount());
		intent.putExtra("family_star_count", data.getStarCount());
		intent.putExtra("family_member_count", data.getMemberCount());
		intent.putExtra("family_badge_name", data.getBadgeName());
		startActivity(intent);
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {

		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.user_info_name);
		mActionBar.setTitle("个人信息");
		
		mPhotoImageView = (ImageView) findViewById(R.id.id_userinfo_portrait);
		findViewById(R.id.layout_nickname).setOnClickListener(this); // 修改昵称
		findViewById(R.id.id_recharge_textview).setOnClickListener(this);
		findViewById(R.id.id_exchange_textview).setOnClickListener(this);
		findViewById(R.id.id_renew_textview).setOnClickListener(this);
		findViewById(R.id.layout_portrait).setOnClickListener(this);
		findViewById(R.id.id_coin_count_textview).setOnClickListener(this);
		findViewById(R.id.id_bean_count_textview).setOnClickListener(this);
		findViewById(R.id.layout_gender_view).setOnClickListener(this);
		findViewById(R.id.layout_location_view).setOnClickListener(this);
		findViewById(R.id.layout_constellation_view).setOnClickListener(this);
		findViewById(R.id.layout_family).setOnClickListener(this);
		findViewById(R.id.id_user_info_more_mount).setOnClickListener(this);

		// The star level menu is shown only when PrivType is STAR. It reads UserSession directly
		// because initViews runs in onCreate, before onResume fills mUserInfoResult.
		View starLevelMenu = findViewById(R.id.star_level_menu);
		UserInfoResult userInfo = UserSession.getUserInfo();
		if (userInfo != null && userInfo.getData().getPrivType() == PrivType.STAR) {
			starLevelMenu.setVisibility(View.VISIBLE);
		} else {
			starLevelMenu.setVisibility(View.GONE);
		}
	}

	
	private void requestMyBadge() {
		
		// Fetches badges for the displayed user id. Results are drawn only while the activity is
		// alive, and a failure leaves the badge row unchanged.
		UserApi.getUserBadge(mUserInfoResult.getData().getId()).execute(new ResultCallback() {

			@Override
			public void onSuccess(BaseResult result) {
				if (PermissionChecker.getInstance().isActivityAlive(UserZoneActivity.this)) {
					showMyBadge(((UserBadgeResult) result).getDataList());
				}
			}

			@Override
			public void onFailure(BaseResult result) {
				/*** 从服务器拉取勋章信息失败 */
			}
		});
	}

	/**
	 * 从服务器上获取坐骑信息
	 */
	private void requestMyMount() {

		// The token is read from the app cache under "AccessToken", the same key used to build the
		// avatar upload URL.
		String mToken = (String) CacheManager.getAppCache().get("AccessToken");
		MountApi.getMyMount(mToken).execute(new ResultCallback() {

			@Override
			public void onSuccess(BaseResult result) {

				MyMountResult mountResult = (MyMountResult) result;
				if (!PermissionChecker.getInstance().isActivityAlive(UserZoneActivity.this)) {
					return;
				}

				// Cleared before matching so repeated calls, on every resume and from
				// onMountMallChanged, do not pile up duplicates.
				mMountList.clear();
				HashMap<String, Long> cars = mountResult.getData().getCars();
				// Mount pictures come only from the cached "MountMall" list.
				// UserSession2.loadMountMall is started in onCreate. Without that cache, or
				// without cars, the list stays empty.
				if (cars != null && CacheManager.getAppCache().contains("MountMall")) {
					MountListResult mountMall = (MountListResult) CacheManager.getAppCache().get("MountMall");
					for (MountListResult.MountItem mount : mountMall.getDataList()) {
						// The owned cars map is keyed by id strings, so each mall item id is
						// turned into a string to match; for example, mall id 12 matches key "12".
						if (cars.containsKey(mount.getId() + "")) {
							mMountList.add(mount.getPicUrl());
						}
					}
				}
				showUserMount();
			}

			@Override
			public void onFailure(BaseResult result) {

				if (!PermissionChecker.getInstance().isActivityAlive(UserZoneActivity.this)) {
					return;
				}
				ToastUtils.showToastRes(R.string.internet_error, Toast.LENGTH_SHORT);

			}
		});
	}

	/**
	 * 向服务器上传图片
	 */
	private void requestUploadAvatar(final InputStream instrem) {
		// The network post runs off the main thread, and its result is handed back only through
		// mMessageHandler.
		new Thread() {

			@Override
			public final void run() {
				// Upload address: base URL, then "/user/android_pic/", then the cached access
				// token.
				String url = ApiConfig.getBaseUrl() + "/user/android_pic/" + CacheManager.getAppCache().get("AccessToken");
				HttpHelper.HttpResult httpresult = HttpHelper.postStream(url, instrem);
				if (httpresult != null) {
					try {
						String response = StringUtils.readString(httpresult.getContent());
						JSONObject json = new JSONObject(response);

						// Success needs code 1 and a "data" field; the "pic_url" inside data
						// becomes msg.obj. A null result, any other code or an exception falls
						// through to the failure message.
						int code = json.optInt("code");
						// 上传图片成功
						if (code == 1 && json.opt("data") != null) {
							mMessageHandler.sendMessage(Message.obtain(mMessageHandler, MSG_UPLOAD_AVATAR_SUCCESS, json.optJSONObject("data").opt("pic_url")));
							// Returning here keeps the failure message below from also being sent.
							return;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// 上传头像操作失败
				mMessageHandler.sendEmptyMessage(MSG_UPLOAD_AVATAR_FAILURE);
			}
		}.start();
	}

	/**
	 * 设置星座
	 * 
	 * @param constellationIndex
	 */
	private void setConstellationText(int constellationIndex) {

		// Reads the constellation from mUserInfoResult; an out-of-range value is shown as entry 0.
		int index = mUserInfoResult.getData().getConstellation();
		if (index < 0 || index >= mConstellations.length) {
			index = 0;
		}
		((TextView) findViewById(R.id.id_constellation_textview)).setText(mConstellations[index]);
	}

	/**
	 * 设置性别
	 * 
	 * @param genderIndex
	 */
	private void setGenderText(int genderIndex) {

		// Zero, negative and too-large values all display entry 0; with a three-entry array, a sex
		// of 3 or -1 shows mGenders[0].
		if (genderIndex <= 0 || genderIndex >= mGenders.length) {
			genderIndex = 0;
		}
		((TextView) findViewById(R.id.id_gender_textview)).setText(mGenders[genderIndex]);
	}

	/**
	 * 设置地址
	 * 
	 * @param location
	 */
	private void setLoacationText(String location) {
		// A null or empty location is replaced by the default_location string.
		location = StringUtils.isEmpty(location) ? getResources().getString(R.string.default_location) : location;
		((TextView) findViewById(R.id.id_location_textview)).setText(location);
	}

	/**
	 * 设置显示用户基本信息：昵称，等级等
	 */
	private void setUserBaseInfo() {

		// 设置昵称
		((TextView) findViewById(R.id.id_nickname_textview)).setText(mUserInfoResult.getData().getNickName());
		((TextView) findViewById(R.id.id_user_id_textview)).setText(String.valueOf(mUserInfoResult.getData().getId()));
		System.out.println(String.valueOf(mUserInfoResult.getData().getId()) + "============================================id");
		// A rank of "-1" shows the rank_out_of_ten_thousand text. Any other non-null rank is
		// parsed as an integer into the user_zone_wealth_rank format, and a null rank leaves the
		// view's visibility untouched.
		if (mUserInfoResult.getData().getmRank() != null && !mUserInfoResult.getData().getmRank().equals("-1")) {
			((TextView) findViewById(R.id.id_wealth_rank)).setText(getResources().getString(R.string.user_zone_wealth_rank, Integer.parseInt(mUserInfoResult.getData()
					.getmRank())));
			findViewById(R.id.id_wealth_rank).setVisibility(View.VISIBLE);
		} else if (mUserInfoResult.getData().getmRank() != null && mUserInfoResult.getData().getmRank().equals("-1")) {
			((TextView) findViewById(R.id.id_wealth_rank)).setText(getResources().getString(R.string.rank_out_of_ten_thousand));
			findViewById(R.id.id_wealth_rank).setVisibility(View.VISIBLE);
		}
		
		// 设置性别
		setGenderText(mUserInfoResult.getData().getSex());

		// 设置星座
		setConstellationText(mUserInfoResult.getData().getConstellation());

		// 设置地址
		setLoacationText(mUserInfoResult.getData().getLocation());

		ImageLoader.loadImage((ImageView) findViewById(R.id.id_userinfo_portrait), mUserInfoResult.getData().getPicUrl(), DisplayUtils.dpToPx(48),
				DisplayUtils.dpToPx(48), R.drawable.default_user_bg);
	}

	/**
	 * 设置显示用户级别和财富进度
	 * 
	 * @param beanTotal
	 * @param coinSpendTotal
	 */
	private void showFinanceProgress(long beanTotal, long coinSpendTotal) {

		// Level data for total beans received: getLevelSpan is the size of the current level and
		// getProgress is how far into it the user is, so the text shows span minus progress still
		// needed.
		LevelUtil.LevelInfo beanLevel = LevelUtil.getWealthLevelInfo(beanTotal);
		((TextView) findViewById(R.id.id_user_level_text_view)).setText("距下一级还需获赠" + (beanLevel.getLevelSpan() - beanLevel.getProgress()) + "银币");
		((TextView) findViewById(R.id.id_user_level_text_view)).setText("距下一级还需获赠" + (beanLevel.getLevelSpan() - beanLevel.getProgress()) + "银豆");
		((CustomProgressBar) findViewById(R.id.id_user_level_progressbar)).setProgressDrawable(getBaseContext().getResources().getDrawable(
				R.drawable.img_user_info_progress_bar));
		((CustomProgressBar) findViewById(R.id.id_user_level_progressbar)).setProgress(beanLevel.getProgress() > 0 ? Math.min(1, (100 - 100
				* (beanLevel.getLevelSpan() - beanLevel.getProgress()) / beanLevel.getLevelSpan()) / 100f) : 0f);

		// An icon is set only for levels below the STAR_LEVEL value; at or above it, the icon
		// already in the view is kept.
		if (beanLevel.getLevel() < LevelConstants.LevelType.STAR_LEVEL.getValue()) {
			((ImageView) findViewById(R.id.id_star_level_gif_icon)).setImageResource(LevelUtil.getBadgeIcon((int) beanLevel.getLevel()));
		}

		// The same calculation for coins spent; its icon is set only below the USER_LEVEL value.
		LevelUtil.LevelInfo levelInfo = LevelUtil.getLevelInfo(coinSpendTotal);
		((TextView) findViewById(R.id.id_wealth_level_text_view)).setText("距下一级只需消费" + (levelInfo.getLevelSpan() - levelInfo.getProgress()) + "金币");
		((CustomProgressBar) findViewById(R.id.id_wealth_level_progressbar)).setProgressDrawable(getBaseContext().getResources().getDrawable(
				R.drawable.img_user_info_progress_bar));
		((CustomProgressBar) findViewById(R.id.id_wealth_level_progressbar)).setProgress(levelInfo.getProgress() > 0 ? Math.min(1, (100 - 100
				* (levelInfo.getLevelSpan() - levelInfo.getProgress()) / levelInfo.getLevelSpan()) / 100f) : 0f);
		if (levelInfo.getLevel() < LevelConstants.LevelType.USER_LEVEL.getValue()) {
			((ImageView) findViewById(R.id.id_wealth_level_icon)).setImageResource(LevelUtil.getLevelIcon((int) levelInfo.getLevel()));
		}
	}

	/**
	 * 显示修改星座对话框
	 */
	private void showModifyConstellationDialog() {

		// A new dialog is built on each tap, and the field is replaced so onValueSelected compares
		// against the one now showing.
		mConstellationDialog = new SelectorDialog<Object>(this, this);
		mConstellationDialog.getList().enableSingleChoice();
		mConstellationDialog.setTitleText(R.string.constellation);
		mConstellationDialog.getList().setTexts(mConstellations);
		mConstellationDialog.show();
	}

	/**
	 * 显示修改性别对话框
	 */
	private void showModifyGenderDialog() {

		mGenderDialog = new SelectorDialog<Object>(this, this);
		mGenderDialog.getList().enableSingleChoice();
		mGenderDialog.setTitleText(R.string.gender);
		mGenderDialog.getList().setTexts(mGenders);
		mGenderDialog.show();
	}

	/**
	 * 显示修改地址对话框
	 */
	private void showModifyLocationDialog() {

		// The selection is stored as "province-city". Only a value that differs from the current
		// location saves the old one in mCity, updates the view and uploads with MODIFY_LOCATION.
		LocationDialog dialog = new LocationDialog(this, new LocationDialog.OnLocationSelectedListener() {

			@Override
			public void onSelected(String province, String city) {
				String location = province + "-" + city;
				if (!location.equals(mUserInfoResult.getData().getLocation())) {
					mCity = mUserInfoResult.getData().getLocation();
					mUserInfoResult.getData().setLocation(location);
					((TextView) findViewById(R.id.id_location_textview)).setText(location);
					UserSession2.uploadUserInfo(mUserInfoResult, MODIFY_LOCATION);
				}
			}

		});
		dialog.show();
	}

	/**
	 * 展示勋章
	 * 
	 * @param mBadgeList
	 */
	private void showMyBadge(List<UserBadgeResult.Data> mBadgeList) {

		int rightMargin = DisplayUtils.dpToPx(MARGIN_LEFT);
		int imageWidth = DisplayUtils.dpToPx(IMAGE_WIDTH);
		// At most SHOW_MAX_COUNT badges are shown, taken in list order.
		int count = Math.min(mBadgeList.size(), SHOW_MAX_COUNT);

		// 先清除之前的勋章
		((TableRow) findViewById(R.id.id_user_info_badge_row)).removeAllViews();

		TableRow.LayoutParams params = new TableRow.LayoutParams(imageWidth, imageWidth);
		for (int i = 0; i < count; i++) {
			ImageView image = new ImageView(this);
			// Awarded badges use the small picture and others use the grey picture, with
			// default_badge_img as placeholder.
			if (mBadgeList.get(i).ismAward())
				ImageLoader.loadImage(image, mBadgeList.get(i).getmSmallPic(), imageWidth, imageWidth, R.drawable.default_badge_img);
			else
				ImageLoader.loadImage(image, mBadgeList.get(i).getmGreyPic(), imageWidth, imageWidth, R.drawable.default_badge_img);
			image.invalidate();
			params.setMargins(rightMargin, 0, 0, 0);

			((TableRow) findViewById(R.id.id_user_info_badge_row)).addView(image, params);
		}

	}

	/**
	 * 显示用户财富信息
	 */
	private void showUserFinance() {

		Finance finance = mUserInfoResult.getData().getFinance();

		// VIP
		TextView vipType = (TextView) findViewById(R.id.id_vip_title);
		TextView tv = (TextView) findViewById(R.id.id_vip_msg);
		TextView renew = (TextView) findViewById(R.id.id_renew_textview);

		// VipLevel.NONE gets the upgrade label and an empty message; any other level gets the
		// renewals label and a days-left count.
		if (mUserInfoResult.getData().getVipType() == VipLevel.NONE) {
			// 无VIP，不显示
			vipType.setText(R.string.none_vip);
			renew.setText(R.string.upgrade);
			tv.setText("");
		} else {
			renew.setText(R.string.renewals);
			if (mUserInfoResult.getData().getVipType() == VipLevel.SUPER_VIP) {
				vipType.setText(getBaseContext().getString(R.string.super_vip));
			} else if (mUserInfoResult.getData().getVipType() == VipLevel.COMMON_VIP) {
				vipType.setText(getBaseContext().getString(R.string.normal_vip));
			} else if (mUserInfoResult.getData().getVipType() == VipLevel.TRIAL_VIP) {
				vipType.setText(getBaseContext().getString(R.string.trial_vip));
			}

			long deadline = mUserInfoResult.getData().getVipExpires(); // 到期时间
			// Days left are the whole days remaining plus one; 36 hours left gives 36/24 = 1 in
			// integer division, plus 1, which is 2.
			String time = (deadline - System.currentTimeMillis()) / (60 * 60 * 24 * 1000) + 1 + "";
			tv.setText(time + getBaseContext().getString(R.string.vip_deadline));

		}

		// Without finance data, both counts show "0" and the progress bars are drawn from zero
		// totals.
		if (finance != null) {
			((TextView) findViewById(R.id.id_coin_count_textview)).setText(String.valueOf(finance.getCoinCount()));
			((TextView) findViewById(R.id.id_bean_count_textview)).setText(String.valueOf(finance.getBeanCount())); // 用户银豆

			showFinanceProgress(finance.getBeanCountTotal(), finance.getCoinSpendTotal());
		} else {
			((TextView) findViewById(R.id.id_coin_count_textview)).setText("0");
			//用户娇豆
			((TextView) findViewById(R.id.id_bean_count_textview)).setText("0");

			showFinanceProgress(0, 0);
		}
	}

	/**
	 * 展示坐骑
	 */
	private void showUserMount() {

		// Tile side is the screen width minus 200dp, divided by four with the shift; on a 1080px
		// screen at density 3 that is 1080-600 = 480, then 480>>2 = 120px.
		int itemSize = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(200);
		itemSize = itemSize >> 2;
		// Up to four mounts are shown.
		int count = Math.min(mMountList.size(), 4);
		TableRow.LayoutParams params = new TableRow.LayoutParams(itemSize, itemSize);
		TableRow row = (TableRow) findViewById(R.id.id_user_info_Motoring_row);
		row.removeAllViews();

		for (int i = 0; i < count; i++) {
			ImageView image = new ImageView(this);
			ImageLoader.loadImage(image, mMountList.get(i), itemSize, itemSize, R.drawable.default_img);
			image.invalidate();

			params.setMargins(0, 0, MARGIN_LEFT, 0);
			row.addView(image, params);
		}

		// 页面没有坐骑
		if (mMountList.size() == 0) {
			int windowWidth = DisplayUtils.getScreenWidth();
			int fontSize = DisplayUtils.dpToPx(170);
			TableRow.LayoutParams textParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
			TextView noMount = new TextView(this);
			noMount.setText(R.string.other_user_mount_empty);
			noMount.setTextColor(getResources().getColor(R.color.public_private_chat));
			row.addView(noMount, textParams);
		}
	}

	/**
	 * The mount mall asked for in onCreate has arrived: the mounts are matched against it again.
	 */
	@Override
	public void onMountMallChanged() {
		// Skips the refresh until onResume has loaded user info.
		if (mUserInfoResult != null) {
			requestMyMount();
		}
	}

	/**
	 * 设置刷新用户信息
	 */
	private void updateData() {

		// Reloaded on every resume so changes made on other screens, such as a new nickname, show
		// on return.
		mUserInfoResult = UserSession.getUserInfo();
		if (mUserInfoResult != null) {
			// 设置显示用户基本信息：昵称，等级等
			setUserBaseInfo();
			// 显示用户财富信息
			showUserFinance();
			// 展示用户坐骑
			requestMyMount();
			// 获取用户勋章
			requestMyBadge();

		} else {
			// Without user info, nothing else on the page is filled in.
			ToastUtils.showToastRes(R.string.request_user_info_failed, Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes to the picker without checking requestCode.
		mTakePhotoAttacher.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.layout_portrait:
			// 修改头像
			mTakePhotoAttacher.showPickerDialog();
			break;
		case R.id.layout_nickname:
			startActivity(new Intent(this, SetNickNameActivity.class));
			break;
		case R.id.layout_gender_view:
			showModifyGenderDialog();
			break;
		case R.id.layout_location_view:
			showModifyLocationDialog();
			break;
		case R.id.layout_constellation_view:
			showModifyConstellationDialog();
			break;
		case R.id.layout_family:
			// 查看我的家族
			enterMyFamily();
			break;
		case R.id.id_renew_textview:
			Intent upgradeIntent = new Intent(this, BuyVipActivity.class);
			startActivity(upgradeIntent);
			break;
		case R.id.id_recharge_textview:
			AppHelper.openRecharge(this);
			break;
		case R.id.id_coin_count_textview:
			Intent intent = new Intent(this, StarCoinCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.id_bean_count_textview:
			intent = new Intent(this, ExchangeActivity.class);
			// Both the bean count and the exchange button open ExchangeActivity with the bean
			// count text currently shown.
			intent.putExtra(USER_BEAN_COUNT, ((TextView) findViewById(R.id.id_bean_count_textview)).getText().toString());
			startActivity(intent);
			break;
		case R.id.id_exchange_textview:
			intent = new Intent(this, ExchangeActivity.class);
			intent.putExtra(USER_BEAN_COUNT, ((TextView) findViewById(R.id.id_bean_count_textview)).getText().toString());
			startActivity(intent);
			break;
		case R.id.id_user_info_more_mount:
			// 查看我的坐骑
			startActivity(new Intent(this, MyMountActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_info);

		// Created before any click or resume can use it.
		mTakePhotoAttacher = new PortraitPicker(this, this, PHOTO_DISPLAY_NAME);

		// 初始化布局
		initViews();
		// requestMyMount shows pictures only once the "MountMall" cache this loads is present.
		UserSession2.loadMountMall();

		// These must load here, before onResume calls updateData, because the text setters index
		// into them.
		mGenders = getResources().getStringArray(R.array.array_gender);
		mConstellations = getResources().getStringArray(R.array.array_constellation);

		// Both events carry the MODIFY_* tag that onDataChanged switches on.
		EventBus.getInstance().register(EventType.UPLOAD_USER_INFO_SUCCESS, this);
		EventBus.getInstance().register(EventType.UPLOAD_USER_INFO_FAIL, this);
		
		getSupportActionBar().hide();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Removes this activity from the event bus it joined in onCreate.
		EventBus.getInstance().unregister(this);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// The profile is reloaded before the picker's deliverResult runs, so an upload started
		// from it uses the fresh mUserInfoResult.
		updateData();
		mTakePhotoAttacher.deliverResult();
	}

	@Override
	protected void onStop() {

		super.onStop();
		// Saves the snapshot, including any edits, to the app cache when the screen stops.
		CacheManager.getAppCache().put("UserInfo", mUserInfoResult);
	}

	@Override
	public void onSuccess(InputStream inputStream) {
		// The picked image stream is read and posted on the background thread started here.
		requestUploadAvatar(inputStream);
	}

	@Override
	public void onValueSelected(Dialog dialog, PopupWindow popup, int which, String title, String value, long id, Object data) {

		// The dialog's identity decides which field the selection changes.
		if (dialog == mGenderDialog) {
			int gender = 0;
			// 获得选中的gender对应的index
			for (int i = 0; i < mGenders.length; i++) {
				// The chosen entry's index is found by matching the title against the array;
				// selecting the third entry gives 2, and no match leaves 0.
				if (mGenders[i].equals(title)) {
					gender = i;
					break;
				}
			}
			// An unchanged choice does nothing. Otherwise the old value goes to mGenderIndex, the
			// new one is shown at once and uploaded with MODIFY_GENDER.
			if (gender != mUserInfoResult.getData().getSex()) {
				mGenderIndex = mUserInfoResult.getData().getSex();
				mUserInfoResult.getData().setSex(gender);
				((TextView) findViewById(R.id.id_gender_textview)).setText(title);
				UserSession2.uploadUserInfo(mUserInfoResult, MODIFY_GENDER);
			}
			return;
		} else if (dialog == mConstellationDialog) {
			int cons = 0;
			// 获得选中的constellation对应的index
			for (int i = 0; i < mConstellations.length; i++) {
				if (mConstellations[i].equals(title)) {
					cons = i;
					break;
				}
			}
			// The same pattern for constellation, saving the old value in mConstellationIndex and
			// uploading with MODIFY_CONSTELLATION.
			if (cons != mUserInfoResult.getData().getConstellation()) {
				mConstellationIndex = mUserInfoResult.getData().getConstellation();
				mUserInfoResult.getData().setConstellation(cons);
				((TextView) findViewById(R.id.id_constellation_textview)).setText(title);
				UserSession2.uploadUserInfo(mUserInfoResult, MODIFY_CONSTELLATION);
			}
			return;
		}
	}
}
