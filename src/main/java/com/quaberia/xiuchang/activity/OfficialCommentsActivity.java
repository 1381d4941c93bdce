/*
 * Shows the comments of one official topic below a header that loads the topic itself, with
 * pull-to-refresh and load-more. The topic id and title come from the launching intent and are
 * passed on to the add-comment and reply screens. Refresh fetches page 1 with 30 items and
 * replaces the adapter's result; load-more fetches the next 10-item page and merges it into that
 * result. Both paths set mAllDataLoaded from how many items came back, and isAllLoaded exposes
 * that flag through the listener interfaces. Adding a comment or replying needs a logged-in
 * account; otherwise the login screen opens.
 */
package com.quaberia.xiuchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.adapter.OfficialCommentAdapter;
import com.quaberia.xiuchang.widget.OfficialTopicInfoView;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.api.TopicApi;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.ResultMerger;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.model.OfficialCommentResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.OnLoadListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.LoadScrollListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.sdk.request.BaseResult;

public class OfficialCommentsActivity extends BaseSlideClosableActivity implements AdapterView.OnItemClickListener,
		OnLoadListener, LoadScrollListener,
		RefreshListener {

	private OfficialCommentAdapter mAdapter;
	private RefreshLoadLayout mRefreshLayout;
	private String mTopicId;
	private String mTopicTitle;
	/**
	 * Becomes true once a page comes back with fewer items than were requested; it starts false.
	 */
	private boolean mAllDataLoaded = false;

	private void addComment() {
		if (!AccountUtils.isLoggedIn()) {
			ToastUtils.showToastRes(R.string.please_login, Toast.LENGTH_SHORT);
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			Intent intent = new Intent(this, FamilyAddCommentActivity.class);
			intent.putExtra("topic_id", mTopicId);
			intent.putExtra("topic_title", mTopicTitle);
			startActivity(intent);
		}
	}

	/**
	 * A short page counts as the end. With size 10, a page of 10 items leaves loading open and a
	 * page of 7 marks everything loaded. If the last page happens to be full, the flag stays false
	 * until a later fetch comes back short.
	 */
	private void checkIfAllDataLoaded(OfficialCommentResult result, int size) {
		mAllDataLoaded = (result.getDataList().size() < size);
	}

	@Override
	public boolean isAllLoaded() {
		return mAllDataLoaded;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.official_comment_list);
		// If either extra is missing, getStringExtra returns null, and that null is passed on to
		// the screens opened from here.
		mTopicId = getIntent().getStringExtra("topic_id");
		mTopicTitle = getIntent().getStringExtra("topic_title");
		// ListView init
		mRefreshLayout = (RefreshLoadLayout) findViewById(R.id.official_comment_list);
		// Inflated without a parent and then added as a list header, so list positions start after
		// it; onItemClick subtracts the header count for this reason.
		OfficialTopicInfoView headerView = (OfficialTopicInfoView) View.inflate(this,
				R.layout.official_topic_info, null);
		headerView.loadTopicInfo(mTopicId);
		ListView listView = mRefreshLayout.getListView();
		listView.addHeaderView(headerView);
		// The footer starts hidden; the load callbacks switch load-more on or off later.
		mRefreshLayout.hideFooterView();
		mAdapter = new OfficialCommentAdapter(listView);
		listView.setAdapter(mAdapter);
		mRefreshLayout.setPullCallback(this);
		mRefreshLayout.setOnLoadListener(this);
		mRefreshLayout.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.right_title_button_action, menu);
		menu.findItem(R.id.action_confirm).setTitle(R.string.reply);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!AccountUtils.isLoggedIn()) {
			ToastUtils.showToastRes(R.string.please_login, Toast.LENGTH_SHORT);
			startActivity(new Intent(this, LoginActivity.class));
		} else if (!AppHelper.isHeaderOrFooter(mRefreshLayout.getListView(), position)) {
			// Converts a list position into an adapter data index; for example, position 3 with
			// one header gives index 2.
			int index = position - mRefreshLayout.getListView().getHeaderViewsCount();
			OfficialCommentResult.Data data = mAdapter.getResult()
					.getDataList().get(index);
			Intent intent = new Intent(this, FamilyReplyCommentActivity.class);
			intent.putExtra("comment_id", data.getId());
			intent.putExtra("reply_user", data.getNickName());
			startActivity(intent);
		}
	}

	@Override
	public void onLoadStarted(final View view) {
		OfficialCommentResult result = mAdapter.getResult();
		int page;
		// Load-more uses 10 per page. With nothing loaded yet it starts at page 1.
		if (result != null) {
			// ResultMerger works out the current page of the held result for a page size of 10,
			// and the request asks for the page after it.
			page = ResultMerger.getCurrentPage(result, 10) + 1;
		} else {
			page = 1;
		}
		// The anonymous callback can only capture a final local, so the page chosen in the
		// branches above is copied here.
		final int finalPage = page;
		TopicApi.getOfficialComments(mTopicId, 10, page)
				.execute(new ResultCallback() {
					@Override
					public void onSuccess(BaseResult baseResult) {
						OfficialCommentResult loadedResult = (OfficialCommentResult) baseResult;
						// Merges the new page into whatever the adapter holds at callback time,
						// not the result read above. The merged result is then stamped with the
						// page just loaded and a size of 10.
						OfficialCommentResult mergedResult = ResultMerger.merge(
								mAdapter.getResult(), loadedResult);
						mergedResult.setPage(finalPage);
						mergedResult.setSize(10);
						// Judged on the newly loaded page alone, not on the merged total.
						checkIfAllDataLoaded(loadedResult, 10);
						mRefreshLayout.setLoadMoreEnabled(true);
						mAdapter.setResult(mergedResult);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(BaseResult baseResult) {
						// A failed load turns load-more off; a successful one turns it back on.
						mRefreshLayout.setLoadMoreEnabled(false);
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_confirm:
				addComment();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRefreshStarted(View view) {
		// Refresh always restarts at page 1 with 30 items and replaces the adapter's result
		// instead of merging into it.
		TopicApi.getOfficialComments(mTopicId, 30, 1)
				.execute(new ResultCallback() {
					@Override
					public void onSuccess(BaseResult baseResult) {
						OfficialCommentResult result = (OfficialCommentResult) baseResult;
						checkIfAllDataLoaded(result, 30);
						mRefreshLayout.setRefreshing(true);
						mAdapter.setResult(result);
						mAdapter.notifyDataSetChanged();
						// Page 1 and size 30 are recorded on the result the adapter now holds,
						// which load-more later reads through mAdapter.getResult().
						result.setPage(1);
						result.setSize(30);
					}

					@Override
					public void onFailure(BaseResult baseResult) {
						mRefreshLayout.setRefreshing(false);
						// The error toast is skipped if the activity has already gone.
						if (PermissionChecker.getInstance().isActivityAlive(OfficialCommentsActivity.this)) {
							ToastUtils.showToastRes(R.string.internet_error, Toast.LENGTH_SHORT);
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Ends any refresh still showing when the screen comes back to the front.
		mRefreshLayout.finishRefresh();
	}

}
