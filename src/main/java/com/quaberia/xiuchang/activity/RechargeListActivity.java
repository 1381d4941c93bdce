/*
 * Shows the signed-in user's recharge history in a pull-to-refresh list. initViews sets up the
 * RefreshLoadLayout with its loading, empty and failure texts, and gives it an adapter that reads
 * the shared mRechargeRecordList. A refresh gesture reaches onRefreshStarted, which requests the
 * first PAGE_SIZE records. The success callback rebuilds mRechargeRecordList as string arrays and
 * notifies the adapter. onMainServiceConnected only ends the refresh indicator.
 */
package com.quaberia.xiuchang.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.adapter.BaseListAdapter;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.api.UserApi;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.model.RechargeRecordListResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.lib.widget.abc_pull_to_refresh.hint.GoRechargeEmptyView;
import com.lorrovio.sdk.request.BaseResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <b>功能描述：</b>充值记录列表<br>
 */
public class RechargeListActivity extends BaseSlideClosableActivity implements
		RefreshListener {

	/** 服务端请求Item数据条数 */
	private static final int PAGE_SIZE = 50;
	private RefreshLoadLayout mRefreshView;
	private RechargeRecordAdapter mAdapter;

	/**
	 * Each entry is a four-element array of formatted time, via, coin count as text, and via
	 * again; the adapter shows elements 0, 2 and 3.
	 */
	private List<String[]> mRechargeRecordList = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_recharge_list);
		initViews();
	}

	@Override
	protected void onMainServiceConnected() {
		super.onMainServiceConnected();
		// No data is requested here; records are only fetched through onRefreshStarted.
		mRefreshView.finishRefresh();
	}

	private void initViews() {
		mRefreshView = (RefreshLoadLayout) findViewById(R.id.lv_recharge_record);
		mRefreshView.setLoadingText(getResources().getString(
				R.string.loading_recharge_list_info));

		mRefreshView.setNoDataText(getResources().getString(
				R.string.recharge_empty));

		mRefreshView.setFailText(getResources().getString(
				R.string.request_my_recharge_info_fail));

		mRefreshView.setPullCallback(RechargeListActivity.this);
		// The adapter holds no data of its own: getCount and getView read the activity's
		// mRechargeRecordList directly.
		mAdapter = new RechargeRecordAdapter(mRefreshView.getListView());
		mRefreshView.getListView().setAdapter(mAdapter);
		mRefreshView.getListView().setHeaderDividersEnabled(false);
		mRefreshView.getListView().setFooterDividersEnabled(false);
		mRefreshView.setNoDataView(new GoRechargeEmptyView(this));
	}

	@Override
	public void onRefreshStarted(View view) {
		// Always asks for offset 0 and size 50, so each refresh replaces the list with the first
		// page and no later page is ever requested.
		requestRechargeRecordList(0, PAGE_SIZE);
	}

	private final class RechargeRecordAdapter extends BaseListAdapter {

		public RechargeRecordAdapter(ListView mlistView) {
			super(mlistView);
		}

		@Override
		public int getCount() {
			return mRechargeRecordList != null ? mRechargeRecordList.size() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View holderView = getLayoutInflater().inflate(
					R.layout.layout_recharge_list_item, null);
			((TextView) holderView.findViewById(R.id.recharge_time))
					.setText(mRechargeRecordList.get(position)[0]);
			((TextView) holderView.findViewById(R.id.recharge_star_coin))
					.setText("+"
							+ getString(R.string.star_coin_count,
									mRechargeRecordList.get(position)[2]));
			((TextView) holderView.findViewById(R.id.recharge_type))
					.setText(mRechargeRecordList.get(position)[3]);
			// even rows get a white background
			if ((position & 1) != 1) {
				holderView.setBackgroundColor(Color.WHITE);
			}
			return holderView;
		}

	}

	private void requestRechargeRecordList(int start, int size) {
		// With no cached "AccessToken" nothing is sent and the refresh indicator is left as it
		// was.
		if (CacheManager.getAppCache().contains("AccessToken")) {
			String accessToke = (String) CacheManager.getAppCache().get(
					"AccessToken");
			UserApi.getRechargeRecords(accessToke, start, size).execute(
					new ResultCallback() {

						@Override
						public void onSuccess(BaseResult result) {
							RechargeRecordListResult rechargeRecordListResult = (RechargeRecordListResult) result;
							if (rechargeRecordListResult.isSuccess()) {
								List<RechargeRecordListResult.Data> rechargeInfoList = rechargeRecordListResult
										.getDataList();
								// The list is cleared only inside the success branch, so a failed
								// or unsuccessful result keeps the rows already shown.
								mRechargeRecordList.clear();
								for (RechargeRecordListResult.Data rechargeRecordItem : rechargeInfoList) {
									// The raw timestamp is parsed as epoch milliseconds and
									// written back into the item as "yyyy-MM-dd HH:mm" text, so
									// the getTimestamp calls below read the formatted string; a
									// null timestamp becomes an empty time cell.
									if (rechargeRecordItem.getTimestamp() != null) {
										SimpleDateFormat formatter = new SimpleDateFormat(
												"yyyy-MM-dd HH:mm");
										Date date = new Date(Long
												.parseLong(rechargeRecordItem
														.getTimestamp()));
										rechargeRecordItem
												.setTimestamp(formatter
														.format(date));
									}
									rechargeRecordItem.setVia(rechargeRecordItem.getVia());
									// 日期
									String rechargeTime = rechargeRecordItem
											.getTimestamp() == null ? ""
											: rechargeRecordItem.getTimestamp();
									// 充值币类型
									String coinType = rechargeRecordItem
											.getVia() == null ? ""
											: rechargeRecordItem.getVia();
									// 充值币数量
									String coin = String
											.valueOf(rechargeRecordItem
													.getCoin());
									// 当前充值类型
									String popupGiftItemValue = rechargeRecordItem
											.getVia() == null ? ""
											: rechargeRecordItem.getVia();
									String[] rechargeTimeAndCount = {
											rechargeTime, coinType, coin,
											popupGiftItemValue };

									mRechargeRecordList
											.add(rechargeTimeAndCount);
								}
								mAdapter.notifyDataSetChanged();
							}
							mRefreshView.setRefreshing(true);
						}

						@Override
						public void onFailure(BaseResult result) {
							mRefreshView.setRefreshing(false);
						}
					});
		}
	}
}
