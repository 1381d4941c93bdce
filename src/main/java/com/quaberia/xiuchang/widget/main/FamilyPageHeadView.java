/*
 * Shows the signed-in user's family header. When the app cache holds a "my_family" result with
 * data, the header shows that family and opens its details on click. Otherwise it fetches the
 * user's family apply records and shows the latest one's status, or an apply prompt when there is
 * none or the request fails. onFinishInflate wires the tab group, does the first refresh and
 * registers for MY_FAMILY_DATA_CHANGED, which refreshes again only while MainActivity is on top
 * and this view is shown. Tab changes are posted as FAMILY_TYPE_CHANGE events carrying the tab
 * index.
 */
package com.quaberia.xiuchang.widget.main;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.FamilyDetailsActivity;
import com.quaberia.xiuchang.activity.MainActivity;
import com.quaberia.xiuchang.activity.Refreshable;
import com.quaberia.xiuchang.widget.ScrollableTabGroup;
import com.quaberia.xiuchang.widget.ScrollableTabGroup.OnTabChangedListener;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.api.FamilyApi;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.PreferenceHolder;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.model.FamilyInfoResult;
import com.lorrovio.lib.model.FamilyMemberApplyRecord;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.StringUtils;

import java.text.SimpleDateFormat;

public class FamilyPageHeadView extends LinearLayout implements Refreshable, OnTabChangedListener, EventListener {

	/**
	 * Assigned only in onFinishInflate, so selectTab works only after inflation.
	 */
	private ScrollableTabGroup tabGroup;
	/**
	 * Stays null until initFamilyListCount runs; setAllFamilyCount called before that prints
	 * "null" through String.valueOf.
	 */
	private String allFamilyLabel;

	public FamilyPageHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Draws the joined-family state from the cached result; a missing result or a result whose
	 * data is null falls through to the apply-record lookup.
	 */
	private void refreshMyFamily() {
		FamilyInfoResult ret = (FamilyInfoResult) CacheManager.getAppCache().get("my_family");
		if (ret != null && ret.getData() != null) {
			findViewById(R.id.family_notice).setVisibility(View.INVISIBLE);

			final FamilyInfoResult.Data data = ret.getData();

			ImageLoader.loadImage((ImageView) findViewById(R.id.id_family_poster), data.getFamilyPic(),
					Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.default_user_bg);
			((TextView) findViewById(R.id.id_family_name)).setText(data.getFamilyName());
			// The badge is made visible again here because loadApplyRecord hides it, so moving
			// from the applying state back to a joined family restores it.
			findViewById(R.id.family_details_badge_text).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.family_details_badge_text)).setText(data.getBadgeName());
			((TextView) findViewById(R.id.id_family_manager_info)).setText(getResources().getString(
					R.string.family_manager_name,
					data.getBigLeader().getNickName()));
			// The three counts are joined in the order member, star, topic, each from its own
			// format string; no separator is added between them here.
			StringBuilder sb = new StringBuilder();
			sb.append(getResources().getString(R.string.family_member_count, data.getMemberCount()));
			sb.append(getResources().getString(R.string.family_star_count, data.getStarCount()));
			sb.append(getResources().getString(R.string.family_topic_count, data.getTopicCount()));

			((TextView) findViewById(R.id.id_family_simple_info)).setText(sb);

