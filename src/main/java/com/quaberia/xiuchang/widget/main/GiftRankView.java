/*
 * Holds two GiftRankListView instances and shows one at a time, filling the frame. onIndexChanged
 * swaps which list is attached, and onCallback and refresh are forwarded to the visible list only.
 */
package com.quaberia.xiuchang.widget.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaberia.xiuchang.activity.Refreshable;
import com.quaberia.xiuchang.activity.SimpleCallback;
import com.quaberia.xiuchang.widget.IndexChangeListener;

public class GiftRankView extends FrameLayout implements SimpleCallback, Refreshable, IndexChangeListener {
	private GiftRankListView defaultList;
	private GiftRankListView otherList;
	private GiftRankListView currentList;

	public GiftRankView(Context context) {
		super(context);

		initLists();
	}

	public GiftRankView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initLists();
	}

	/**
	 * Both lists are built up front, so switching tabs keeps each list's adapter and cache state.
	 * Only the current list is attached, through addViewInLayout, which does not request a new
	 * layout pass.
	 */
	private void initLists() {
		defaultList = new GiftRankListView(getContext());
		defaultList.setRankKey("");

		otherList = new GiftRankListView(getContext());
		otherList.setRankKey("");

		currentList = defaultList;

		FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addViewInLayout(currentList, -1, l);
	}

	@Override
	public final void onCallback() {
		currentList.onCallback();
	}

	@Override
	public final void onIndexChanged(int selectedIndex) {
		removeAllViews();
		// Index 1 selects otherList; any other index, 0 or negative included, selects defaultList.
		switch (selectedIndex) {
		case 1:
			currentList = otherList;
			break;
		default:
			currentList = defaultList;
			break;
		}
		FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addViewInLayout(currentList, -1, l);
		// Lets the list just shown finish its refresh when nothing is cached for its key.
		currentList.onCallback();
	}

	@Override
	public final void refresh() {
		currentList.refresh();
	}
}
