/*
 * Stacks a header above one of four StarRankListView instances and swaps the list shown when the
 * tab index changes. bindRankType gives all four lists the same rank type with their own subtypes,
 * and shows the header only for RANK_FEATHER_TOP. onCallback and refresh reach only the list
 * currently shown.
 */
package com.quaberia.xiuchang.widget.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.Refreshable;
import com.quaberia.xiuchang.activity.SimpleCallback;
import com.quaberia.xiuchang.widget.IndexChangeListener;
import com.lorrovio.lib.CacheStore.Protocol.RankType;

public class StarRankView extends LinearLayout implements SimpleCallback,
		Refreshable, IndexChangeListener {
	private StarRankListView defaultList;
	private StarRankListView firstTabList;
	private StarRankListView monthList;
	private StarRankListView totalList;
	/**
	 * Always one of the four lists and the only one attached as a child, so every delegation
	 * reaches the visible tab.
	 */
	private StarRankListView currentList;
	public StarRankView(Context context) {
		super(context);
		initView();
	}

	public StarRankView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private View headerView;

	private void initView() {
		setOrientation(LinearLayout.VERTICAL);
		headerView = View.inflate(getContext(),
				R.layout.layout_feather_rank_header, null);
		LayoutParams headerParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The header is added hidden, and bindRankType decides whether it shows.
		addViewInLayout(headerView, -1, headerParams);
		headerView.setVisibility(View.GONE);
		defaultList = new StarRankListView(getContext());
		firstTabList = new StarRankListView(getContext());
		monthList = new StarRankListView(getContext());
		totalList = new StarRankListView(getContext());
		currentList = defaultList;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addViewInLayout(currentList, -1, params);
	}

	@Override
	public void onCallback() {
		currentList.onCallback();
	}

	@Override
	public void refresh() {
		currentList.refresh();
	}

	@Override
	public void onIndexChanged(int index) {
		removeView(currentList);
		// Indexes 1 to 3 pick their own lists; 0, negative numbers and anything above 3 fall back
		// to defaultList.
		switch (index) {
		case 1:
			currentList = firstTabList;
			break;
		case 2:
			currentList = monthList;
			break;
		case 3:
			currentList = totalList;
			break;
		default:
			currentList = defaultList;
			break;
		}
		LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addViewInLayout(currentList, -1, listParams);
		// Lets the newly shown list start a load when it has no cached rank.
		currentList.onCallback();
	}

	public void bindRankType(RankType rankType) {
		headerView.setVisibility((rankType == RankType.RANK_FEATHER_TOP) ? VISIBLE : GONE);
		// defaultList and firstTabList both get an empty subtype, so they read the same cached
		// rank pair.
		defaultList.setRankData(rankType, "");
		firstTabList.setRankData(rankType, "");
		monthList.setRankData(rankType, "month");
		totalList.setRankData(rankType, "total");
	}
}
