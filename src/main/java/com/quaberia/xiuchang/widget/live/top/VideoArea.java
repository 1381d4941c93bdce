/*
 * Shows a room's live stream inside this frame and keeps its status overlay (a
 * VideoStatePromptView) in step with the player. Play starts through startPlayer, which sets up
 * the Vitamio library if needed, waits one second, asks the server for the stream URL and hands it
 * to the VideoView; the first buffering update above 1% then starts playback and hides the
 * overlay. Restarts are queued as message 3 on mHandler, so removing that message before sending
 * it cancels any restart still waiting. attachActivity must run before playback can start, since
 * every start checks the attached activity against the top one; bus events for room open, room
 * close, recording and star switching change the state as they arrive.
 */
package com.quaberia.xiuchang.widget.live.top;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.config.Mode;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.PreferenceHolder;
import com.lorrovio.lib.helper.StarStateSync;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.model.VideoStreamUrlResult;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;
import com.lorrovio.sdk.util.StringUtils;

import io.vov.vitamio.InitializeAsyncTask;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

public class VideoArea extends FrameLayout implements EventListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener,
		VideoView.OnVideoAspectRatioChangedListener {
	
	public VideoArea(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	private Activity activity;

	VideoView videoView;
	VideoStatePromptView statePromptView;
	boolean ratioUpdatePending = false;
	long streamRequestTime;
	
	private boolean audioOnly;
	private ImageView switchButton;
	private boolean pendingReconnect=false;
	/**
	 * Message 3 is the only code handled; it runs startPlayer on the thread that owns this
	 * handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				startPlayer();
				break;

			default:
				break;
			}
		};
	};
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (pendingReconnect) {
					if (AppEnvironment.NetworkState.isNetworkConnected()){
						reload();
					}else{
						statePromptView.showWifiOff();
					}
				}
				// Only broadcasts after the first one trigger a reload.
				pendingReconnect = true;
			}
	}};

	/**
	 * Does nothing unless the attached activity is on top and the room is live; with Vitamio not
	 * yet set up, the URL request waits for setup to succeed, and a setup error ends the attempt
	 * with no retry.
	 */
	private void startPlayer() {
		try {
			if (isCurrentActivity() && RoomState.isLive()) {
				if (!Vitamio.isInitialized(getContext())) {
					new InitializeAsyncTask(getContext(), new InitializeAsyncTask.Callback() {
						@Override
						public final void onError() {
						}
						@Override
						public final void onStart() {
						}
						@Override
						public final void onSuccess() {
							requestStreamUrl();
						}
					}).execute();
				} else {
					requestStreamUrl();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	private boolean isCurrentActivity() {
		return PermissionChecker.getInstance().getTopActivity() == activity;
	}
	/**
	 * Wires the buffering and error callbacks, takes the room id now rather than when the delayed
	 * request runs, then requests the stream URL one second later.
	 */
	private void requestStreamUrl() {
		if (videoView == null) {
			return;
		}
		try {
			videoView.setOnBufferingUpdateListener(this);
			videoView.setOnErrorListener(this);
			final long roomId = RoomState.getRoomId();

			new Handler().postDelayed(new Runnable(){
				@Override
				public void run(){
					new RequestBuilder<VideoStreamUrlResult>(
							VideoStreamUrlResult.class,
							ApiConfig.getBaseUrl(), "roommanage/streamUrl")
							.add("roomId", roomId)
							.execute(new ResultCallback() {
								@Override
								public final void onSuccess(BaseResult data) {
									VideoStreamUrlResult streamResult = (VideoStreamUrlResult) data;
									videoView
											.setVideoPath(streamResult
													.getStreamUrl());
									// Marks when the stream was handed over; onBufferingUpdate
									// measures startup time from this and treats 0 as "no start
									// pending".
									streamRequestTime = System
											.currentTimeMillis();
									// Clearing this makes onVideoAspectRatioChanged post nothing
									// for ratio changes the player reports from here on.
									ratioUpdatePending = false;
									EventBus.getInstance().post(
											EventType.VIDEO_STREAM_REQUEST_FINISH);
								}
	
								@Override
								public final void onFailure(BaseResult data) {
									if(!AppEnvironment.NetworkState.isNetworkConnected())
										statePromptView.showWifiOff();
									ToastUtils.showToastRes(
											R.string.load_video_failed,
											Toast.LENGTH_SHORT);
									EventBus.getInstance().post(EventType.VIDEO_STREAM_REQUEST_FINISH);
								}
							});
				}
			}, 1000L);

		} catch (Throwable e) {
			e.printStackTrace();
			// Any throw while setting up the request schedules a fresh startPlayer attempt 150 ms
			// later.
			mHandler.removeMessages(3);
			mHandler.sendEmptyMessageDelayed(3, 150);
		}
	}

	/**
	 * Starts a new stream only for a live room that is not already playing; in every other case it
	 * just posts the finish event that a stream request would post.
	 */
	public final void restore() {
		if (RoomState.isLive() && !isVideoPlaying()) {
			statePromptView.showAudioState(audioOnly);
			mHandler.removeMessages(3);
			startPlayer();
		}
		else{
			EventBus.getInstance().post(EventType.VIDEO_STREAM_REQUEST_FINISH);
		}
		
		// The tip shows at most once: the flag is stored the first time the device is connected
		// with a connection type other than 2.
		if(!PreferenceHolder.getPrefs().getBoolean("wifi_tip_done", false)&&AppEnvironment.NetworkState.isNetworkConnected()){
			if(AppEnvironment.NetworkState.getConnectionType() != 2){
				PreferenceHolder.getPrefs().edit().putBoolean("wifi_tip_done", true).apply();
				ToastUtils.showToastRes(R.string.wifi_prompt, Toast.LENGTH_LONG);
			}
		}
	}
	
	/**
	 * Registering for connectivity broadcasts here means detachActivity must be given the same
	 * activity to unregister them.
	 */
	public final void attachActivity(Activity activity){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		activity.registerReceiver(connectivityReceiver, filter);
		this.activity = activity;
	}
	public final void detachActivity(Activity activity) {
		activity.unregisterReceiver(connectivityReceiver);
		stopPlayback();
		mHandler.removeMessages(3);
	}
	public final boolean isAudioOnly() {
		return audioOnly;
	}
	public final boolean isVideoPlaying() {
		return videoView != null && videoView.isPlaying();
	}
	/**
	 * Stopping, then queuing message 3 after removing any pending one, means several reloads
	 * within 150 ms produce one startPlayer call.
	 */
	public final void reload() {
		if (RoomState.isLive()) {
			stopPlayback();
			mHandler.removeMessages(3);
			mHandler.sendEmptyMessageDelayed(3, 150);
			statePromptView.showAudioState(audioOnly);
		}
	}
	public final void stopPlayback() {
		if (videoView != null){
			videoView.stop();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (RoomState.isLive()) {
			if(!isVideoPlaying())
				statePromptView.showAudioState(audioOnly);
		} else {
			statePromptView.showRoomClosed(true);
		}
	}

	/**
	 * Ignores updates until the buffer passes 1% after a stream URL has been set; the first such
	 * update starts playback once and resets streamRequestTime, so later updates return early.
	 * Example: request at time T, update of 5% at T+800 records 800 ms and sets the time to 0.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (videoView == null) {
			return;
		}

		if (streamRequestTime == 0 || percent <= 1) {
			return;
		}

		if(isCurrentActivity()){
			videoView.start();
			statePromptView.hidePrompt(audioOnly);
			// Re-enables the audio/video switch, which onFinishInflate and each click leave
			// disabled until a stream has buffered.
			switchButton.setClickable(true);
			mHandler.removeMessages(3);
			com.umeng.a.c.a(getContext(), "key_video_buff_time_consuming",
					System.currentTimeMillis() - streamRequestTime);
			streamRequestTime = 0;
		} else {
			// If another activity is now on top, the stream is stopped instead of shown and the
			// queued restart is dropped.
			videoView.stop();
			mHandler.removeMessages(3);
		}
	}

	@Override
	public void onDataChanged(EventType eventType, Object data) {
		// Recording mutes the player; the end of recording restores full volume on both channels.
		if (EventType.START_RECORD.equals(eventType)) {
			videoView.setVolume(0, 0);
		} else if (EventType.END_RECORD.equals(eventType)) {
			videoView.setVolume(1, 1);
		} else if (EventType.MESSAGE_PARSE_OPEN_ROOM_LIVE.equals(eventType)) {
			RoomState.setLive(true);
			if (!isVideoPlaying()) {
				mHandler.removeMessages(3);
				mHandler.sendEmptyMessageDelayed(3, 150);
				statePromptView.showAudioState(audioOnly);
			}
			StarStateSync.updateLiveStatus(RoomState.getStarId(), true);
		} else if (EventType.MESSAGE_PARSE_CLOSE_ROOM_LIVE.equals(eventType)) {
			RoomState.setLive(false);
			stopPlayback();
			findViewById(R.id.video_switch).setVisibility(View.INVISIBLE);
			ToastUtils.showToastText(getContext().getString(R.string.live_is_closed),Toast.LENGTH_SHORT);
			statePromptView.showRoomClosed(false);
			StarStateSync.updateLiveStatus(RoomState.getStarId(), false);
		} else if (EventType.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(eventType)) {
			// A room marked live whose live id is empty is treated as closed; any non-live room
			// then shows the room message, which replaces the closed prompt.
			if (RoomState.isLive()
					&& StringUtils.isEmpty(RoomState
							.getStarInfo().getData().getRoom().getLiveId())) {
				RoomState.setLive(false);
				stopPlayback();
				statePromptView.showRoomClosed(false);
				StarStateSync.updateLiveStatus(RoomState.getStarId(), false);
			}
			if (!RoomState.isLive()) {
				statePromptView.showRoomMessage();
			}
		} else if (EventType.SWITCH_STAR_IN_LIVE.equals(eventType)) {
			stopPlayback();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		com.umeng.a.c.b(getContext(), "key_play_video_error");
		return false;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		videoView = (VideoView) findViewById(R.id.id_video_view);
		videoView.setOnVideoAspectRatioChangedListener(this);

		statePromptView = (VideoStatePromptView) findViewById(R.id.id_video_cover);

		switchButton = (ImageView) findViewById(R.id.video_switch);
		switchButton.setImageResource(R.drawable.xml_video_state);
		// The switch starts out disabled; onBufferingUpdate enables it once the stream has
		// buffered.
		switchButton.setClickable(false);
		switchButton.setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Each click disables the button, flips the mode, posts the new ratio at once and
				// reloads the stream in the new mode.
				v.setClickable(false);
				audioOnly = !audioOnly;
				VideoArea.this.switchButton
						.setImageResource(audioOnly ? R.drawable.xml_audio_state
								: R.drawable.xml_video_state);
				ratioUpdatePending = true;
				// The 2.0 passed here is not used; with ratioUpdatePending set, the method posts
				// the value chosen by mode instead.
				VideoArea.this.onVideoAspectRatioChanged(2.0F);

				reload();

				com.umeng.a.c.b(getContext(), "key_switch_audio_video",
						audioOnly ? Mode.StreamType.AUDIO
								.getValue() : Mode.StreamType.VIDEO
								.getValue());
			}
		});

		EventBus.getInstance().register(EventType.START_RECORD, this,
				EventHelper.getDefault());
		EventBus.getInstance().register(EventType.END_RECORD, this,
				EventHelper.getDefault());
		EventBus.getInstance().register(EventType.MESSAGE_PARSE_OPEN_ROOM_LIVE,
				this, EventHelper.getDefault());
		EventBus.getInstance().register(
				EventType.MESSAGE_PARSE_CLOSE_ROOM_LIVE, this,
				EventHelper.getDefault());
		EventBus.getInstance().register(
				EventType.REQUEST_LIVE_STAR_INFO_SUCCESS, this,
				EventHelper.getDefault());
		EventBus.getInstance().register(EventType.SWITCH_STAR_IN_LIVE,
				this, EventHelper.getDefault());
	}

	@Override
	public void onVideoAspectRatioChanged(float ratio) {
		if (ratioUpdatePending) {
			ratio = audioOnly ? 2.0f : (4f / 3f);

			EventBus.getInstance().post(EventType.VIDEO_ASPECT_RATIO, ratio);
		}
	}
}
