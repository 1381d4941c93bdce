/*
 * Press-and-hold voice recorder button. ACTION_DOWN starts the AudioRecorder, opens a floating
 * overlay window, posts START_RECORD and starts two handler loops: a duration tick every second
 * and a volume icon update every 300 ms. Moving the finger more than 30 dp vertically from where
 * it went down marks the take as cancelled. Releasing stops the recorder, removes the overlay,
 * posts END_RECORD, and uploads the file only on a non-cancelled ACTION_UP of at least 1000. The
 * recorder is released when the live activity-destroy event arrives.
 */
package com.quaberia.xiuchang.widget.live.bottom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.AudioRecorder;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.upload.AudioUploader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class RecorderButton extends Button implements EventListener,
        AudioRecorder.RecordListener {

    /**
     * what 8 updates the duration text and re-posts itself every 1000 ms; what 7 updates the
     * volume icon and re-posts itself every 300 ms. Both loops run until their messages are
     * removed.
     */
    private Handler timerHandler = new Handler() {

        @Override
        public final void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 8:
                    // Shows the current count, then increments it, so the first tick after
                    // ACTION_DOWN displays zero.
                    durationView.setText(AppHelper.formatDuration(((long) (1000 * (elapsedSeconds++)))));
                    timerHandler.sendEmptyMessageDelayed(8, 1000);
                    break;
                case 7:
                    int i = getVolumeLevel();
                    // A level of -1 clears the icon.
                    volumeImage.setImageDrawable(i >= 0 ? getResources()
                            .getDrawable(volumeIcons[i]) : null);
                    timerHandler.sendEmptyMessageDelayed(7, 300);
                    break;
            }
        }
    };

    /**
     * Overlay with the tips, duration and volume views; inflated once and added to or removed from
     * the WindowManager on each press.
     */
    private View floatView;
    /**
     * Vertical distance from the touch-down point beyond which release cancels the recording.
     */
    private int cancelDistancePx = DisplayUtils.dpToPx(30);
    private AudioRecorder recorder = new AudioRecorder(this);
    private float touchStartY;
    /**
     * True while the finger stays within cancelDistancePx; it decides whether ACTION_UP uploads.
     */
    private boolean recordingActive;
    private TextView durationView, tipsView;
    private ImageView volumeImage;
    private int[] volumeIcons;
    private WindowManager.LayoutParams floatParams;

    @Override
    public final void onMaxDurationReached() {
        // Stops both loops so the text stays at the maximum-duration message until the finger is
        // lifted.
        timerHandler.removeMessages(8);
        timerHandler.removeMessages(7);
        long duration = 60000;
        durationView.setText(AppHelper.formatDuration(duration)
                + getContext().getString(R.string.recorder_max_duration_reached));
    }

    public RecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        EventBus.getInstance().register(EventType.ON_LIVE_ACTIVITY_DESTROY,
                this, EventHelper.getDefault());

        floatView = View.inflate(getContext(), R.layout.layout_recorder_float,
                null);
        tipsView = (TextView) floatView.findViewById(R.id.id_text_tips);
        durationView = (TextView) floatView.findViewById(R.id.id_text_duration);
        volumeImage = (ImageView) floatView
                .findViewById(R.id.id_recorder_mic_volume);

        volumeIcons = new int[]{R.drawable.img_recorder_volume_1,
                R.drawable.img_recorder_volume_2,
                R.drawable.img_recorder_volume_3};

        floatParams = new WindowManager.LayoutParams();
        floatParams.format = 1;
        // FLAG_NOT_FOCUSABLE keeps the overlay from taking key focus.
        floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        floatParams.gravity = Gravity.CENTER;
        floatParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        floatParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    private int elapsedSeconds;

    @Override
    public void onDataChanged(EventType type, Object data) {
        if (EventType.ON_LIVE_ACTIVITY_DESTROY.equals(type)) {
            recorder.release();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 手指按下开始录音
                touchStartY = event.getY();
                recordingActive = true;
                tipsView.setText(R.string.recorder_scroll_up_cancel);
                try {
                    // If start throws, the press is abandoned. Returning false from ACTION_DOWN
                    // means this view gets no further events from this gesture.
                    recorder.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    recordingActive = false;
                    return false;
                }
                setText(R.string.recorder_pressed_up_finish);

                // Adds the overlay only when it is not already attached, since a view can't be
                // added to a window twice.
                if (floatView.getParent() == null) {
                    WindowManager windowManager = (WindowManager) getContext()
                            .getSystemService(Context.WINDOW_SERVICE);
                    windowManager.addView(floatView, floatParams);
                }

                EventBus.getInstance().post(EventType.START_RECORD);

                elapsedSeconds = 0;
                timerHandler.sendEmptyMessage(8);
                timerHandler.sendEmptyMessage(7);
                break;
            case MotionEvent.ACTION_MOVE:
                // Math.abs means moving the finger far enough in either direction marks cancel.
                // The tips text changes only when the state flips.
                boolean active = Math.abs(event.getY() - touchStartY) < cancelDistancePx;
                if (recordingActive != active) {
                    recordingActive = active;
                    tipsView.setText(recordingActive ? R.string.recorder_scroll_up_cancel
                            : R.string.recorder_release_up_cancel);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                recorder.stop();
                setText(R.string.recorder_pressed_down_say);
                WindowManager windowManager = (WindowManager) getContext()
                        .getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(floatView);

                EventBus.getInstance().post(EventType.END_RECORD);

                timerHandler.removeMessages(8);
                timerHandler.removeMessages(7);
                // ACTION_CANCEL and cancelled gestures never upload. A take shorter than 1000 only
                // shows a toast. Otherwise the file path and duration are uploaded with the access
                // token from the app cache.
                if (recordingActive && event.getAction() == MotionEvent.ACTION_UP) { // 结束录音，时长足够则上传
                    if (recorder.getDuration() < 1000) {
                        ToastUtils.showToastRes(
                                R.string.recorder_min_duration_tips,
                                Toast.LENGTH_LONG);
                    } else {
                        try {
                            AudioUploader.upload(getContext(),
                                    (String) CacheManager.getAppCache()
                                            .get("AccessToken"),
                                    recorder.getFilePath(),
                                    recorder.getDuration());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
        // super still runs for the button's pressed-state handling, but true is always returned so
        // the gesture's later events keep arriving here.
        super.onTouchEvent(event);
        return true;
    }

    private int getVolumeLevel() {
        // With three icons, the amplitude is divided by 3. Quotients of 1 and 2 map to icons 0 and
        // 1, 3 or more maps to icon 2, and 0 gives -1 (no icon). For example, amplitude 7 gives 2,
        // then index 1.
        int i = volumeIcons.length > 0 ? (recorder.getAmplitude() / volumeIcons.length)
                : 0;
        if (i >= volumeIcons.length) {
            i = volumeIcons.length - 1;
        } else if (i > 0) {
            --i;
        } else {
            i = -1;
        }
        return i;
    }
}
