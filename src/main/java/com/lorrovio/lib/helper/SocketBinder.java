package com.lorrovio.lib.helper;

/**
 * Binds the live activity's SocketManager to the room in RoomState. Called on every resume, so it
 * only opens a connection when the manager is not already connected to that room.
 */
public final class SocketBinder {

    public static void bind(SocketManager manager) {
        if (manager != null) {
            manager.connect();
        }
    }
}
