/*
 * Overlay on the video that shows one of five states: loading, audio-only, Wi-Fi off, request
 * failed or room closed. Every show method sets one of these layouts visible and the rest
 * invisible, and also sets the frame's background. hidePrompt clears all of them for video mode
 * only. The star's picture, shown on the loading and audio layouts, is loaded when the view is
 * inflated and again when the bus reports a star switch.
 */
package com.quaberia.xiuchang.widget.live.top;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.model.StarInfoResult;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.widget.gif.GifView;
import com.lorrovio.sdk.image.ImageCallbackHolder;
import com.lorrovio.sdk.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoStatePromptView extends FrameLayout implements EventListener{

	private LinearLayout loadingLayout;
	private LinearLayout wifiOffLayout;
	private LinearLayout requestFailLayout;
	private LinearLayout roomCloseLayout;
	
	private ImageView headImage;
	private ImageView audioHeadImage;
	private LinearLayout audioBackground;
	
	public VideoStatePromptView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void showWifiOff(){
		audioBackground.setVisibility(View.INVISIBLE);
		loadingLayout.setVisibility(View.INVISIBLE);
		wifiOffLayout.setVisibility(View.VISIBLE);
		requestFailLayout.setVisibility(View.INVISIBLE);
		roomCloseLayout.setVisibility(View.INVISIBLE);
		this.setBackgroundResource(R.drawable.no_live_bg);
	}
	
	/**
	 * Audio mode shows the audio background and starts its animated image but leaves the frame
	 * background as it was; video mode shows the loading layout with the rotating head picture and
	 * the loading background.
	 */
	public final void showAudioState(boolean isAudioOnly){
		if(isAudioOnly){
			audioBackground.setVisibility(View.VISIBLE);
			GifView audioPlaying = (GifView) findViewById(R.id.id_audio_gif_playing);
			audioPlaying.play();
			loadingLayout.setVisibility(View.INVISIBLE);
			wifiOffLayout.setVisibility(View.INVISIBLE);
			requestFailLayout.setVisibility(View.INVISIBLE);
			roomCloseLayout.setVisibility(View.INVISIBLE);
		} else {
			audioBackground.setVisibility(View.INVISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
			wifiOffLayout.setVisibility(View.INVISIBLE);
			requestFailLayout.setVisibility(View.INVISIBLE);
			roomCloseLayout.setVisibility(View.INVISIBLE);
			Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.unlimited_star_head_rotate);
			headImage.startAnimation(operatingAnim);
			this.setBackgroundResource(R.drawable.loading_video_bg);
		}
	}
	
	/**
	 * Both closed cases share one layout; notPlay picks the text: the not-playing string for a
	 * room that was never live here, the live-closed string when a broadcast ends.
	 */
	public final void showRoomClosed(boolean notPlay){
		audioBackground.setVisibility(View.INVISIBLE);
		loadingLayout.setVisibility(View.INVISIBLE);
		wifiOffLayout.setVisibility(View.INVISIBLE);
		requestFailLayout.setVisibility(View.INVISIBLE);
		roomCloseLayout.setVisibility(View.VISIBLE);
		this.setBackgroundResource(R.drawable.no_live_bg);
		TextView textView = (TextView)findViewById(R.id.id_load_prompt);
		textView.setText(notPlay?R.string.room_not_play:R.string.live_is_closed);
	}
	
	/**
	 * Reuses the room-closed layout to show the room's last message and its time, formatted as
	 * yyyy-MM-dd HH:mm:ss in the device's default time zone.
	 */
	public final void showRoomMessage(){
		loadingLayout.setVisibility(View.INVISIBLE);
		audioBackground.setVisibility(View.INVISIBLE);
		wifiOffLayout.setVisibility(View.INVISIBLE);
		requestFailLayout.setVisibility(View.INVISIBLE);
		roomCloseLayout.setVisibility(View.VISIBLE);
		this.setBackgroundResource(R.drawable.no_live_bg);
		StarInfoResult.Room room = RoomState.getStarInfo().getData().getRoom();
		TextView room_message =(TextView)findViewById(R.id.id_room_message);
		room_message.setText(room.getMessage());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		// The leave-message time is read as milliseconds since the epoch.
		Date date = new Date(room.getLeaveMessageTime());  
		String times =simpleDateFormat.format(date);
		TextView room_time = (TextView)findViewById(R.id.id_room_date_text);
		room_time.setText(times);
	}
	
	/**
	 * In audio mode nothing changes, so the audio background stays up while audio plays.
	 */
	public final void hidePrompt(boolean audio){
		if(!audio){
			loadingLayout.setVisibility(View.INVISIBLE);
			audioBackground.setVisibility(View.INVISIBLE);
			wifiOffLayout.setVisibility(View.INVISIBLE);
			requestFailLayout.setVisibility(View.INVISIBLE);
			roomCloseLayout.setVisibility(View.INVISIBLE);
			// Stops the rotation started by showAudioState for the loading layout.
			headImage.clearAnimation();
			this.setBackgroundResource(R.drawable.transparent);
		}
	}

	/**
	 * Finds the layouts before calling loadCover, which writes into the head images.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		loadingLayout =(LinearLayout)findViewById(R.id.layout_video_loading);
		wifiOffLayout = (LinearLayout)findViewById(R.id.layout_video_wifi_off);
		requestFailLayout = (LinearLayout)findViewById(R.id.layout_video_request_fail);
		roomCloseLayout = (LinearLayout)findViewById(R.id.layout_video_room_close);
		
		headImage = (ImageView) findViewById(R.id.img_star_head_loading);
		audioHeadImage = (ImageView) findViewById(R.id.id_star_audio_head);
		audioBackground = (LinearLayout) findViewById(R.id.audio_background);
		loadCover();
		EventBus.getInstance().register(EventType.SWITCH_STAR_IN_LIVE, this, EventHelper.getDefault());
	}
	
	/**
	 * Uses the room picture when one is set and the star's avatar otherwise, taking it from the
	 * cache right away or else loading it in the background.
	 */
	private void loadCover(){
		String liveCover = RoomState.getRoomPicUrl();
		String avatar = RoomState.getStarAvatar();
		if (!StringUtils.isEmpty(liveCover))
			avatar = liveCover;
		Bitmap bitmap = CacheManager.getSdkCache().getBitmap(avatar, null, ApiConfig.getImageWidth(), ApiConfig.getImageHeight());
		if (bitmap == null) {
			// Tagging with the URL lets the callback drop a picture that arrives after a star
			// switch has asked for another one.
			headImage.setTag(avatar);
			CacheManager.getSdkCache().loadBitmap(avatar, ApiConfig.getImageWidth(), ApiConfig.getImageHeight(), new ImageCallbackHolder.ImageLoadListener(){
				@Override
				public void onImageLoaded(String url, Bitmap bitmap) {
					if (headImage.getTag().equals(url)) {
						// Crops to a square whose side is the shorter edge, e.g. a 200x150 bitmap
						// gives 150x150, for both the loading and the audio head.
						headImage.setImageBitmap(ImageLoader.cropSquareScaled(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight())));
						audioHeadImage.setImageBitmap(ImageLoader.cropSquareScaled(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight())));
					}
				}});
		} else {
			headImage.setImageBitmap(ImageLoader.cropSquareScaled(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight())));
			audioHeadImage.setImageBitmap(ImageLoader.cropSquareScaled(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight())));
		}
	}

	@Override
	public void onDataChanged(EventType eventType, Object data) {
		if(EventType.SWITCH_STAR_IN_LIVE.equals(eventType)){
			loadCover();
		}
	}
}
