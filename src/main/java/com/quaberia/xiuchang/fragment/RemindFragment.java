/*
 * Shows the signed-in user's reminders in a pull-to-refresh list, loading them in pages of SIZE
 * from "remind/list" and keeping the merged result in mResult and in the app cache under
 * "remind_list". onResume shows the cached list, and the layout's refresh and load-more callbacks
 * both go through requestRemindList. A tap checks that the topic still exists, opens it and marks
 * the reminder read. A long press offers delete or stop-reminding. Every server call first needs
 * an access token and returns silently without one, and the callbacks that change the list
 * re-cache it and push it to the adapter.
 */
package com.quaberia.xiuchang.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.adapter.RemindListAdapter;
import com.quaberia.xiuchang.activity.DeletedTopicActivity;
import com.quaberia.xiuchang.activity.FamilyCommentsActivity;
import com.quaberia.xiuchang.activity.OfficialCommentsActivity;
import com.lorrovio.lib.api.TopicApi;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.api.TopicApi;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.ResultMerger;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.OfficialTopicInfoResult;
import com.lorrovio.lib.model.RemindListResult;
import com.lorrovio.lib.model.RemindListResult.Data;
import com.lorrovio.lib.model.TopicInfoResult;
import com.lorrovio.lib.ui.BaseFragment;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.OnLoadListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.LoadScrollListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.lib.widget.selector.SelectorDialog;
import com.lorrovio.lib.widget.selector.OnValueSelectedListener;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;
import com.lorrovio.sdk.util.StringUtils;
import com.lorrovio.sdk.request.BaseResult;