			findViewById(R.id.my_family).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cache is checked again at click time, so once "my_family" is gone the
					// click does nothing, even though this listener still holds the old data.
					if (CacheManager.getAppCache().contains("my_family")) {
						Intent goToFamily = new Intent(getContext(), FamilyDetailsActivity.class);
						goToFamily.putExtra("family_id", data.getId());
						goToFamily.putExtra("family_name", data.getFamilyName());
						getContext().startActivity(goToFamily);
					}
				}
			});
		} else {
			loadApplyRecord();
		}
	}

	/**
	 * Does nothing, and leaves the header as it was, when no AccessToken is cached. Otherwise it
	 * queries user/member_apply_record with the token and redraws the header from the result.
	 */
	void loadApplyRecord() {
		if (CacheManager.getAppCache().contains("AccessToken")) {
			String token = (String) CacheManager.getAppCache().get("AccessToken");

			RequestBuilder<BaseResult> request = new RequestBuilder<>(FamilyMemberApplyRecord.class,
					ApiConfig.getBaseUrl(),
					"user/member_apply_record");
			request.add(token).execute(new ResultCallback<BaseResult>() {

				@Override
				public void onSuccess(BaseResult result) {
					FamilyMemberApplyRecord applyRet = (FamilyMemberApplyRecord) result;
					// An empty record list means no application exists, so only the apply prompt
					// is shown.
					int size = applyRet.getDataList().size();
					if (size == 0) {
						showApplyPrompt();
					} else {
						// Show the most recent apply record
						final FamilyMemberApplyRecord.MemberApplyRecord record = applyRet.getDataList().get(
								size - 1);
						// Notice, badge and cancel button start hidden; only the UNTREATED case
						// shows the cancel button again.
						findViewById(R.id.family_notice).setVisibility(View.INVISIBLE);
						findViewById(R.id.family_details_badge_text).setVisibility(View.INVISIBLE);
						findViewById(R.id.cancle_applying_family).setVisibility(View.INVISIBLE);

						// In the default case status stays empty and showApplyPrompt runs, yet the
						// record fields below are still filled in, so the status line formats an
						// empty string.
						String status = "";
						switch (record.getApplyStatus()) {
						case REFUSE:
							status = getResources().getString(R.string.family_apply_status_refuse);
							break;
						case UNTREATED:
							status = getResources().getString(R.string.family_apply_status_untreated);
							findViewById(R.id.cancle_applying_family).setVisibility(View.VISIBLE);
							findViewById(R.id.cancle_applying_family).setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (CacheManager.getAppCache().contains("AccessToken")) {
										String token = (String) CacheManager.getAppCache()
												.get("AccessToken");
										// Withdraws this record's application by its apply id. On
										// success the records are loaded again, so the header
										// redraws from the new latest record and may end at the
										// apply prompt.
										FamilyApi.disapplyFamily(token, record.getApplyId())
												.execute(new ResultCallback<BaseResult>() {

													@Override
													public void onSuccess(
															BaseResult result) {
														ToastUtils
																.showToastRes(
																		R.string.success_to_disaplly_family,
																		Toast.LENGTH_SHORT);
														FamilyPageHeadView.this
																.loadApplyRecord();
													}

													@Override
													public void onFailure(
															BaseResult result) {
														ToastUtils
																.showToastRes(
																		R.string.fail_to_disaplly_family,
																		Toast.LENGTH_SHORT);
													}
												});
									}
								}
							});
							break;
						case DISMISS:
							status = getResources().getString(R.string.family_apply_status_dimiss);
							break;
						case KICK_OUT:
							status = getResources().getString(R.string.family_apply_status_kick_out);
							break;
						case QUIT:
							status = getResources().getString(R.string.family_apply_status_quit);
							break;
						case CANCLE:
							status = getResources().getString(R.string.family_apply_status_cancle);
							break;
						default:
							showApplyPrompt();
							break;
						}
						// The family name falls back to no_family_name_prompt_text formatted with
						// the family id when the record's name is empty. The apply time is printed
						// with the pattern yyyy.MM.dd HH:mm in the default time zone.
						ImageLoader.loadImage((ImageView) findViewById(R.id.id_family_poster),
								record.getFamilyPic(), Integer.MAX_VALUE, Integer.MAX_VALUE,
								R.drawable.default_user_bg);
						((TextView) findViewById(R.id.id_family_name)).setText(StringUtils.isEmpty(
								record.getFamilyName()) ? FamilyPageHeadView.this.getResources()
								.getString(R.string.no_family_name_prompt_text, record.getFamilyId())
								: record.getFamilyName());

						((TextView) findViewById(R.id.id_family_simple_info)).setText(getResources()
								.getString(
										R.string.family_applying_time,
										new SimpleDateFormat("yyyy.MM.dd HH:mm")
												.format(record.getLastModify())));
						((TextView) findViewById(R.id.id_family_manager_info)).setText(getResources()
								.getString(R.string.family_applying_status, status));

						// Unlike the joined-family listener, this one opens the applied family's
						// details without any cache check.
						findViewById(R.id.my_family).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent goToFamily = new Intent(getContext(), FamilyDetailsActivity.class);
								goToFamily.putExtra("family_id", record.getFamilyId());
								goToFamily.putExtra("family_name", record.getFamilyName());
								getContext().startActivity(goToFamily);
							}
						});
					}
				}

				@Override
				public void onFailure(BaseResult result) {
					// A failed lookup is shown the same way as having no application.
					FamilyPageHeadView.this.showApplyPrompt();
				}
			});
		}
	}

	/**
	 * Refreshes user info first, then shows the notice with the apply_family text; the notice is
	 * the only view changed here.
	 */
	private void showApplyPrompt() {
		UserSession2.refreshUserInfo(getContext(), false, false, false, false, false, true);
		findViewById(R.id.family_notice).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.family_notice)).setText(getResources().getString(R.string.apply_family));
	}

	public void initFamilyListCount() {
		allFamilyLabel = getResources().getString(R.string.all_family);
		// The stored family list size is used, and it falls back to 0 when the preference is
		// absent.
		int c = PreferenceHolder.getPrefs().getInt("family_list_size", 0);
		setAllFamilyCount(c);
	}

	public void selectTab(int index) {
		tabGroup.setSelectedIndex(index);
	}

	@Override
	public void refresh() {
		if (AccountUtils.isLoggedIn()) {
			refreshMyFamily();
		}
	}

	/**
	 * For a count of 12 the text is the label followed by " (12)".
	 */
	public void setAllFamilyCount(int size) {
		((TextView) findViewById(R.id.all_family)).setText(new StringBuilder(String.valueOf(allFamilyLabel)).append(" (").append(
				size).append(")").toString());
	}

	@Override
	public void onDataChanged(EventType eventType, Object data) {
		if (EventType.MY_FAMILY_DATA_CHANGED.equals(eventType)) {
			// Events that arrive while another activity is on top, or while this view is hidden,
			// are dropped; the header updates on the next refresh().
			if (PermissionChecker.getInstance().getTopActivity() instanceof MainActivity && isShown()) {
				refreshMyFamily();
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The notice starts hidden so that it appears only through showApplyPrompt.
		findViewById(R.id.family_notice).setVisibility(View.INVISIBLE);

		tabGroup = (ScrollableTabGroup) findViewById(R.id.family_navigation);
		tabGroup.setOnTabChangedListener(this);

		// The first refresh runs here because the child views looked up by id exist only once
		// inflation has finished.
		refreshMyFamily();

		EventBus.getInstance().register(EventType.MY_FAMILY_DATA_CHANGED, this, EventHelper.getDefault());
	}

	@Override
	public void onTabChanged(ScrollableTabGroup tabGroup, View currentTab, int index) {
		EventBus.getInstance().post(EventType.FAMILY_TYPE_CHANGE, index);
	}

}
