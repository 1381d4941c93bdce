package com.lorrovio.lib.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;

import com.lorrovio.lib.cache.AppCache;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.usersystem.UserResult;
import com.lorrovio.sdk.util.AppEnvironment;
import com.lorrovio.sdk.util.CryptoHelper;
import com.lorrovio.sdk.util.StringUtils;
import com.quaberia.xiuchang.R;

import java.util.regex.Pattern;

/**
 * Account state and account-form checks. A user counts as logged in when the access token and the
 * user info are both in the app cache; the token survives restarts in the preferences, encrypted
 * with CryptoHelper, and is put back into the cache from there.
 */
public final class AccountUtils {

    private static final String KEY_ACCESS_TOKEN = "AccessToken";
    private static final String KEY_USER_INFO = "UserInfo";
    private static final String PREF_ENCRYPTED_TOKEN = "encrypted_access_token";

    /** Extra under which AuthorizeActivity hands back its UserResult. */
    private static final String KEY_AUTHORIZE_RESULT = "Authorize_Result_Key";

    private static final int NICK_NAME_MAX_LENGTH = 10;
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 16;

    /** The e-mail pattern LoginActivity uses for its own check. */
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("\\w+([-+.]\\w+)*@\\w*([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    /** Cache entries that belong to the logged-in user and go away with the account. */
    private static final String[] USER_CACHE_KEYS = {
            KEY_ACCESS_TOKEN, KEY_USER_INFO, "FavStarList", "fav_star_id_list", "MissionList",
            "missionCount", "BagGiftList", "my_family", "day_signed_list_key", "MountMall", "cost_log",
            "receive_gift_log"
    };

    /**
     * True when both the access token and the user info are cached. A token stored encrypted in
     * the preferences is restored into the cache first, so after a restart only the user info has
     * to be fetched again.
     */
    public static boolean isLoggedIn() {
        AppCache cache = CacheManager.getAppCache();
        if (cache == null) {
            return false;
        }
        if (!cache.contains(KEY_ACCESS_TOKEN)) {
            restoreAccessToken(cache);
        }
        return cache.contains(KEY_ACCESS_TOKEN) && cache.contains(KEY_USER_INFO);
    }

    private static void restoreAccessToken(AppCache cache) {
        SharedPreferences prefs = PreferenceHolder.getPrefs();
        if (prefs == null) {
            return;
        }
        String encrypted = prefs.getString(PREF_ENCRYPTED_TOKEN, null);
        if (StringUtils.isEmpty(encrypted)) {
            return;
        }
        String token = CryptoHelper.decrypt(encrypted);
        if (!StringUtils.isEmpty(token)) {
            cache.put(KEY_ACCESS_TOKEN, token);
        }
    }

    /**
     * Logs the user out: the stored token and every per-user cache entry are dropped, the request
     * tracking id goes back to 0, and USER_INFO_UPDATE tells the screens to show the logged-out
     * state.
     */
    public static void logout() {
        resetAccount();
        EventBus.getInstance().post(EventType.USER_INFO_UPDATE);
    }

    /**
     * Clears the account state without notifying anyone: the encrypted token and the
     * authorization info in the preferences, and the per-user cache entries.
     */
    public static void resetAccount() {
        SharedPreferences prefs = PreferenceHolder.getPrefs();
        if (prefs != null) {
            prefs.edit().remove(PREF_ENCRYPTED_TOKEN).remove("authorize_info").commit();
        }
        AppCache cache = CacheManager.getAppCache();
        if (cache != null) {
            for (String key : USER_CACHE_KEYS) {
                cache.remove(key);
            }
        }
        AppEnvironment.RequestParams.setTrackingId(0);
    }

    /**
     * A nickname must not be blank and may have at most 10 characters.
     */
    public static boolean validateNickName(String nickName, boolean showToast) {
        if (nickName == null || nickName.trim().length() == 0) {
            toast(showToast, R.string.account_nick_name_empty);
            return false;
        }
        if (nickName.trim().length() > NICK_NAME_MAX_LENGTH) {
            toast(showToast, R.string.account_nick_name_too_long);
            return false;
        }
        return true;
    }

    /**
     * The account name is an e-mail address.
     */
    public static boolean validateEmail(String email, boolean showToast) {
        if (email == null || email.trim().length() == 0) {
            toast(showToast, R.string.account_email_empty);
            return false;
        }
        if (!EMAIL_PATTERN.matcher(email.trim()).matches()) {
            toast(showToast, R.string.account_email_invalid);
            return false;
        }
        return true;
    }

    /**
     * A password has 6 to 16 characters and no blanks.
     */
    public static boolean validatePassword(String password, boolean showToast) {
        if (password == null || password.length() == 0) {
            toast(showToast, R.string.account_password_empty);
            return false;
        }
        if (password.length() < PASSWORD_MIN_LENGTH || password.length() > PASSWORD_MAX_LENGTH
                || password.contains(" ")) {
            toast(showToast, R.string.account_password_invalid);
            return false;
        }
        return true;
    }

    private static void toast(boolean showToast, int resId) {
        if (showToast) {
            ToastUtils.showToastRes(resId, 0);
        }
    }

    /**
     * Handles what a login screen's LoginListener.onLoginFinished receives: a successful user-info
     * result ends the login (the loading dialog closes and, when finishOnSuccess is set, the
     * screen too); a failure closes the dialog and says why. Returns whether the login succeeded.
     */
    public static boolean handleLoginResult(BaseResult result, Activity activity, boolean finishOnSuccess) {
        ToastUtils.dismissLoadingDialog();
        if (result != null && result.isSuccess() && isLoggedIn()) {
            if (finishOnSuccess && activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            return true;
        }
        if (result == null || result.isUnableConnectServer()) {
            ToastUtils.showToastRes(R.string.internet_error, 0);
        } else if (!StringUtils.isEmpty(result.getMessage())) {
            ToastUtils.showToastText(result.getMessage(), 0);
        } else {
            ToastUtils.showToastRes(R.string.login_fail, 0);
        }
        return false;
    }

    /**
     * Handles the Intent AuthorizeActivity returns: a successful UserResult under
     * "Authorize_Result_Key" starts the session (UserSession2.onLogin). Returns false when the
     * Intent holds no result or a failed one.
     */
    public static boolean handleLoginResult(Intent data, Context context) {
        if (data == null) {
            return false;
        }
        Parcelable extra = data.getParcelableExtra(KEY_AUTHORIZE_RESULT);
        if (!(extra instanceof UserResult)) {
            return false;
        }
        UserResult result = (UserResult) extra;
        if (!result.isSuccess() || result.getData() == null
                || StringUtils.isEmpty(result.getData().getAccessToken())) {
            return false;
        }
        UserSession2.onLogin(result);
        return true;
    }

    /**
     * The authorization could not be carried out at all (no answer): the loading dialog closes and
     * the user is told the login failed.
     */
    public static void handleAuthorizeFailure() {
        ToastUtils.dismissLoadingDialog();
        ToastUtils.showToastRes(R.string.login_fail, 0);
    }
}
