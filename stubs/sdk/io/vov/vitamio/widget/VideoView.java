/*
 * Stand-in for Vitamio's video view (io.vov.vitamio.widget.VideoView). A real View, so it sits in
 * layouts, but it renders nothing (it paints black): after setVideoPath it reports buffering
 * progress, then becomes prepared and plays once started, all through the listeners set on it and
 * on the main thread. stop() ends it.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

/**
 * Shows a stream. Playback starts when both the stream is prepared and start() was called.
 */
public class VideoView extends View {

    /** Told the aspect ratio (width / height) of the picture once it is known. */
    public interface OnVideoAspectRatioChangedListener {
        void onVideoAspectRatioChanged(float ratio);
    }

    /** Buffering percentages reported after setVideoPath, one per step. */
    private static final int[] BUFFERING_STEPS = {10, 50, 100};

    /** Time between two buffering reports. */
    private static final long STEP_DELAY_MS = 200;

    private final MediaPlayer mPlayer = new MediaPlayer();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

    private MediaPlayer.OnErrorListener mOnErrorListener;

    private OnVideoAspectRatioChangedListener mOnAspectRatioChangedListener;

    /** Whether the app asked for playback; the stream plays as soon as it is prepared. */
    private boolean mStartRequested;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * The stand-in never decodes a picture, so no ratio becomes known and this listener is kept
     * but not called.
     */
    public void setOnVideoAspectRatioChangedListener(OnVideoAspectRatioChangedListener listener) {
        mOnAspectRatioChangedListener = listener;
    }

    /**
     * Opens a stream: any earlier one is dropped, then buffering is reported step by step and the
     * stream becomes prepared. An empty path is reported to the error listener instead.
     */
    public void setVideoPath(String path) {
        mHandler.removeCallbacksAndMessages(null);
        mPlayer.setDataSource(path);
        mStartRequested = false;
        if (TextUtils.isEmpty(path)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
            return;
        }
        for (int i = 0; i < BUFFERING_STEPS.length; i++) {
            final int percent = BUFFERING_STEPS[i];
            final boolean last = i == BUFFERING_STEPS.length - 1;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mOnBufferingUpdateListener != null) {
                        mOnBufferingUpdateListener.onBufferingUpdate(mPlayer, percent);
                    }
                    if (last) {
                        mPlayer.prepare();
                        if (mStartRequested) {
                            mPlayer.start();
                        }
                    }
                }
            }, STEP_DELAY_MS * (i + 1));
        }
    }

    /** Plays the stream, now if it is prepared, else as soon as it is. */
    public void start() {
        mStartRequested = true;
        mPlayer.start();
    }

    /** Stops playback and drops the stream; no more reports come for it. */
    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
        mStartRequested = false;
        mPlayer.stop();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);
    }
}
