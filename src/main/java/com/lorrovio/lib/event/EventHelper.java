package com.lorrovio.lib.event;

/**
 * A registration group for {@link EventBus}. Listeners registered with the same group are removed
 * together by {@link EventBus#removeGroup(Object)}; each call to {@link #getDefault()} makes a new,
 * separate group.
 */
public final class EventHelper {

    private EventHelper() {
    }

    public static EventHelper getDefault() {
        return new EventHelper();
    }
}
