package com.quaberia.xiuchang.share.platform;

/**
 * Told how a share ended, on the main thread.
 */
public interface ShareCallback {

    void onShareResult(ShareResult result);
}
