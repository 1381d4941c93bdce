package com.lorrovio.lib.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorrovio.lib.R;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.sdk.http.HttpHelper;
import com.lorrovio.sdk.util.StringUtils;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads a voice clip recorded in the live room, for the room server to share with the room. The
 * file goes as the raw body of a POST to room/voice/{token}/{roomId}?duration={ms}; the server
 * answers {code: 0} on success. A failed upload is told with a toast.
 */
public final class AudioUploader {

    /**
     * Opens the file at once (a missing file throws here) and uploads it in the background.
     */
    public static void upload(Context context, String accessToken, String filePath, int durationMs)
            throws FileNotFoundException {
        final InputStream in = new FileInputStream(filePath);
        final String url = ApiConfig.getBaseUrl() + "room/voice/" + accessToken + "/" + RoomState.getRoomId()
                + "?duration=" + durationMs;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean uploaded = false;
                try {
                    HttpHelper.HttpResult result = HttpHelper.postStream(url, in);
                    if (result != null) {
                        JSONObject json = new JSONObject(StringUtils.readString(result.getContent()));
                        uploaded = json.optInt("code", -1) == 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (!uploaded) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastRes(R.string.voice_upload_failed, 0);
                        }
                    });
                }
            }
        }, "AudioUploader").start();
    }
}
