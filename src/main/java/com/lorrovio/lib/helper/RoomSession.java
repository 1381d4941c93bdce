package com.lorrovio.lib.helper;

/**
 * The viewer's stay in the current live room, as far as the room server knows it.
 */
public final class RoomSession {

    /**
     * Leaves the room: the room connection is closed and not opened again.
     */
    public static void leave() {
        SocketManager manager = SocketManager.getActive();
        if (manager != null) {
            manager.disconnect();
        }
    }
}
