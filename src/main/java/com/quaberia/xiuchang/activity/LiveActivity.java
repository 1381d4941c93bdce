/*
 * Runs a live room screen. On create it loads room state from the intent, puts the star at the
 * head of a recently viewed list in the app cache, wires the video, title, sofa, center and bottom
 * areas, and subscribes to bus events that drive gift dialogs, mute timers, layout changes and
 * post-stream loading. While resumed it keeps the screen on and binds the socket. When stopped
 * with video playing, it polls through the handler until the app leaves the foreground and then
 * shows a live notification; onStart cancels that poll, and onResume and onDestroy cancel the
 * notification. finish disconnects the socket and opens MainActivity when the stack kept by
 * PermissionChecker holds at most one activity.
 */
package com.quaberia.xiuchang.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaberia.xiuchang.LiveNotifications;
import com.quaberia.xiuchang.LiveViewHelper;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.praise.LiveEvents;
import com.quaberia.xiuchang.widget.live.JigsawManager;
import com.quaberia.xiuchang.widget.live.SofaView;
import com.quaberia.xiuchang.widget.live.bottom.LiveBottomArea;
import com.quaberia.xiuchang.widget.live.center.LiveCenterArea;
import com.quaberia.xiuchang.widget.live.title.LiveTitleView;
import com.quaberia.xiuchang.widget.live.top.VideoArea;
import com.lorrovio.lib.BaseApplication;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.phone.PhoneStateManager;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.ChatTargetUtils;
import com.lorrovio.lib.helper.GiftManager;
import com.lorrovio.lib.helper.KeyboardUtil;
import com.lorrovio.lib.helper.LiveRoomHelper;
import com.lorrovio.lib.helper.PageTracker;
import com.lorrovio.lib.helper.PreferenceHolder;
import com.lorrovio.lib.helper.SocketBinder;
import com.lorrovio.lib.helper.SocketManager;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.UpdateChecker;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.model.ChatUserInfo;
import com.lorrovio.lib.model.RecentlyViewStarListResult;
import com.lorrovio.lib.ui.BaseActivity;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.widget.FixedAspectRatioView;
import com.lorrovio.lib.widget.RelativeLayoutWithRelativeScreenRatio;
import com.lorrovio.sdk.util.StringUtils;

import java.util.List;

/**
 * Takes four listener roles: clicks on the video layout, close requests from the title view, bus
 * events, and phone state changes.
 */
