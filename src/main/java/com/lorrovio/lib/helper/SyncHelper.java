/*
 * sync, reload and reloadAll all hold the class lock and end in the empty guard.
 */
package com.lorrovio.lib.helper;

public final class SyncHelper {

    // Currently does nothing.
    private static synchronized void guard() {
    }

    public synchronized static void sync() {
        guard();
    }

    public synchronized static void reload() {
        guard();
    }

    public synchronized static void reloadAll() {
        reload();
    }

}
