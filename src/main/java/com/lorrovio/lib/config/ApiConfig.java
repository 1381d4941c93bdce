package com.lorrovio.lib.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.lorrovio.lib.BaseApplication;
import com.lorrovio.lib.helper.PreferenceHolder;
import com.lorrovio.sdk.util.AppEnvironment;

import java.io.File;

/**
 * Static app configuration: the server URLs, the server choice, the directories on disk, the
 * image sizes asked of the image cache and a few display and gift flags.
 *
 * Every URL is built on one base read from a setting, never from a host written here: the system
 * property "api.base" when it is set, else http://127.0.0.1:8080/ (this machine). Server type 0,
 * the test server, may be pointed elsewhere with "api.base.test"; without it both choices use the
 * same base.
 */
public final class ApiConfig {

    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";
    private static final String PROPERTY_BASE_URL = "api.base";
    private static final String PROPERTY_TEST_BASE_URL = "api.base.test";

    private static final String PREF_SERVER_TYPE = "server_type";
    private static final String PREF_SEND_GIFT_MARQUEE = "send_gift_marquee";

    private static final String TENPAY_APK_NAME = "TenpayService.apk";

    /** -1 until setServerType is called; getEnvironment then falls back to the preference. */
    private static int sServerType = -1;
    private static boolean sHdMode;

    private ApiConfig() {
    }

    /**
     * The API root, always ending in "/". Request paths are added to it.
     */
    public static String getBaseUrl() {
        String base = null;
        if (getEnvironment() == 0) {
            base = System.getProperty(PROPERTY_TEST_BASE_URL);
        }
        if (base == null || base.trim().length() == 0) {
            base = System.getProperty(PROPERTY_BASE_URL);
        }
        if (base == null || base.trim().length() == 0) {
            base = DEFAULT_BASE_URL;
        }
        base = base.trim();
        return base.endsWith("/") ? base : base + "/";
    }

    /**
     * Full URL of the third-party (QQ) login POST.
     */
    public static String getLoginUrl() {
        return getBaseUrl() + "login/qq";
    }

    /**
     * Root of the passport (account) API, ending in "/".
     */
    public static String getUserApiUrl() {
        return getBaseUrl() + "passport/";
    }

    /**
     * URL of the captcha image; callers append the access token.
     */
    public static String getAuthCodeUrl() {
        return getBaseUrl() + "auth_code/";
    }

    /**
     * Chooses the server: 0 the test server, 1 the normal one. The choice is also stored, so a
     * later start without a choice keeps it.
     */
    public static void setServerType(int serverType) {
        sServerType = serverType;
        SharedPreferences prefs = PreferenceHolder.getPrefs();
        if (prefs != null) {
            prefs.edit().putInt(PREF_SERVER_TYPE, serverType).commit();
        }
    }

    /**
     * The server type in use: the last setServerType value, else the stored one, else 1.
     */
    public static int getEnvironment() {
        if (sServerType >= 0) {
            return sServerType;
        }
        SharedPreferences prefs = PreferenceHolder.getPrefs();
        return prefs != null ? prefs.getInt(PREF_SERVER_TYPE, 1) : 1;
    }

    /**
     * True for a test build (the "test_mode" entry of the assets config).
     */
    public static boolean isDebugMode() {
        return AppEnvironment.AppConfig.getTestMode();
    }

    /** Directory of the SDK image cache. */
    public static String getSdkCachePath() {
        return ensureDir(new File(getContext().getCacheDir(), "sdk")).getAbsolutePath();
    }

    /** Directory of the app object cache. */
    public static String getAppCachePath() {
        return ensureDir(new File(getContext().getCacheDir(), "app")).getAbsolutePath();
    }

    /** Directory for voice recordings. */
    public static String getRecordDir() {
        return ensureDir(new File(getContext().getFilesDir(), "record")).getAbsolutePath();
    }

    /** Directory where saved star photos go. */
    public static String getPhotoDir() {
        return externalDir(Environment.DIRECTORY_PICTURES, "photo").getAbsolutePath();
    }

    /** Directory for downloaded files such as the Tenpay service APK. */
    public static String getDownloadDir() {
        return externalDir(Environment.DIRECTORY_DOWNLOADS, "download").getAbsolutePath();
    }

    /** File name of the Tenpay service APK inside the download directory. */
    public static String getTenpayApkName() {
        return TENPAY_APK_NAME;
    }

    /** The app's cache directory, for temporary files such as report photos. */
    public static String getCacheDir() {
        return ensureDir(getContext().getCacheDir()).getAbsolutePath();
    }

    /** Size in pixels of avatars and notification pictures taken from the image cache. */
    public static int getImageWidth() {
        return sHdMode ? 240 : 160;
    }

    public static int getImageHeight() {
        return sHdMode ? 240 : 160;
    }

    /** Size in pixels of room covers (4:3). */
    public static int getCoverWidth() {
        return sHdMode ? 480 : 320;
    }

    public static int getCoverHeight() {
        return sHdMode ? 360 : 240;
    }

    /** Size in pixels of a launcher shortcut icon. */
    public static int getShortcutIconWidth() {
        return getContext().getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
    }

    public static int getShortcutIconHeight() {
        return getContext().getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
    }

    /**
     * Set once the screen is measured: true for wide screens.
     */
    public static void setHdMode(boolean hdMode) {
        sHdMode = hdMode;
    }

    /** Room lists show three rooms a row on wide screens, two otherwise. */
    public static boolean useThreeRoomsLayout() {
        return sHdMode;
    }

    /**
     * Whether a sent gift is also shown on the room marquee; stored as "send_gift_marquee", on by
     * default.
     */
    public static boolean isSendGiftMarquee() {
        SharedPreferences prefs = PreferenceHolder.getPrefs();
        return prefs == null || prefs.getBoolean(PREF_SEND_GIFT_MARQUEE, true);
    }

    public static void setSendGiftMarquee(boolean marquee) {
        SharedPreferences prefs = PreferenceHolder.getPrefs();
        if (prefs != null) {
            prefs.edit().putBoolean(PREF_SEND_GIFT_MARQUEE, marquee).apply();
        }
    }

    private static Context getContext() {
        return BaseApplication.getInstance();
    }

    /**
     * The app's external directory of that type when storage is mounted, else a directory of that
     * name under the internal files directory.
     */
    private static File externalDir(String type, String internalName) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = getContext().getExternalFilesDir(type);
        }
        if (dir == null) {
            dir = new File(getContext().getFilesDir(), internalName);
        }
        return ensureDir(dir);
    }

    private static File ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