public class LiveActivity extends BaseActivity implements View.OnClickListener,
		LiveEvents.LiveCloseListener, EventListener, PhoneStateManager.PhoneStateListener {
	/**
	 * Message code posted with a delay from the SHUT_UP event; when it is delivered, muteUser is
	 * called for the current room with true.
	 */
	private static final int CHECK_RECOVER = 6;

	private static final int MSG_CHECK_FOREGROUND = 5;
	/**
	 * Delay in milliseconds between two foreground checks.
	 */
	private static final int MSG_CHECK_FOREGROUND_INTERVAL = 500;

	private VideoArea mVideoArea;
	private LiveBottomArea mLiveBottomArea;
	private LiveCenterArea mCenterArea;
	private LiveTitleView mLiveTitleView;
	private SofaView mSofaView;
	private JigsawManager mJigsawManager;
	private SocketManager mSocketManager;

	/**
	 * A Handler built without a Looper argument binds to the looper of the thread that constructs
	 * the activity.
	 */
	private Handler mMessageHandler = new Handler() {
		public final void handleMessage(Message message) {
			switch (message.what) {
			case LiveActivity.MSG_CHECK_FOREGROUND : {
				// Keep polling while the app is in the foreground; once it is not, show the live notification.
				ActivityManager activityManager = (ActivityManager) BaseApplication.getInstance()
						.getSystemService(Context.ACTIVITY_SERVICE);
				String packageName = BaseApplication.getInstance().getPackageName();
				boolean isForeground = false;
				// getRunningAppProcesses may return null, and the package's process may be absent;
				// both cases leave isForeground false, so the notification is shown.
				List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
				if (list != null) {
					for (ActivityManager.RunningAppProcessInfo processInfo : list) {
						if (StringUtils.isEqual(processInfo.processName, packageName)) {
							// Only IMPORTANCE_FOREGROUND counts; any other importance, such as
							// visible, ends the poll.
							isForeground = processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
							break;
						}
					}
				}

				if (isForeground) {
					// Re-posting itself keeps the loop alive until the app is backgrounded or
					// onStart removes the pending message.
					mMessageHandler.sendEmptyMessageDelayed(LiveActivity.MSG_CHECK_FOREGROUND,
							LiveActivity.MSG_CHECK_FOREGROUND_INTERVAL);
				} else {
					// The loop stops here; the notification stays until onResume or onDestroy
					// cancels it.
					LiveNotifications.showLiveNotification(LiveActivity.this, LiveActivity.class);
				}
				break;
			}
			case LiveActivity.CHECK_RECOVER : {
				LiveRoomHelper.muteUser(RoomState.getRoomId(), true);
				break;
			}
			default :;
			}
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public final void onReceive(Context context, Intent intent) {
			// Only this action is added to the filter registered in onCreate.
			if (intent.getAction().equals("action_close_live_from_notify")) {
				LiveActivity.this.finish();
			}
		}
	};

	private void checkUpdate() {
		long currentTimeMillis = System.currentTimeMillis();
		// 86400000 ms is 24 hours; the stored time defaults to 0, so the first run always checks.
		// For example, a last check at time T skips any call up to T+86400000.
		if (currentTimeMillis - PreferenceHolder.getPrefs().getLong("previous_check_update_time", 0L) > 86400000L) {
			UpdateChecker.checkForUpdate(this, false);
			// commit writes synchronously, so the new timestamp is stored before the method
			// returns.
			PreferenceHolder.getPrefs().edit().putLong("previous_check_update_time", currentTimeMillis).commit();
		}
	}

	/**
	 * Dismisses one thing per call, in priority order: the keyboard first, then the expression
	 * panel. Only when neither is showing does it restore the title, sofa, video switch and star
	 * level layout.
	 */
	private void hideShowingView() {
		if (KeyboardUtil.isVisible()) {
			KeyboardUtil.hideKeyboard(findViewById(R.id.input_box));
		} else if (mLiveBottomArea.isExpressionPanelVisible()) {
			mLiveBottomArea.hideExpressionPanelIfShown();
		} else {
			mLiveTitleView.adjustTitleHeight();
			mSofaView.updateHeight();
			switchVideo();
			switchStarLevel();
		}
	}

	/**
	 * RoomState is cleared before loading, so fields absent from the new intent do not carry over
	 * from the previous room.
	 */
	private void resetData(Intent intent) {
		RoomState.reset();
		RoomState.loadFromIntent(intent);

		RecentlyViewStarListResult originalList;
		// With no cached list, a fresh empty result is used and then stored by the put below.
		if (CacheManager.getAppCache().contains("RecentlyViewStarList")) {
			originalList = (RecentlyViewStarListResult) CacheManager.getAppCache()
					.get("RecentlyViewStarList");
		} else {
			originalList = new RecentlyViewStarListResult();
		}

		List<RecentlyViewStarListResult.User> userList = originalList.getUsers();
		// Removes this star's earlier entry so it appears only once; the break ends the for-each
		// right after the removal, before the iterator is advanced again.
		for (RecentlyViewStarListResult.User user : userList) {
			if (user.getStarId() == RoomState.getStarId()) {
				userList.remove(user);
				break;
			}
		}

		// Keeps the list at 10 entries. With 10 entries and the star not among them, the last is
		// dropped and the new one goes in at 0, giving 10; if the star was at index 4, its removal
		// leaves 9, so nothing is trimmed.
		if (userList.size() == 10) {
			userList.remove(9);
		}

		RecentlyViewStarListResult.User vo = new RecentlyViewStarListResult.User();
		vo.setStarId(RoomState.getStarId());
		vo.setRoomId(RoomState.getRoomId());
		vo.setNickName(RoomState.getStarNickName());
		vo.setIsLive(RoomState.isLive());
		vo.setLevel(RoomState.getStarLevel());
		vo.setVisitorCount(RoomState.getRank());
		vo.setPicUrl(RoomState.getStarAvatar());
		vo.setCoverUrl(RoomState.getRoomPicUrl());
		vo.setFollowers(RoomState.getStarFollowers());
		// Index 0 makes the current star the most recent entry.
		userList.add(0, vo);
		originalList.setUsers(userList);
		CacheManager.getAppCache().put("RecentlyViewStarList", originalList);
	}

	private void switchStarLevel() {
		// Star level is hidden while the sofa view is at the bottom.
		findViewById(R.id.layout_star_level).setVisibility(
				mSofaView.isAtBottom() ? View.GONE : View.VISIBLE);
	}

	private void switchVideo() {
		// INVISIBLE rather than GONE keeps the switch's space in the layout; it shows only for a
		// live room when the sofa is not at the bottom.
		findViewById(R.id.video_switch).setVisibility(
				RoomState.isLive() && !mSofaView.isAtBottom()
						? View.VISIBLE
						: View.INVISIBLE);
	}

	public void finish() {
		// The socket is disconnected on every finish path: close requests, the notify intent and
		// the broadcast.
		mSocketManager.disconnect();
		super.finish();
		// The stack size is read after super.finish; at most one entry leads to MainActivity being
		// opened.
		if (PermissionChecker.getInstance().getActivityStack().size() <= 1) {
			startActivity(new Intent(this, MainActivity.class));
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mLiveTitleView.handleActivityResult(requestCode, resultCode, data);
	}

	public void onBackPressed() {
		// Back first closes the expression panel, then collapses the sofa from the bottom, and
		// only otherwise stops playback and leaves.
		if (mLiveBottomArea.isExpressionPanelVisible()) {
			mLiveBottomArea.hideExpressionPanelIfShown();
		} else {
			if (mSofaView.isAtBottom()) {
				mSofaView.updateHeight();
				mLiveTitleView.adjustTitleHeight();
				switchVideo();
				switchStarLevel();
			} else {
				mVideoArea.stopPlayback();
				super.onBackPressed();
			}
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.id_video_layout : {
				// hideShowingView runs before SyncHelper.reloadAll.
				hideShowingView();
				SyncHelper.reloadAll();
				break;
			}
		}
	}

	public void onCloseLiveTitleRequestEvent() {
		mLiveTitleView.adjustTitleHeight();
		mSofaView.updateHeight();
		switchVideo();
		switchStarLevel();
		new Handler().postDelayed(new Runnable() {
			public final void run() {
				
			}
		}, 350L);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mObserverGroup = EventHelper.create();
		// With auto removal off, the bus observers stay registered until removeObserverGroup in
		// onDestroy.
		this.mAutoRemoveGroup = false;
		// RoomState is filled before the layout is inflated and the areas are looked up.
		resetData(getIntent());
		setContentView(R.layout.layout_live);
		findViewById(R.id.id_video_layout).setOnClickListener(this);
		mVideoArea = (VideoArea) findViewById(R.id.video_area);
		mVideoArea.attachActivity(this);
		mCenterArea = (LiveCenterArea) findViewById(R.id.live_center_area);
		mLiveBottomArea = (LiveBottomArea) findViewById(R.id.live_bottom_area);
		mLiveTitleView = (LiveTitleView) findViewById(R.id.id_live_title);
		mLiveTitleView.setLiveCloseListener(this);
		mSofaView = (SofaView) findViewById(R.id.id_live_sofa);
		mJigsawManager = new JigsawManager(this);
		mSocketManager = new SocketManager(this);
		// The room's gift messages are looked up in the gift list, so it is loaded (with its icons) first.
		UserSession2.requestGiftListWithImages();
		checkUpdate();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_close_live_from_notify");
		// Unregistered in onDestroy; both calls must stay paired.
		registerReceiver(mReceiver, intentFilter);
		// Every registration goes into mObserverGroup, so a single removeObserverGroup drops them
		// all.
		EventBus.getInstance().register(
				EventType.NOTIFY_LIVE_ACTIVITY_FINISH, this, mObserverGroup);
		EventBus.getInstance()
				.register(EventType.SELECT_SEND_GIFT, this, mObserverGroup);
		EventBus.getInstance().register(EventType.SEND_GIFT_COMPLETED, this,
				mObserverGroup);
		EventBus.getInstance().register(EventType.SHUT_UP, this, mObserverGroup);
		EventBus.getInstance().register(EventType.LIVE_CENTER_CLICK, this,
				mObserverGroup);
		EventBus.getInstance().register(EventType.DOWNLOAD_COMPLETED, this,
				mObserverGroup);
		EventBus.getInstance().register(EventType.VIDEO_ASPECT_RATIO, this,
				mObserverGroup);
		EventBus.getInstance().register(
				EventType.VIDEO_STREAM_REQUEST_FINISH, this, mObserverGroup);
	}

	/**
	 * The type of data depends on the event: an ImageView for SEND_GIFT_COMPLETED, a ChatUserInfo
	 * for SELECT_SEND_GIFT, a Long for SHUT_UP, an Object array for DOWNLOAD_COMPLETED and a Float
	 * for VIDEO_ASPECT_RATIO.
	 */
	public void onDataChanged(EventType type, Object data) {
		if (EventType.NOTIFY_LIVE_ACTIVITY_FINISH.equals(type)) {
			onLiveCloseRequested();
		} else if (EventType.SEND_GIFT_COMPLETED.equals(type)) {
			GiftManager.playGiftFlyAnimation((ImageView) data, this);
		} else if (EventType.SELECT_SEND_GIFT.equals(type)) {
			ChatUserInfo selected = (ChatUserInfo) data;
			if (AccountUtils.isLoggedIn()) {
				com.lorrovio.lib.model.Message.To to = ChatTargetUtils.getChatTarget(selected,
						RoomState.getGiftList());
				// The dialog opens only when a chat target is found and PermissionChecker still
				// holds this activity.
				if (to != null
						&& PermissionChecker.getInstance().containsActivity(
								this)) {
					LiveViewHelper.showGiftDialog(this, to);
				}
			} else {
				AppHelper.showLoginDialog(this);
			}
		} else if (EventType.SHUT_UP.equals(type)) {
			// Clearing any pending timer first means only the latest SHUT_UP counts; data is in
			// seconds, so 30 becomes a delay of 30000 ms.
			mMessageHandler.removeMessages(CHECK_RECOVER);
			mMessageHandler.sendEmptyMessageDelayed(CHECK_RECOVER,
					((Long) data).longValue() * 1000L);
		} else if (EventType.LIVE_CENTER_CLICK.equals(type)) {
			if (KeyboardUtil.isVisible()) {
				KeyboardUtil.hideKeyboard(findViewById(R.id.input_box));
			} else {
				if (mLiveBottomArea.isExpressionPanelVisible()) {
					mLiveBottomArea.hideExpressionPanelIfShown();
				} else {
					// Unlike hideShowingView, the layout is restored only when the sofa is at the
					// bottom.
					if (mSofaView.isAtBottom()) {
						mSofaView.updateHeight();
						mLiveTitleView.adjustTitleHeight();
						switchVideo();
						switchStarLevel();
					}
				}
			}
		} else if (EventType.DOWNLOAD_COMPLETED.equals(type)) {
			// Index 1 holds the file location and index 2 the model; only gift models trigger the
			// gift animation notification.
			Object[] results = (Object[]) data;
			String location = (String)results[1];
			if(results[2] instanceof com.lorrovio.lib.model.Message.SendGiftModel){
				EventBus.getInstance().post(EventType.MESSAGE_PARSE_GIFT_ANIMATION_NOTIFY,location);
			}
		} else if (EventType.VIDEO_ASPECT_RATIO.equals(type)) {
			float aspectRatio = ((Float) data).floatValue();
			RelativeLayoutWithRelativeScreenRatio layout = (RelativeLayoutWithRelativeScreenRatio) findViewById(R.id.id_video_layout);
			// The same ratio goes to both the video layout and the spacer view, so their heights
			// match.
			layout.setRatio(aspectRatio);
			layout.getParent().requestLayout();
			FixedAspectRatioView spaceView = (FixedAspectRatioView) findViewById(R.id.video_space_view);
			spaceView.setAspectRatio(aspectRatio);
			spaceView.requestLayout();
			((ViewGroup) spaceView.getParent()).forceLayout();
			// The week star is shown only when the stream has video.
			this.mLiveTitleView.setWeekStarVisible(!mVideoArea.isAudioOnly());
			hideShowingView();
		} else if (EventType.VIDEO_STREAM_REQUEST_FINISH.equals(type)
				&& !this.isFinishing()) {
			LiveRoomHelper.loadStarInfo();
			RoomState.setStarMode(false);
			// Loads star info, clears star mode, then calls kickUser and muteUser with false for
			// this room before loading the sofa and mission lists.
			LiveRoomHelper.kickUser(RoomState.getRoomId());
			LiveRoomHelper.muteUser(RoomState.getRoomId(), false);
			mSofaView.loadSofaList();
			UserSession2.requestMissionList(this);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		EventBus.getInstance().post(EventType.ON_LIVE_ACTIVITY_DESTROY);
		mJigsawManager.release();
		// Both handler messages are removed so neither fires after destruction.
		mMessageHandler.removeMessages(CHECK_RECOVER);
		mMessageHandler.removeMessages(MSG_CHECK_FOREGROUND);
		unregisterReceiver(mReceiver);
		mVideoArea.detachActivity(this);
		removeObserverGroup();
		// RoomState is reset last, after the video area is detached and observers are removed.
		RoomState.reset();
		LiveNotifications.cancelLiveNotification(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (KeyEvent.KEYCODE_MENU == keyCode) {
			// The menu key opens the gift dialog with a null target; onKeyUp also consumes the
			// key.
			LiveViewHelper.showGiftDialog(this, null);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;
		if (KeyEvent.KEYCODE_MENU == keyCode) {
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	public void onLiveCloseRequested() {
		mVideoArea.stopPlayback();
		finish();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent.
		setIntent(intent);
		mLiveTitleView.handleIntent(intent);
		boolean fromNotify = intent.getBooleanExtra("close_from_notify", false);
		if (fromNotify) {
			finish();
		} else if (intent.getLongExtra("star_id", 0) != RoomState.getStarId()
				|| intent.getLongExtra("room_id", 0) != RoomState.getRoomId()) {
			resetData(intent);
			EventBus.getInstance().post(EventType.SWITCH_STAR_IN_LIVE);
		}
	}

	protected void onPause() {
		super.onPause();
		getWindow().getDecorView().setKeepScreenOn(false);
		EventBus.getInstance().post(EventType.LIVE_ACTIVITY_PAUSE);
		PageTracker.pause();
	}

	public void onPhoneStateChanged(int phoneState) {
		// State 0 reloads the video; any other state stops playback.
		if (phoneState == 0) {
			mVideoArea.reload();
		} else {
			mVideoArea.stopPlayback();
		}
	}

	protected void onResume() {
		super.onResume();
		// The screen is kept on only between onResume and onPause.
		getWindow().getDecorView().setKeepScreenOn(true);
		mVideoArea.restore();
		mCenterArea.showWelcomeMessage();
		mLiveBottomArea.hideExpressionPanelIfShown();
		mLiveBottomArea.refreshTarget();
		UserSession2.refreshUserInfo(this, false, false, true, false, false,
				false);
		// The socket is bound on each resume, and disconnected in finish.
		SocketBinder.bind(mSocketManager);
		PageTracker.resume(this);
		EventBus.getInstance().post(EventType.LIVE_ACTIVITY_RESUME);
		LiveNotifications.cancelLiveNotification(this);
	}

	protected void onStart() {
		super.onStart();
		// Returning to the screen ends any foreground poll started in onStop.
		mMessageHandler.removeMessages(MSG_CHECK_FOREGROUND);
	}

	protected void onStop() {
		super.onStop();
		// The poll starts only while video is playing, so a stopped stream never leads to the
		// notification.
		if (mVideoArea.isVideoPlaying()) {
			mMessageHandler.sendEmptyMessage(MSG_CHECK_FOREGROUND);
		}
	}
}
