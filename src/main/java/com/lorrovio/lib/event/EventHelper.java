package com.lorrovio.lib.event;

/**
 * A registration group for {@link EventBus}. A screen makes its group with {@link #create()} before
 * it builds its views; the views (and dialogs) it shows register under {@link #getDefault()}, the
 * group made last, so that the screen drops all of them together with
 * {@link EventBus#removeGroup(Object)} when it closes.
 */
public final class EventHelper {

    private static EventHelper sCurrent = new EventHelper();

    private EventHelper() {
    }

    /** Makes a new group, the one later registrations join. */
    public static EventHelper create() {
        sCurrent = new EventHelper();
        return sCurrent;
    }

    /** The group made last. */
    public static EventHelper getDefault() {
        return sCurrent;
    }
}
