/*
 * Shows the user's notices in a paged list with pull-to-refresh. Tapping a notice opens it and
 * marks it read; a long press offers deletion. All loaded notices are held in mResult and copied
 * into the app cache under "notice_list", so onResume can show them without a request. Each
 * successful list request, delete or mark-read writes the result to the cache and passes it to
 * NoticeAdapter. requestNoticeList serves both refresh and load-more, and its flag decides whether
 * the new page replaces mResult or is merged onto it. Every server call needs an access token and
 * returns quietly when there is none.
 */
package com.quaberia.xiuchang.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.adapter.NoticeAdapter;
import com.quaberia.xiuchang.activity.NoticeInfoActivity;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.ResultMerger;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.NoticeListResult;
import com.lorrovio.lib.model.NoticeListResult.Data;
import com.lorrovio.lib.ui.BaseFragment;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.OnLoadListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.LoadScrollListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.lib.widget.selector.OnValueSelectedListener;
import com.lorrovio.lib.widget.selector.SelectorDialog;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;
import com.lorrovio.sdk.util.StringUtils;

/**
 * 消息界面
 */
public class NoticeFragment extends BaseFragment implements LoadScrollListener,
		OnLoadListener, RefreshListener {

	public static final String TAG = "NoticeFragment";

	/**
	 * Page size sent with each list request; it is also used to work out the next page number.
	 */
	private static final int SIZE = 50;

	private RefreshLoadLayout mRefreshView;
	private NoticeAdapter mAdapter;
	private NoticeListResult mResult;

	/**
	 * Updated after each successful page load; the refresh layout reads it through isAllLoaded.
	 */
	private boolean mIsAllLoaded = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mRefreshView.setLoadingText(getResources().getString(
				R.string.loading_notice_list));
		mRefreshView.setFailText(getResources().getString(
				R.string.load_notice_list_failed));
		mRefreshView.setNoDataText(R.string.notice_empty_hint);
		mRefreshView.setPullCallback(this);
		mRefreshView.setOnLoadListener(this);
		mRefreshView.setOnScrollListener(this);

		ListView listView = mRefreshView.getListView();
		listView.setSelector(R.drawable.xml_pressed_bg);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		mAdapter = new NoticeAdapter(listView);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The bounds check skips rows that have no matching entry in the loaded list.
				if (mResult != null
						&& mResult.getDataList().size() > position) {
					Data data = mResult.getDataList().get(position);
					enterNoticeInfo(data);
					// The notice opens before the mark-read request finishes; its read state
					// changes only after the server confirms.
					markRead(mResult, position);
				}
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mResult != null
						&& mResult.getDataList().size() > position) {
					Data data = mResult.getDataList().get(position);
					showOptionDialog(data);
				}
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
	}

	@Override
	public boolean isAllLoaded() {
		return mIsAllLoaded;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment's whole view is the refresh layout, which onActivityCreated configures
		// afterwards.
		mRefreshView = (RefreshLoadLayout) inflater.inflate(
				R.layout.refresh_load_layout, null);
		return mRefreshView;
	}

	@Override
	public void onLoadStarted(View view) {
		requestNoticeList(false);
	}

	@Override
	public void onRefreshStarted(View view) {
		requestNoticeList(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A cached, non-empty list is shown directly unless the activity's intent carries
		// force_refresh=true. Otherwise finishRefresh is called instead.
		boolean isForceRefresh = getActivity().getIntent()
				.getBooleanExtra("force_refresh", false);
		mResult = (NoticeListResult) CacheManager.getAppCache().get(
				"notice_list");
		if (mResult != null && mResult.getDataList().size() > 0
				&& !isForceRefresh) {

			mAdapter.setResult(mResult);
			mAdapter.notifyDataSetChanged();

		} else {
			mRefreshView.finishRefresh();
		}
	}

	private void checkIfAllDataLoaded(NoticeListResult result) {
		mIsAllLoaded = result.isAllDataLoaded();
	}

	/**
	 * 删除消息
	 * */
	private void deleteNotice(final Data data) {
		// Deletes the notice on the server by its id. Only on success is it removed locally and
		// the cache rewritten.
		String atoken = UserSession.getAccessToken();
		if (StringUtils.isEmpty(atoken)) {
			return;
		}
		final String noticeId = data.getNoticeId();
		new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(),
				"msg/del").add(atoken).add(noticeId)
				.add("qd", AppEnvironment.RequestParams.getParams().get("f"))
				.execute(new ResultCallback<BaseResult>() {

					@Override
					public void onSuccess(BaseResult result) {
						// Removes the entry from mResult by object, so data must be the same entry
						// that the list holds.
						mResult.getDataList().remove(data);
						CacheManager.getAppCache().put("notice_list", mResult);
						mAdapter.setResult(mResult);
						mAdapter.notifyDataSetChanged();
						ToastUtils.showToastRes(R.string.delete_success,
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onFailure(BaseResult result) {
						ToastUtils.showToastRes(R.string.delete_fail,
								Toast.LENGTH_SHORT);

					}
				});

	}

	/**
	 * 显示消息操作选项
	 * 
	 * */
	private void showOptionDialog(final Data data) {
		SelectorDialog<Object> dialog = new SelectorDialog<Object>(
				getActivity(), new OnValueSelectedListener<Object>() {
					@Override
					public void onValueSelected(Dialog dialog,
							PopupWindow window, int position, String label,
							String value, long i, Object extra) {
						// Position 0 of the notice_option array is delete; any other choice does
						// nothing.
						if (position == 0) {
							deleteNotice(data);
						}
					}
				});
		dialog.hideTitle();
		dialog.getList().setTextColor2(
				getResources().getColor(R.color.sub_title_text));
		dialog.getList().setTexts(
				getResources().getStringArray(R.array.notice_option));
		dialog.show();
	}

	/**
	 * 把对应的消息标记为已读
	 * */
	private void markRead(final NoticeListResult listResult, int position) {
		String atoken = UserSession.getAccessToken();
		if (StringUtils.isEmpty(atoken)) {
			return;
		}

		// The entry is captured before the request, so the success handler marks that same entry
		// even if mResult has been replaced in the meantime.
		final Data data = listResult.getDataList().get(position);
		String noticeId = data.getNoticeId();
		new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(),
				"msg/mark_read").add(atoken).add(noticeId)
				.add("qd", AppEnvironment.RequestParams.getParams().get("f"))
				.execute(new ResultCallback<BaseResult>() {

					@Override
					public void onSuccess(BaseResult result) {
						data.markReaded();
						CacheManager.getAppCache().put("notice_list",
								listResult);

						mAdapter.setResult(listResult);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(BaseResult result) {
						// On failure the list is only redrawn, and the notice stays unread.
						mAdapter.notifyDataSetChanged();
					}
				});

	}

	/**
	 * 消息信息
	 * */
	private void enterNoticeInfo(Data data) {
		String title = data.getTitle();
		String content = data.getContent();
		long time = data.getTimeStamp();

		Intent it = new Intent(getActivity(), NoticeInfoActivity.class);
		it.putExtra("notice_title", title);
		it.putExtra("notice_content", content);
		it.putExtra("notice_time", time);
		startActivity(it);
	}

	private void requestNoticeList(final boolean refresh) {
		final String atoken = UserSession.getAccessToken();
		if (StringUtils.isEmpty(atoken)) {
			return;
		}
		// On refresh, mResult is ignored so paging starts again from the beginning; on load-more,
		// the page is derived from what is already loaded.
		final int page = ResultMerger.getPage(refresh ? null : mResult, SIZE);
		new RequestBuilder<NoticeListResult>(NoticeListResult.class,
				ApiConfig.getBaseUrl(), "msg/list").add(atoken).add("page", page)
				.add("size", SIZE)
				.add("qd", AppEnvironment.RequestParams.getParams().get("f"))
				.execute(new ResultCallback<NoticeListResult>() {
					@Override
					public void onSuccess(NoticeListResult result) {
						// The requested page and size are stamped on the result before it is
						// merged.
						result.setPage(page);
						result.setSize(SIZE);
						checkIfAllDataLoaded(result);

						// A refresh merges onto null, which replaces the list; load-more merges
						// onto the current list.
						mResult = ResultMerger.merge(
								refresh ? null : mResult, result);

						CacheManager.getAppCache().put("notice_list", mResult);

						mAdapter.setResult(mResult);
						mAdapter.notifyDataSetChanged();

						// Reports the outcome to the layout: true on success and false on failure,
						// through setRefreshing for a refresh and setLoadMoreEnabled for
						// load-more.
						if (refresh) {
							mRefreshView.setRefreshing(true);
						} else {
							mRefreshView.setLoadMoreEnabled(true);
						}
					}

					@Override
					public void onFailure(NoticeListResult result) {
						if (refresh) {
							mRefreshView.setRefreshing(false);
						} else {
							mRefreshView.setLoadMoreEnabled(false);
						}
					}
				});
	}
}
