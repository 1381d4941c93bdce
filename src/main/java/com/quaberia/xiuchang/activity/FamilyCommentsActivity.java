/*
 * Shows a family topic's comments under a TopicInfoView header, with pull-to-refresh and load-more
 * both going through TopicApi.requestComments. onResume calls finishRefresh. onRefreshStarted
 * loads page 1 with 30 items and replaces the adapter's result, while onLoadStarted derives the
 * next page of 10 from the stored page and size and merges the new rows in with ResultMerger. Each
 * successful response sets mIsAllDataLoaded, which isAllLoaded reports back to the layout.
 * Replying to the topic or tapping a comment requires login; otherwise LoginActivity is opened.
 */
package com.quaberia.xiuchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.adapter.TopicCommentAdapter;
import com.quaberia.xiuchang.widget.TopicInfoView;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.api.TopicApi;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.ResultMerger;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.model.TopicCommentResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.OnLoadListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.LoadScrollListener;

public class FamilyCommentsActivity extends BaseSlideClosableActivity
		implements AdapterView.OnItemClickListener, OnLoadListener, LoadScrollListener, RefreshListener {

	/**
	 * A refresh failing with this code returns before any toast is shown.
	 */
	private static final int ERROR_CODE_TOPIC_DEL = 30406;
	
	private String mTopicId;
	private RefreshLoadLayout mRefreshLoadLayout;
	private TopicCommentAdapter mAdapter;
	private String mTopicTitle;
	private boolean mIsAllDataLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_comment_list);
		mTopicId = getIntent().getStringExtra("topic_id");
		mTopicTitle = getIntent().getStringExtra("topic_title");
		mRefreshLoadLayout = (RefreshLoadLayout) findViewById(R.id.family_comment_list);
		// Because the topic view is added as a list header, adapter indexes are offset from list
		// positions; onItemClick corrects for this.
		TopicInfoView headView = (TopicInfoView) View.inflate(this, R.layout.topic_info, null);
		headView.setTopic(mTopicId, mTopicTitle);
		ListView listView = mRefreshLoadLayout.getListView();
		listView.addHeaderView(headView);
		listView.setHeaderDividersEnabled(false);
		listView.setDivider(getResources().getDrawable(R.drawable.listview_divider));
		listView.setDividerHeight(DisplayUtils.dpToPx(1));
		// The footer starts hidden and only load-more toggles it through the layout.
		mRefreshLoadLayout.hideFooterView();
		mAdapter = new TopicCommentAdapter(listView);
		listView.setAdapter(mAdapter);
		mRefreshLoadLayout.setPullCallback(this);
		mRefreshLoadLayout.setOnLoadListener(this);
		mRefreshLoadLayout.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

		SyncHelper.reloadAll();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.right_title_button_reply_icon, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean ret = false;
		switch (item.getItemId()) {
		case R.id.action_reply:
			addComment();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * A logged-out user is sent to login; otherwise the topic id and title are passed on to the
	 * comment composer.
	 */
	private void addComment() {
		if (!AccountUtils.isLoggedIn()) {
			ToastUtils.showToastRes(R.string.please_login, 0);
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, FamilyAddCommentActivity.class);
			intent.putExtra("topic_id", mTopicId);
			intent.putExtra("topic_title", mTopicTitle);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mRefreshLoadLayout.finishRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!AccountUtils.isLoggedIn()) {
			ToastUtils.showToastRes(R.string.please_login, 0);
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else if (!AppHelper.isHeaderOrFooter(mRefreshLoadLayout.getListView(), position)) {
			// Header rows are subtracted to get the comment index; for example, with one header,
			// tapping list position 3 opens comment 2.
			position = position - mRefreshLoadLayout.getListView().getHeaderViewsCount();
			TopicCommentResult.Data data = mAdapter
					.getCommentResult().getDataList().get(position);
			Intent intent = new Intent(this, FamilyReplyCommentActivity.class);
			intent.putExtra("comment_id", data.getId());
			intent.putExtra("reply_user", data.getNickName());
			startActivity(intent);
		}
	}

	@Override
	public void onLoadStarted(View view) {
		TopicCommentResult result = mAdapter.getCommentResult();
		// Converts the items loaded so far into pages of 10, rounding up. After a refresh (page 1,
		// size 30) the sum is 30, so the page is 3 and page 4 is requested; a sum of 25 would also
		// give page 3.
		int size = 10;
		int page = 0;
		if (result != null) {
			int sum = result.getPage() * result.getSize();
			if (sum % size == 0) {
				page = sum / size;
			} else {
				page = sum / size + 1;
			}
		}
		final int requestPage = page + 1;
		TopicApi.requestComments(mTopicId, 10, requestPage).execute(
				new ResultCallback<TopicCommentResult>() {
					@Override
					public void onSuccess(TopicCommentResult result) {
						// Size is forced to 10 before the all-loaded check and again after
						// merging, together with the requested page, so the next load computes
						// from 10-item pages.
						result.setSize(10);
						checkIfAllDataLoaded(result);
						// Success re-enables load-more and failure disables it.
						mRefreshLoadLayout.setLoadMoreEnabled(true);
						// Merges the new page into the existing result, so earlier comments stay
						// in the list.
						result = ResultMerger.merge(mAdapter.getCommentResult(), result);
						result.setPage(requestPage);
						result.setSize(10);
						mAdapter.setCommentResult(result);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(TopicCommentResult result) {
						mRefreshLoadLayout.setLoadMoreEnabled(false);
					}
				});
	}

	@Override
	public boolean isAllLoaded() {
		return mIsAllDataLoaded;
	}
	
	private void checkIfAllDataLoaded(TopicCommentResult result) {
		mIsAllDataLoaded = result.isAllDataLoaded();
	}

	@Override
	public void onRefreshStarted(View view) {
		TopicApi.requestComments(mTopicId, 30, 1).execute(
				new ResultCallback<TopicCommentResult>() {
					@Override
					public void onSuccess(TopicCommentResult result) {
						// Refresh pins page 1 and size 30 so that the first load-more asks for
						// page 4, continuing after the 30 items already shown.
						result.setPage(1);
						result.setSize(30);
						checkIfAllDataLoaded(result);
						mRefreshLoadLayout.setRefreshing(true);
						mAdapter.setCommentResult(result);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(TopicCommentResult result) {
						mRefreshLoadLayout.setRefreshing(false);
						if (result.getCode() == ERROR_CODE_TOPIC_DEL) {
							return;
						}
						// The network toast shows only while the activity is alive and not
						// finishing.
						if (PermissionChecker.getInstance().isActivityAlive(FamilyCommentsActivity.this) && !isFinishing()) {
							ToastUtils.showToastRes(R.string.internet_error, 0);
						}
					}

				});
	}
}
