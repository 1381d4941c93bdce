/*
 * Records microphone audio as AAC into one fixed file under the record directory, capped at 60
 * seconds, and reports the duration and a rough level. Call start, then stop (or let the cap stop
 * it), and finally release. If the recorder could not be created, start, stop and getAmplitude do
 * nothing.
 */
package com.lorrovio.lib.helper;

import android.media.MediaRecorder;

import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.sdk.util.FileUtils;

import java.io.IOException;

public final class AudioRecorder {
	
	private MediaRecorder recorder;
	private String filePath;
	private RecordListener listener;
	private MediaRecorder.OnInfoListener infoListener;
	private boolean recording;
	private int duration;
	private long startTime; 

	public AudioRecorder(RecordListener listener) {
		// Every recording overwrites this same file.
		String recordPath = ApiConfig.getRecordDir() + "/" + "ktv_recorder.aac";
		if (!FileUtils.fileExists(recordPath)) {
			FileUtils.createFile(recordPath);
		}
		
		// If creation fails, the field stays null and the guarded methods become no-ops.
		try {
			recorder = new MediaRecorder();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		
		this.listener = listener;
		this.filePath = recordPath;
		this.infoListener = new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				// The recording is stopped before the listener runs, so getDuration is already set
				// when it is notified.
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
					stop();
					if (AudioRecorder.this.listener != null) {
						AudioRecorder.this.listener.onMaxDurationReached();
					}
				}
			}
		};
	}
	
	public void start() throws IOException {
		if (recorder != null) {
			try {
				// reset lets one recorder be set up again for each recording; the source and
				// format must be set before the output file and encoder.
				recorder.reset();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setOutputFile(filePath);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				recorder.setMaxDuration(60000);
				recorder.setOnInfoListener(infoListener);
				recorder.prepare();
				recorder.start();
			} catch (RuntimeException e) {
				e.printStackTrace();
				// recording is not set on failure, so a following stop leaves duration at 0.
				duration = 0;
				return;
			}
			recording = true;
			startTime = System.currentTimeMillis();
		}
	}
	
	public void stop() {
		if (recording && recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recording = false;
			// Wall-clock milliseconds from start to this stop.
			duration = (int) (System.currentTimeMillis() - startTime);
		} 
	}
	
	public int getDuration() {
		return duration;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	public int getAmplitude() {
		if (recorder != null) {
			try {
				int volume = recorder.getMaxAmplitude();
				// Maps the peak since the last call to a small log value: a peak of 60000 gives
				// 100 and 20*log10(100) = 40, while any peak below 1200 gives 0.
				int vol = (volume / 600);
				if (vol > 1) {
					return (int) (20 * Math.log10(vol));
				} else {
					return 0;
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public void release() {
		// Stops first so the duration is recorded, then frees the recorder; this object cannot
		// record again afterwards.
		stop();
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
	
	public interface RecordListener {
		public void onMaxDurationReached();
	}
	
}
