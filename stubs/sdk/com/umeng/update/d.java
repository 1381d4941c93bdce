/*
 * Stand-in for the Umeng update SDK's update listener (UmengUpdateListener, obfuscated as
 * com.umeng.update.d).
 */
package com.umeng.update;

/**
 * Told the result of an update check: {@link c#STATUS_UPDATE} (0) a newer version exists,
 * {@link c#STATUS_NO_UPDATE} (1) none, {@link c#STATUS_NO_WIFI} (3) not checked because the
 * device is not on Wi-Fi.
 */
public interface d {

    void a(int status, f response);
}
