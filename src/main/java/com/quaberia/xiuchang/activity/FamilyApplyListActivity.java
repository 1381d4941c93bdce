/*
 * Lists join applications for a family and lets the viewer pass or refuse each one. onResume calls
 * finishRefresh on the RefreshLoadLayout unless the user is logged out with a nonzero id;
 * onRefreshStarted, the pull callback, fetches page 1 of 20 from member/list into
 * mApplyListResult, which the anonymous adapter reads. The pass and refuse buttons first mark
 * their row as requesting through setApplyRquestStatus. requestHandleApply then posts to
 * member/handle and, depending on the result, stores the chosen status or resets it to unhandled,
 * redrawing the list each time.
 */
package com.quaberia.xiuchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.FamilyApplyListResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;

public class FamilyApplyListActivity extends BaseSlideClosableActivity
		implements RefreshListener {

	/**
	 * Status values on each ApplyData: 3 shows the pass and refuse buttons, 2 and 1 show the
	 * handled text, and 1 or 2 is also what member/handle is sent. HANDLE_REQUESTING is set
	 * locally while a handle request is pending.
	 */
	private static final int UNHANDLE_TYPE = 3;
	private static final int HANDLE_REFUSE_TYPE = 1;
	private static final int HANDLE_PASS_TYPE = 2;
	private static final int HANDLE_REQUESTING = 10;
	/**
	 * Page and size are fixed, so only the first 20 applications are ever requested.
	 */
	private static final int KEY_PAGE = 1;
	private static final int KEY_SIZE = 20;

	private long mUserId;

	private RefreshLoadLayout mRefreshLoadView;
	/**
	 * Null until the first successful fetch; getCount guards this, but getItem and the handlers
	 * assume it is set.
	 */
	FamilyApplyListResult mApplyListResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_family_apply_list_view);
		// Read from the "family_id" extra with a default of 0, and used only in the onResume
		// check.
		mUserId = getIntent().getLongExtra("family_id", 0);
		mRefreshLoadView = (RefreshLoadLayout) findViewById(R.id.apply_list);
		mRefreshLoadView.setNoDataText(getString(R.string.no_family_apply_data_text));
		mRefreshLoadView.setLoadingText(getString(R.string.rquesting_family_apply_list_text));
		mRefreshLoadView.setFailText(getString(R.string.fail_to_request_family_apply_text));
		mRefreshLoadView.setPullCallback(this);
		mRefreshLoadView.getListView().setAdapter(mApplyListAdapter);
	}

	/**
	 * As a field initializer this runs at construction, so the adapter already exists when
	 * onCreate attaches it.
	 */
	private BaseAdapter mApplyListAdapter = new BaseAdapter() {

		@Override
		public Object getItem(int position) {
			return mApplyListResult.getDataList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			// Returns 0 when the result, its list or the list's contents are missing, so the list
			// renders empty before the first load.
			return (mApplyListResult != null && mApplyListResult.getDataList() != null
					&& mApplyListResult.getDataList().size() != 0 ? mApplyListResult.getDataList().size() : 0);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ApplyItemHolder holder = null;
			// Inflates and binds a holder only for new rows; recycled rows reuse the holder stored
			// in their tag.
			if (convertView == null) {
				holder = new ApplyItemHolder();
				convertView = View.inflate(FamilyApplyListActivity.this, R.layout.layout_family_apply_item, null);
				holder.bindViews(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ApplyItemHolder) convertView.getTag();
			}
			final FamilyApplyListResult.ApplyData data = mApplyListResult.getDataList().get(position);

			ImageLoader.loadImage(holder.avatarView, data.getApplyerPic(), DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(48), R.drawable.default_user_bg);
			// The level comes from the applicant's total coin spend and is cast to int to pick its
			// icon.
			long level = LevelUtil.getLevelInfo(data.getFinance().getCoinSpendTotal()).getLevel();
			holder.levelView.setImageResource(LevelUtil.getLevelIcon((int) level));
			holder.nameView.setText(data.getNickName());
			// Buttons are made INVISIBLE rather than GONE, so the row keeps its layout; any status
			// other than the four known ones shows the mistake text.
			if (data.getStatus() == UNHANDLE_TYPE) {
				holder.handlePassButton.setVisibility(View.VISIBLE);
				holder.handleRefuseButton.setVisibility(View.VISIBLE);
				holder.statusText.setVisibility(View.INVISIBLE);
			} else if (data.getStatus() == HANDLE_PASS_TYPE) {
				holder.handlePassButton.setVisibility(View.INVISIBLE);
				holder.handleRefuseButton.setVisibility(View.INVISIBLE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText(getString(R.string.handle_pass_family_apply_text));
			} else if (data.getStatus() == HANDLE_REFUSE_TYPE) {
				holder.handlePassButton.setVisibility(View.INVISIBLE);
				holder.handleRefuseButton.setVisibility(View.INVISIBLE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText(getString(R.string.handle_refuse_family_apply_text));
			} else if (data.getStatus() == HANDLE_REQUESTING) {
				holder.handlePassButton.setVisibility(View.INVISIBLE);
				holder.handleRefuseButton.setVisibility(View.INVISIBLE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText(getString(R.string.requesting_handle_apply_text));
			} else {
				holder.handlePassButton.setVisibility(View.INVISIBLE);
				holder.handleRefuseButton.setVisibility(View.INVISIBLE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText(getString(R.string.handle_family_apply_mistake_text));
			}
			// Listeners are set again on every bind so that a recycled row acts on its current
			// position and data, not on the row it showed before.
			holder.handlePassButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Marking the row as requesting first hides both buttons at once, so the same
					// application cannot be tapped twice while the call is pending.
					setApplyRquestStatus(position, HANDLE_REQUESTING);
					requestHandleApply(data.getApplyId(), HANDLE_PASS_TYPE, position);
				}
			});
			holder.handleRefuseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setApplyRquestStatus(position, HANDLE_REQUESTING);
					requestHandleApply(data.getApplyId(), HANDLE_REFUSE_TYPE, position);
				}
			});

			// Tapping anywhere else on the row opens the applicant's profile.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FamilyApplyListActivity.this, OtherUserZoneActivity.class);
					intent.putExtra("other_user_id", data.getXyUserId());
					startActivity(intent);
				}
			});

			return convertView;
		}
		
		final class ApplyItemHolder {
			private ImageView avatarView;
			private ImageView levelView;
			private TextView nameView;
			private Button handlePassButton, handleRefuseButton;
			private TextView statusText;
			public void bindViews(View view) {
				avatarView = (ImageView) view.findViewById(R.id.family_member_pic);
				levelView = (ImageView) view.findViewById(R.id.family_member_level);
				nameView = (TextView) view.findViewById(R.id.family_member_name);
				handlePassButton = (Button) view.findViewById(R.id.id_handle_pass_btn);
				handleRefuseButton = (Button) view.findViewById(R.id.id_handle_refuse_btn);
				statusText = (TextView) view.findViewById(R.id.id_apply_status_txt);
			}
		};

	};

	@Override
	public void onRefreshStarted(View view) {
		String token = UserSession.getAccessToken();
		new RequestBuilder<FamilyApplyListResult>(
				FamilyApplyListResult.class, ApiConfig.getBaseUrl(),
				"member/list").add(token)
				.add("size", KEY_SIZE).add("page", KEY_PAGE)
				.execute(new ResultCallback<FamilyApplyListResult>() {
					@Override
					public void onSuccess(FamilyApplyListResult result) {
						if (result != null) {
							// A successful response replaces the whole result rather than
							// appending to it.
							mApplyListResult = result;
							mApplyListAdapter.notifyDataSetChanged();
						}
						mRefreshLoadView.setRefreshing(true);
					}

					@Override
					public void onFailure(FamilyApplyListResult result) {
						mRefreshLoadView.setRefreshing(false);
					}
				});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The fail notice shows only when logged out with a nonzero id; in every other case the
		// list is asked to finish refreshing.
		if (!AccountUtils.isLoggedIn() && mUserId != 0) {
			ToastUtils.showToastRes(R.string.load_data_fail_notice, 0);
		} else {
			mRefreshLoadView.finishRefresh();
		}
	}
	
	void requestHandleApply(String applyId, final int status, final int position) {
		String token = UserSession.getAccessToken();
		// The item is captured before the request, so the callback updates this object rather than
		// whatever sits at that position later.
		final FamilyApplyListResult.ApplyData item = mApplyListResult.getDataList().get(position);
		new RequestBuilder<BaseResult>(BaseResult.class,
				ApiConfig.getBaseUrl(), "member/handle").add(token)
				.add("_id", applyId)
				.add("status", status)
				.execute(new ResultCallback<BaseResult>() {
					@Override
					public void onSuccess(BaseResult result) {
						// For example, a pass tap moves an item from 3 to 10 at once, then to 2 on
						// success or back to 3 on failure.
						item.setStatus(status);
						mApplyListAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(BaseResult result) {
						ToastUtils.showToastRes(R.string.load_data_fail_notice, 0);
						item.setStatus(UNHANDLE_TYPE);
						mApplyListAdapter.notifyDataSetChanged();
					}
				});
	}
	
	void setApplyRquestStatus(int position, int status) {
		// Position must be valid in the current list; there is no bounds check.
		mApplyListResult.getDataList().get(position).setStatus(status);
		mApplyListAdapter.notifyDataSetChanged();
	}
}
