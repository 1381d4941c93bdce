/*
 * A pull-to-refresh list showing an active ranking. The constructor styles the inner ListView,
 * binds an ActiveRankAdapter and registers this view as its own pull callback. A refresh requests
 * up to 10 entries from the activevalue/active_rank endpoint and swaps the result into the
 * adapter. onCallback is the outside trigger for the first load and only starts one while the list
 * is empty. Tapping a row opens a user card for that entry.
 */
package com.quaberia.xiuchang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.SimpleCallback;
import com.quaberia.xiuchang.adapter.ActiveRankAdapter;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.model.ActiveRankResult;
import com.lorrovio.lib.widget.UserCardDialog;
import com.lorrovio.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.lorrovio.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;

public class ActiveRankListView extends RefreshLoadLayout implements AdapterView.OnItemClickListener, SimpleCallback, RefreshListener
{
	private ActiveRankAdapter adapter;
	/**
	 * Passed to the rank request as its first added argument, before the size parameter.
	 */
	private long activeId;

	public ActiveRankListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		ListView lv = getListView();
		lv.setCacheColorHint(0);
		lv.setSelector(R.drawable.xml_pressed_bg);
		lv.setDivider(getResources().getDrawable(R.drawable.divider_color));
		lv.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));
		lv.setFadingEdgeLength(0);
		lv.setVerticalScrollBarEnabled(false);
		lv.setFooterDividersEnabled(false);

		// Registering this view means onRefreshStarted below runs whenever a refresh begins,
		// including the delayed one started by onCallback.
		setPullCallback(this);

		adapter = new ActiveRankAdapter(getContext(), lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

		updateHint();
		showLoadMore();
	}

	@Override
	public final void onCallback()
	{
		// 列表为空时才开始加载
		if (adapter.getCount() == 0)
			startLoadDelayed();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions at or past the adapter count have no entry in the result data list, so
		// get(position) would throw for them.
		if (position < adapter.getCount())
		{
			new UserCardDialog(getContext()).showActiveRankUser(adapter.getActiveRankResult().getData().get(position));
		}
	}

	@Override
	public void onRefreshStarted(View view)
	{
		long activeId = this.activeId;

		// Asks for 10 ranked entries; on success the adapter's whole result is replaced, not
		// appended, and the list is redrawn.
		new RequestBuilder<ActiveRankResult>(ActiveRankResult.class, ApiConfig.getBaseUrl(), "activevalue/active_rank").add(activeId).add("size", 10).execute(new ResultCallback()
		{
			@Override
			public final void onSuccess(BaseResult baseResult)
			{
				ActiveRankResult result = (ActiveRankResult) baseResult;
				adapter.setActiveRankResult(result);
				adapter.notifyDataSetChanged();
				setRefreshing(true);
			}

			@Override
			public final void onFailure(BaseResult result)
			{
				// On failure the adapter keeps its previous result, so rows already shown stay on
				// screen; only the refreshing state changes.
				setRefreshing(false);
			}
		});

	}

}
