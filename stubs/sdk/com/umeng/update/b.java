/*
 * Stand-in for the Umeng update SDK's download listener (UmengDownloadListener, obfuscated as
 * com.umeng.update.b).
 */
package com.umeng.update;

/**
 * Told how the download of a new version ended: 1 downloaded, anything else failed.
 */
public interface b {

    void a(int status);
}
