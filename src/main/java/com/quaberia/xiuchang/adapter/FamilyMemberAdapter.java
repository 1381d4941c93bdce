/*
 * Shows the members of one family (familyId) and lets the big leader or a leader manage them from
 * a long-press menu. getView adds a group header where the leader tag changes from the previous
 * row, then loads the avatar, a level icon derived from total coins spent, and the nickname; a tap
 * opens that user's zone. A long press checks the login, the cached "my_family" entry and the
 * session user. The big leader can then kick, promote or demote, while a leader can only kick
 * ordinary members. Each action sends a request and, only on success, edits memberResult and the
 * cached family, writes both back to the app cache and calls notifyDataSetChanged.
 */
package com.quaberia.xiuchang.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.FamilyDetailsActivity;
import com.quaberia.xiuchang.activity.OtherUserZoneActivity;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.BaseListResult;
import com.lorrovio.lib.model.FamilyInfoResult;
import com.lorrovio.lib.model.FamilyMemberData;
import com.lorrovio.lib.model.FamilyMemberListResult;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.widget.dialog.ActionDialog;
import com.lorrovio.lib.widget.selector.OnValueSelectedListener;
import com.lorrovio.lib.widget.selector.SelectorDialog;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.StringUtils;

public final class FamilyMemberAdapter extends BaseListAdapter {

	FamilyMemberListResult memberResult;
	long familyId;
	Context context;
	/**
	 * Set by the first row that starts the leaders group and never reset, so any later "member"
	 * header hides its prompt for the rest of this adapter's life.
	 */
	private boolean actionPromptShown = false;

	public FamilyMemberAdapter(Context con, ListView listView, long familyId) {
		super(listView);
		this.context = con;
		this.familyId = familyId;
	}

	@Override
	public final void setListResult(BaseListResult listResult) {
		this.memberResult = (FamilyMemberListResult) listResult;
	}

	@Override
	public final BaseListResult getListResult() {
		return memberResult;
	}

