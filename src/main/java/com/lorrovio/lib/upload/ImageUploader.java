package com.lorrovio.lib.upload;

import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.sdk.http.HttpHelper;
import com.lorrovio.sdk.util.StringUtils;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads a local photo to the user's picture store and gives back its URL. The file goes as the
 * raw body of a POST to user/android_pic/{token}/2; the server answers {code: 1, data: {pic_url}}
 * on success, like the avatar upload.
 */
public final class ImageUploader {

    /**
     * Blocking: call it off the main thread. Returns the picture's URL, or null when the file
     * cannot be read or the upload fails.
     */
    public static String upload(String accessToken, String localPath) {
        String url = ApiConfig.getBaseUrl() + "user/android_pic/" + accessToken + "/2";
        InputStream in = null;
        try {
            in = new FileInputStream(localPath);
            HttpHelper.HttpResult result = HttpHelper.postStream(url, in);
            if (result == null) {
                return null;
            }
            JSONObject json = new JSONObject(StringUtils.readString(result.getContent()));
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("code") == 1 && data != null) {
                String picUrl = data.optString("pic_url", null);
                return StringUtils.isEmpty(picUrl) ? null : picUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
