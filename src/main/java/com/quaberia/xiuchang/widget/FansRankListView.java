/*
 * Pull-to-refresh list of spend rankings for one rank type and mark. Both constructors style the
 * inner ListView and bind a RankSpendAdapter through initList. setRankParams has to be called
 * before a refresh, since onRefreshStarted builds its RankApi request from the stored type and
 * mark. onCallback starts the delayed load only while the list is empty, and tapping a row opens a
 * user card for that entry.
 */
package com.quaberia.xiuchang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.SimpleCallback;
import com.quaberia.xiuchang.adapter.RankSpendAdapter;
import com.lorrovio.lib.api.RankApi;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.CacheStore.Protocol.RoomInfo;
import com.lorrovio.lib.model.RankSpendResult;
import com.lorrovio.lib.widget.UserCardDialog;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.sdk.request.BaseResult;

public class FansRankListView extends RefreshLoadLayout implements AdapterView.OnItemClickListener, SimpleCallback, RefreshListener
{
	private RankSpendAdapter adapter;
	private RoomInfo rankType;
	/**
	 * Passed as the second argument of RankApi.rankSpend; set only through setRankParams.
	 */
	private long remar;

	public FansRankListView(Context context)
	{
		super(context);

		initList();
	}

	public FansRankListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initList();
	}

	private void initList()
	{
		ListView lv = this.getListView();
		lv.setCacheColorHint(0);
		lv.setSelector(R.drawable.xml_pressed_bg);
		lv.setDivider(getResources().getDrawable(R.drawable.divider_color));
		lv.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));
		lv.setFadingEdgeLength(0);
		lv.setVerticalScrollBarEnabled(false);
		lv.setFooterDividersEnabled(false);

		// With this view as pull callback, onRefreshStarted below runs whenever a refresh begins.
		setPullCallback(this);

		adapter = new RankSpendAdapter(this.getContext(), lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	@Override
	public final void onCallback()
	{
		// 列表为空时才开始加载
		if (adapter.getCount() == 0)
			startLoadDelayed();
	}

	public final void setRankParams(RoomInfo type, long mark)
	{
		rankType = type;
		remar = mark;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions at or past the adapter count have no entry in the result list, so they open
		// nothing.
		if (position < adapter.getCount())
			new UserCardDialog(getContext()).showRankSpendUser(adapter.getResult().getDataList().get(position));
	}

	@Override
	public void onRefreshStarted(View view)
	{
		// Requests 10 entries for the stored type and mark; success replaces the adapter's whole
		// result rather than appending to it.
		RankApi.rankSpend(rankType, remar, 10).execute(new ResultCallback()
		{
			@Override
			public final void onSuccess(BaseResult baseResult)
			{
				RankSpendResult result = (RankSpendResult) baseResult;
				adapter.setResult(result);
				adapter.notifyDataSetChanged();
				setRefreshing(true);
			}

			@Override
			public final void onFailure(BaseResult result)
			{
				// Failure leaves the rows already shown in place and only resets the refreshing
				// state.
				setRefreshing(false);
			}
		});
	}

}