	@Override
	public final int getCount() {
		return memberResult == null ? 0 : memberResult.getDataList().size();
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are not cached in a holder; every child is looked up again on each bind.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.family_member_list_item, null);
		}
		final com.lorrovio.lib.model.FamilyMemberData data = memberResult.getDataList().get(position);
		// leader tag: 1 - big leader, 2 - leader
		if (position == 0 && data.getLeaderTag() == 1) {
			// Example: tags [1, 2, 2, -1] give a big-leader header at 0, a leaders header at 1,
			// none at 2 (previous is 2 and current is 2), and a member header at 3. With tags [1,
			// -1], the member header comes right after the big leader.
			convertView.findViewById(R.id.id_leader_level).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.id_action_prompt).setVisibility(View.INVISIBLE);
			((TextView) convertView.findViewById(R.id.id_leader_level_text)).setText(context.getString(R.string.family_big_leader));

		} else if (position > 0 && memberResult.getDataList().get(position - 1).getLeaderTag() == 1
				&& memberResult.getDataList().get(position).getLeaderTag() == 2) {
			convertView.findViewById(R.id.id_leader_level).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.id_action_prompt).setVisibility(View.VISIBLE);
			actionPromptShown = true;
			((TextView) convertView.findViewById(R.id.id_leader_level_text)).setText(context.getString(R.string.family_leaders));

		} else if (position > 0 && (memberResult.getDataList().get(position - 1).getLeaderTag() == 2 || memberResult.getDataList().get(position - 1).getLeaderTag() == 1)
				&& memberResult.getDataList().get(position).getLeaderTag() != 2) {
			convertView.findViewById(R.id.id_leader_level).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.id_action_prompt).setVisibility(actionPromptShown ? View.INVISIBLE : View.VISIBLE);
			((TextView) convertView.findViewById(R.id.id_leader_level_text)).setText(context.getString(R.string.member));
		} else {
			// Rows inside a group hide the header; this also clears a header left on a recycled
			// view.
			convertView.findViewById(R.id.id_leader_level).setVisibility(View.GONE);
		}

		ImageView imageV = (ImageView) convertView.findViewById(R.id.family_member_pic);
		// The avatar is requested at a 48dp square, converted to pixels.
		int width = DisplayUtils.dpToPx(48);
		int height = DisplayUtils.dpToPx(48);
		ImageLoader.loadImage(imageV, data.getPic(), width, height, R.drawable.default_user_bg);

		long coinSpent = data.getFinance().getCoinSpendTotal();
		// The level comes from the total coins spent, and its icon is looked up after narrowing
		// the level to int.
		long level = LevelUtil.getLevelInfo(coinSpent).getLevel();
		ImageView levelView = (ImageView) convertView.findViewById(R.id.family_member_level);
		int resourceId = LevelUtil.getLevelIcon((int) level);
		levelView.setImageResource(resourceId);

		TextView nameV = (TextView) convertView.findViewById(R.id.family_member_name);
		nameV.setText(data.getNickName());

		convertView.findViewById(R.id.id_family_member_info).setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed. That happens when the user is
				// not logged in, when the target is the big leader, when the cached family or
				// session user is missing, when the target is the user, or when the user belongs
				// to another family.
				if (!AccountUtils.isLoggedIn() || data.getLeaderTag() == 1) {
					return false;
				} else {
					UserInfoResult.Data userInfo = UserSession.getUserInfo().getData();
					FamilyInfoResult familyResult = (FamilyInfoResult) CacheManager.getAppCache().get("my_family");
					if (familyResult == null || familyResult.getData() == null || userInfo == null) {
						return false;
					}
					if (userInfo.getId() == data.getId() || userInfo.getFamily().getFamilyId() != familyId) {
						return false;
					}

					// the current user is the big leader of the family
					if (familyResult.getData().getBigLeader() != null && userInfo.getId() == familyResult.getData().getBigLeader().getId()) {
						// True when the target is a leader. This picks the menu array and the tag
						// sent on promote or demote, and it decides whether a kick also removes
						// the target from the cached leaders.
						final boolean isLeader = data.getLeaderTag() == 2;
						SelectorDialog<Object> selectorDialog = new SelectorDialog<Object>(context, new OnValueSelectedListener<Object>() {

							@Override
							public void onValueSelected(Dialog dialog, PopupWindow parent, int index, String textValue, String value, long id, Object extra) {
								if (index == 0) {
									String token = UserSession.getAccessToken();
									if (token != null) {
										final FamilyMemberData member = memberResult.getDataList().get(position);
										long targetId = member.getId();
										new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "family/kick").add(token).add(targetId)
												.execute(new ResultCallback<BaseResult>() {

													@Override
													public void onSuccess(BaseResult result) {
														// The local list changes only after the server
														// confirms. The removal uses the member captured when
														// the menu item was chosen.
														memberResult.getDataList().remove(member);
														FamilyInfoResult familyResult = (FamilyInfoResult) CacheManager.getAppCache().get(
																"my_family");
														// Only a kicked leader needs to be dropped from the
														// cached leaders list; ordinary members are not in
														// it.
														if (isLeader && familyResult != null) {
															familyResult.getData().getLeaders().remove(member);
															CacheManager.getAppCache().put("my_family", familyResult);
														}

														CacheManager.getAppCache().put("family_memeber_list_by_family_id" + familyId, memberResult);
														// The member count and the tab titles are updated
														// only when this adapter is shown inside
														// FamilyDetailsActivity.
														if (context instanceof FamilyDetailsActivity && familyResult != null) {
															FamilyDetailsActivity ac = (FamilyDetailsActivity) context;
															familyResult.getData().setMemberCount(familyResult.getData().getMemberCount() - 1);
															ac.updateTabItemTitle(familyResult.getData().getTopicCount(), familyResult.getData().getStarCount(),
																	familyResult.getData().getMemberCount());
															CacheManager.getAppCache().put("my_family", familyResult);
														}
														notifyDataSetChanged();
													}

													@Override
													public void onFailure(BaseResult result) {
														ToastUtils.showToastRes(R.string.fail_to_kick_family_member, Toast.LENGTH_SHORT);
													}

												});

									}
								} else if (index == 1) {
									String token = UserSession.getAccessToken();
									if (token != null) {
										final FamilyMemberData member = memberResult.getDataList().get(position);
										long newLeaderId = member.getId();
										// A leader target is sent tag 3 to demote; anyone else is
										// sent tag 2 to become a leader.
										int leaderTag = isLeader ? 3 : 2;
										new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "member/choose_leader").add(token).add(newLeaderId)
												.add(leaderTag).execute(new ResultCallback<BaseResult>() {

													@Override
													public void onSuccess(BaseResult data) {
														FamilyInfoResult familyResult = (FamilyInfoResult) CacheManager.getAppCache().get(
																"my_family");
														// Local changes apply only inside
														// FamilyDetailsActivity with a cached family.
														// Outside it, a successful request leaves the list
														// and the cache untouched.
														if (context instanceof FamilyDetailsActivity && familyResult != null && member != null) {

															if (!isLeader) {
																memberResult.getDataList().remove(member);
																member.setLeaderTag(2);
																familyResult.getData().getLeaders().add(member);
																// Index 1 puts the new leader straight after the big
																// leader, whom getView expects at position 0.
																memberResult.getDataList().add(1, member);
																ToastUtils.showToastRes(R.string.success_to_choose_leader, Toast.LENGTH_SHORT);
															} else {
																familyResult.getData().getLeaders().remove(member);
																memberResult.getDataList().remove(member);
																member.setLeaderTag(-1);
																// A demoted leader gets tag -1 and is appended at
																// the end of the list.
																memberResult.getDataList().add(member);
																ToastUtils.showToastRes(R.string.success_to_choose_member, Toast.LENGTH_SHORT);
															}
															notifyDataSetChanged();
															CacheManager.getAppCache().put("my_family", familyResult);
															CacheManager.getAppCache().put("family_memeber_list_by_family_id" + familyId,
																	memberResult);
														}
													}

													@Override
													public void onFailure(BaseResult data) {
														// A demotion failure, or a promotion failure with
														// any code other than 30413, shows a toast. A
														// promotion failing with 30413 shows a notice dialog
														// instead.
														if (isLeader || data.getCode() != 30413) {
															if (!isLeader) {
																ToastUtils.showToastRes(R.string.fail_to_choose_leader, Toast.LENGTH_SHORT);
															} else {
																ToastUtils.showToastRes(R.string.fail_to_choose_member, Toast.LENGTH_SHORT);
															}
														} else {
															String notice = context.getResources().getString(R.string.family_bigleader_prompt_leader_notice);
															ActionDialog actionDialog = new ActionDialog(context);
															actionDialog.setButtonText(R.string.just_know_about_text);
															actionDialog.setNoticeText(StringUtils.isEmpty(notice) ? "" : notice);
															if (!actionDialog.isShowing()) {
																actionDialog.dismiss();
															}
															actionDialog.show();
														}
													}
												});
									}
								}

							}
						});
						selectorDialog.setTitleText(R.string.family_member_manage_title);
						selectorDialog.getList().setTextColor2(context.getResources().getColor(R.color.sub_title_text));
						// The menu's first entry maps to kick (index 0) and the second to promote
						// or demote (index 1), whichever array is used.
						int arrayId = isLeader ? R.array.family_bigleader_manage_leader_array : R.array.family_bigleader_manage_member_array;
						selectorDialog.getList().setTexts(context.getResources().getStringArray(arrayId));
						selectorDialog.show();
						return true;

					} else if (familyResult.getData().getLeaders() == null || data.getLeaderTag() == 2) {
						return false;
					} else {

						// The loop looks for the user among the cached leaders; if no match is
						// found, the long press falls through to false.
						for (int i = 0; i < familyResult.getData().getLeaders().size(); i++) {
							// CHECK IF THE CURRENT USER IS ONE OF LEADERS
							if (userInfo.getId() == familyResult.getData().getLeaders().get(i).getId()) {
								// a leader only manages ordinary members
								final boolean isLeader = false;
								SelectorDialog<Object> selectorDialog = new SelectorDialog<Object>(context, new OnValueSelectedListener<Object>() {

									@Override
									public void onValueSelected(Dialog dialog, PopupWindow parent, int index, String textValue, String value, long id, Object extra) {
										if (index == 0) {
											String token = UserSession.getAccessToken();
											if (token != null) {
												final FamilyMemberData member = memberResult.getDataList().get(position);
												long targetId = member.getId();
												new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "family/kick").add(token).add(targetId)
														.execute(new ResultCallback<BaseResult>() {

															@Override
															public void onSuccess(BaseResult data) {
																memberResult.getDataList().remove(member);
																FamilyInfoResult familyResult = (FamilyInfoResult) CacheManager.getAppCache()
																		.get("my_family");
																if (isLeader && familyResult != null) {
																	familyResult.getData().getLeaders().remove(member);
																	CacheManager.getAppCache().put("my_family", familyResult);
																}

																CacheManager.getAppCache().put("family_memeber_list_by_family_id" + familyId, memberResult);
																if (context instanceof FamilyDetailsActivity && familyResult != null) {
																	FamilyDetailsActivity ac = (FamilyDetailsActivity) context;
																	familyResult.getData().setMemberCount(familyResult.getData().getMemberCount() - 1);
																	ac.updateTabItemTitle(familyResult.getData().getTopicCount(), familyResult.getData()
																			.getStarCount(), familyResult.getData().getMemberCount());
																	CacheManager.getAppCache().put("my_family", familyResult);
																}
																notifyDataSetChanged();
															}

															@Override
															public void onFailure(BaseResult data) {
																ToastUtils.showToastRes(R.string.fail_to_kick_family_member, Toast.LENGTH_SHORT);

															}

														});
											}
										}

									}
								});
								selectorDialog.setTitleText(R.string.family_member_manage_title);
								selectorDialog.getList().setTextColor2(context.getResources().getColor(R.color.sub_title_text));
								// This array is for a leader's menu, and only index 0 (kick) has a
								// handler.
								selectorDialog.getList().setTexts(context.getResources().getStringArray(R.array.family_leader_manage_member_array));
								selectorDialog.show();
								return true;
							}
						}

					}
					return false;
				}
			}
		});
		// The tap listener is replaced on every bind, so it opens the zone of the member at this
		// position.
		convertView.findViewById(R.id.id_family_member_info).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OtherUserZoneActivity.class);
				intent.putExtra("other_user_id", data.getId());
				context.startActivity(intent);
			}
		});

		return convertView;

	}

}
