/*
 * Stand-in for the Umeng update SDK's update response (UpdateResponse, obfuscated as
 * com.umeng.update.f). The stand-in check never finds an update, so no response carries one.
 */
package com.umeng.update;

/**
 * What an update check found: whether there is a newer version and which.
 */
public class f {

    /** Whether a newer version is offered. */
    public final boolean hasUpdate;

    /** The newer version's name, or null. */
    public final String version;

    f(boolean hasUpdate, String version) {
        this.hasUpdate = hasUpdate;
        this.version = version;
    }
}
