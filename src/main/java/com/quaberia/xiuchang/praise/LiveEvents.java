package com.quaberia.xiuchang.praise;

/**
 * Callbacks from the live room's views to the activity that holds the room.
 */
public final class LiveEvents {

    private LiveEvents() {
    }

    /**
     * Told when the viewer asks to close the room, for instance from the title bar.
     */
    public interface LiveCloseListener {
        void onLiveCloseRequested();
    }
}