public class RemindFragment extends BaseFragment implements OnLoadListener,
		LoadScrollListener, RefreshListener {
	public static final String TAG = "RemindFragment";

	/**
	 * Page size. It is sent to the server and is also used by ResultMerger to work out the next
	 * page number.
	 */
	private static final int SIZE = 50;

	private RefreshLoadLayout mRefreshView;
	private RemindListAdapter mAdapter;
	/**
	 * Copied from the most recent page response only, and reported through isAllLoaded so the
	 * layout knows whether to offer loading more.
	 */
	private boolean mIsAllLoaded = false;

	/**
	 * Holds all loaded pages merged together. The same object is cached and handed to the adapter,
	 * so changing its list changes what is shown. It stays null until onResume finds a cached list
	 * or a request succeeds.
	 */
	private RemindListResult mResult;

	private void checkIfAllDataLoaded(RemindListResult result) {
		mIsAllLoaded = result.isAllDataLoaded();
	}

	/**
	 * 删除提醒
	 */
	private void deleteRemind(final Data data) {

		// With no token the method returns before any request or toast, so a signed-out user's
		// delete does nothing visible.
		String token = UserSession.getAccessToken();

		if (StringUtils.isEmpty(token)) {
			return;
		}

		String ids = data.getId();

		// The token and the reminder id are added as unnamed values in that order, and the value
		// under key "f" of the environment params is sent as "qd".
		new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(),
				"remind/del").add(token).add(ids)
				.add("qd", AppEnvironment.RequestParams.getParams().get("f"))
				.execute(new ResultCallback<BaseResult>() {
					@Override
					public void onSuccess(BaseResult result) {
						// The item is removed from the shared list and the list is re-cached, so a
						// later onResume does not bring the deleted reminder back from the cache.
						mResult.getDataList().remove(data);
						CacheManager.getAppCache().put(
								"remind_list", mResult);
						mAdapter.setData(mResult);
						mAdapter.notifyDataSetChanged();
						ToastUtils.showToastRes(R.string.delete_success, 0);
					}

					@Override
					public void onFailure(BaseResult result) {
						ToastUtils.showToastRes(R.string.delete_fail, 0);
					}
				});

	}

	/**
	 * 将提醒置为已读
	 */
	private void markRead(final RemindListResult remindList, final int position) {

		String token = UserSession.getAccessToken();

		if (StringUtils.isEmpty(token)) {
			return;
		}

		// The click handler has already checked position against the list size before calling
		// this.
		final Data data = remindList.getDataList().get(position);

		String ids = data.getId();

		new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(),
				"remind/mark_read").add(token).add(ids)
				.add("qd", AppEnvironment.RequestParams.getParams().get("f"))
				.execute(new ResultCallback<BaseResult>() {
					@Override
					public void onSuccess(BaseResult result) {
						// The item is marked read locally only after the server accepts. On
						// failure the adapter is just redrawn with the unchanged data.
						data.markRead();
						CacheManager.getAppCache().put(
								"remind_list", remindList);
						mAdapter.setData(remindList);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(BaseResult result) {
						mAdapter.notifyDataSetChanged();
					}
				});

	}

	/**
	 * 不再提醒
	 */
	private void noLongerRemind(Data data) {

		String token = UserSession.getAccessToken();

		if (StringUtils.isEmpty(token)) {
			return;
		}

		String ids = data.getId();

		new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(),
				"remind/set").add(token).add(ids)
				.add("qd", AppEnvironment.RequestParams.getParams().get("f"))
				.execute(new ResultCallback<BaseResult>() {
					// The list is left as it is whichever way this request ends.
					@Override
					public void onSuccess(BaseResult result) {
					}

					@Override
					public void onFailure(BaseResult result) {
					}
				});
	}

	@Override
	public boolean isAllLoaded() {
		return mIsAllLoaded;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mRefreshView.setLoadingText(getResources().getString(
				R.string.loading_remind_list));
		mRefreshView.setFailText(getResources().getString(
				R.string.load_remind_list_failed));
		mRefreshView.setNoDataText(R.string.remind_empty_hint);

		// The fragment itself acts as the pull, load and scroll listener, which routes both
		// gestures into requestRemindList.
		mRefreshView.setPullCallback(this);
		mRefreshView.setOnLoadListener(this);
		mRefreshView.setOnScrollListener(this);

		ListView listView = mRefreshView.getListView();
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		// The adapter is created here, and onResume uses it, so this must run before onResume
		// does.
		mAdapter = new RemindListAdapter(listView);
		listView.setAdapter(mAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on positions past the end of the list, or before any list exists, are
				// ignored.
				if (mResult != null
						&& mResult.getDataList().size() > position) {
					// Opening the topic and marking the item read are started together, and each
					// finishes in its own callback.
					checkTopicAndEntry(mResult.getDataList().get(position));
					markRead(mResult, position);
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mResult != null
						&& mResult.getDataList().size() > position) {
					showOptionDialog(mResult.getDataList().get(position));
				}
				// Returning true consumes the long-press event.
				return true;
			}
		});
	}

	/**
	 * Fetches the topic's info by its type: OFFICIAL_TOPIC uses the official API, and every other
	 * type uses the family one. A non-null title means the topic still exists, so the matching
	 * comments screen opens with the topic id and the reminder's content as "topic_title". A null
	 * title opens DeletedTopicActivity instead.
	 */
	public void checkTopicAndEntry(final Data data) {
		if (data.getTopicType() == Protocol.TopicType.OFFICIAL_TOPIC) {
			TopicApi.getOfficialTopicInfo(data.getTopicId())
					.execute(new ResultCallback() {
						@Override
						public void onSuccess(BaseResult result) {
							if (((OfficialTopicInfoResult) result).getData()
									.getTitle() != null) {
								Intent intent = new Intent(getActivity(),
										OfficialCommentsActivity.class);
								intent.putExtra("topic_id",
										data.getTopicId());
								intent.putExtra("topic_title",
										data.getContent());
								startActivity(intent);
							} else {
								Intent intent = new Intent(getActivity(),
										DeletedTopicActivity.class);
								startActivity(intent);
							}
						}

						@Override
						public void onFailure(BaseResult result) {
							ToastUtils.showToastRes(R.string.get_topic_info_fail, 0);
						}
					});
		} else {
			TopicApi.getTopicInfo(data.getTopicId()).execute(new ResultCallback() {
						@Override
						public void onSuccess(BaseResult result) {
							if (((TopicInfoResult) result).getData()
									.getTitle() != null) {
								Intent intent = new Intent(getActivity(),
										FamilyCommentsActivity.class);
								intent.putExtra("topic_id", data.getTopicId());
								intent.putExtra("topic_title",
										data.getContent());
								startActivity(intent);
							} else {
								Intent intent = new Intent(getActivity(),
										DeletedTopicActivity.class);
								startActivity(intent);
							}
						}

						@Override
						public void onFailure(BaseResult result) {
							ToastUtils.showToastRes(R.string.get_topic_info_fail, 0);
						}
					});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so the container plays no part in building the
		// root's layout params.
		mRefreshView = (RefreshLoadLayout) inflater.inflate(
				R.layout.refresh_load_layout, null);

		return mRefreshView;
	}

	@Override
	public void onLoadStarted(View view) {
		requestRemindList(false);
	}

	@Override
	public void onRefreshStarted(View view) {
		requestRemindList(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The flag is read from the host activity's intent on every resume, not only the first
		// one.
		boolean forceRefresh = getActivity().getIntent().getBooleanExtra(
				"force_refresh", false);

		mResult = (RemindListResult) CacheManager.getAppCache().get(
				"remind_list");
		// The cached list is shown only if it exists, is non-empty and no forced refresh was asked
		// for. Otherwise finishRefresh is called on the layout.
		if (mResult != null && mResult.getDataList().size() > 0
				&& !forceRefresh) {
			mAdapter.setData(mResult);
			mAdapter.notifyDataSetChanged();
		} else {
			mRefreshView.finishRefresh();
		}

	}

	private void requestRemindList(final boolean refresh) {

		String token = UserSession.getAccessToken();

		if (StringUtils.isEmpty(token)) {
			return;
		}

		// A refresh passes null so ResultMerger starts from the first page. Loading more passes
		// the current list so the next page is derived from it and SIZE.
		final int page = ResultMerger.getPage(refresh ? null : mResult, SIZE);

		new RequestBuilder<RemindListResult>(RemindListResult.class,
				ApiConfig.getBaseUrl(), "remind/list").add(token)
				.add("page", page).add("size", SIZE)
				.add("qd", AppEnvironment.RequestParams.getParams().get("f"))
				.execute(new ResultCallback<RemindListResult>() {
					@Override
					public void onSuccess(RemindListResult result) {
						// Page and size are stored on the response so the next getPage call can
						// work out which page follows.
						result.setPage(page);
						result.setSize(SIZE);

						checkIfAllDataLoaded(result);

						// On refresh the new page replaces the list. When loading more, it is
						// merged onto the existing pages.
						mResult = ResultMerger.merge(
								refresh ? null : mResult, result);

						CacheManager.getAppCache().put(
								"remind_list", mResult);
						mAdapter.setData(mResult);
						mAdapter.notifyDataSetChanged();

						if (refresh) {
							mRefreshView.setRefreshing(true);
						} else {
							mRefreshView.setLoadMoreEnabled(true);
						}

					}

					@Override
					public void onFailure(RemindListResult result) {
						if (refresh) {
							mRefreshView.setRefreshing(false);
						} else {
							mRefreshView.setLoadMoreEnabled(false);
						}
					}
				});
	}

	private void showOptionDialog(final Data data) {
		SelectorDialog<Object> selectorDialog = new SelectorDialog<Object>(
				getActivity(), new OnValueSelectedListener<Object>() {
					@Override
					public void onValueSelected(Dialog dialog,
							PopupWindow popupWindow, int index, String key,
							String value, long id, Object checked) {
						// The indices follow the order of R.array.remind_option: 0 deletes, 1
						// stops reminding, and any other index does nothing.
						if (index == 0) {
							deleteRemind(data);
						} else if (index == 1) {
							noLongerRemind(data);
						}
					}
				});

		selectorDialog.hideTitle();
		selectorDialog.getList().setTextColor2(
				getResources().getColor(R.color.sub_title_text));
		selectorDialog.getList().setTexts(
				getResources().getStringArray(R.array.remind_option));
		selectorDialog.show();
	}

}
