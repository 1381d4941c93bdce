package com.quaberia.xiuchang.share.auth;

import android.os.Bundle;

/**
 * Told how the user's authorization for a share channel ended. On success the bundle holds
 * "access_token" and "expires_in" (seconds), and "uid" when the channel gives one.
 */
public interface AuthCallback {

    void onAuthSuccess(Bundle bundle);

    void onAuthFailure(String errorMsg);
}
