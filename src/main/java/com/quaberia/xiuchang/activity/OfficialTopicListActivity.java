/*
 * Shows official topics filtered by type. It keeps one OfficialTopicListView per type and puts
 * only the current one in the container. An action-bar PopupMenuView is bound to the topic-type
 * string array and to EventType.TOPIC_MENU; this activity registers for that event in onCreate and
 * unregisters in onDestroy. Each event swaps the container's child for the view matching the
 * chosen index and calls onCallback on that view first. The menu also opens the add-topic screen
 * for logged-in users.
 */
package com.quaberia.xiuchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.widget.OfficialTopicListView;
import com.quaberia.xiuchang.widget.PopupMenuView;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;

import java.util.Arrays;

public class OfficialTopicListActivity 
extends BaseSlideClosableActivity
implements EventListener
{

	/**
	 * Holds only the current list view; every switch removes all children before adding the new
	 * one.
	 */
	private ViewGroup mContainer;
	private OfficialTopicListView mCurrentView;
	/**
	 * All six views are built up front and kept, so switching type reuses an existing view instead
	 * of creating a new one.
	 */
	private OfficialTopicListView mAllTopicView;
	private OfficialTopicListView mFeedbackTopicView;
	private OfficialTopicListView mTuCaoTopicView;
	private OfficialTopicListView mActionTopicView;
	private OfficialTopicListView mProductTopicView;
	private OfficialTopicListView mStarTopicView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.officail_topic_list);
		
		// 初始化所有话题列表
		mAllTopicView = new OfficialTopicListView(this);
		mAllTopicView.setRequestKey("");
		mCurrentView = mAllTopicView;
		// onCallback is called on whichever view becomes current, here and in onDataChanged; at
		// start, only the all-topics view receives it.
		mCurrentView.onCallback();
		
		// 初始化各分类话题列表
		mFeedbackTopicView = new OfficialTopicListView(this);
		// The category keys reuse the label strings that OfficialAddTopicActivity sends with a new
		// topic.
		mFeedbackTopicView.setRequestKey(getString(R.string.feedback1));
		mTuCaoTopicView = new OfficialTopicListView(this);
		mTuCaoTopicView.setRequestKey(getString(R.string.tucao));
		mActionTopicView = new OfficialTopicListView(this);
		mActionTopicView.setRequestKey(getString(R.string.action));
		mProductTopicView = new OfficialTopicListView(this);
		mProductTopicView.setRequestKey(getString(R.string.product));
		mStarTopicView = new OfficialTopicListView(this);
		mStarTopicView.setRequestKey(getString(R.string.star));

		mContainer = (ViewGroup) findViewById(R.id.container);
		//默认显示所有话题
		mContainer.addView(mAllTopicView);

		// 注册Menu item的点击监听
		EventBus.getInstance().register(EventType.TOPIC_MENU, this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.official_topics_activity_actions, menu);
		PopupMenuView popupMenuView = (PopupMenuView) MenuItemCompat.getActionView(menu.findItem(R.id.action_topic_type));
		popupMenuView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Adds 4dp above and 3dp below, on top of the view's existing padding.
		popupMenuView.setPadding(popupMenuView.getPaddingLeft(),
				popupMenuView.getPaddingTop() + DisplayUtils.dpToPx(4),
				popupMenuView.getPaddingRight(),
				popupMenuView.getPaddingBottom() + DisplayUtils.dpToPx(3));
		// Binding to TOPIC_MENU ties the popup to the event this activity registered for in
		// onCreate.
		popupMenuView.bind(Arrays.asList(getResources().getStringArray(R.array.official_topic_type)), EventType.TOPIC_MENU);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDataChanged(EventType updateTopic, Object data) {
		if (EventType.TOPIC_MENU.equals(updateTopic)) {
			mContainer.removeAllViews();
			// data must be an Integer index into the type list. Values 1 to 5 pick a category, and
			// any other value, such as 0, falls back to all topics. A non-Integer throws
			// ClassCastException, and a null throws on unboxing.
			switch((Integer)data){
			case 1:
				mCurrentView = mFeedbackTopicView;
				break;
			case 2:
				mCurrentView = mTuCaoTopicView;
				break;
			case 3:
				mCurrentView = mActionTopicView;
				break;
			case 4:
				mCurrentView = mProductTopicView;
				break;
			case 5:
				mCurrentView = mStarTopicView;
				break;
			default:
				mCurrentView = mAllTopicView;
				break;
			}
			// Called before the view is re-attached, and again each time the user switches back to
			// it.
			mCurrentView.onCallback();
			mContainer.addView(mCurrentView);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so the bus no longer holds this activity after
		// it is destroyed.
		EventBus.getInstance().unregister(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_add_official_topic:
			// Logged-out users only get a toast; no login screen is opened here.
			if (AccountUtils.isLoggedIn()) {
				startActivity(new Intent(this, OfficialAddTopicActivity.class));
			} else {
				ToastUtils.showToastRes(R.string.please_login, Toast.LENGTH_SHORT);
			}
			return true;
		case R.id.action_my_topic_remind :
			if (!AccountUtils.isLoggedIn()) {
				ToastUtils.showToastRes(R.string.please_login, Toast.LENGTH_SHORT);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
