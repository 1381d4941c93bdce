package com.lorrovio.lib.event;

/**
 * A registration group for {@link EventBus}. A screen makes its group with {@link #create()} before
 * it builds its views; the views (and dialogs) it shows register under {@link #getDefault()}, the
 * group of the screen on top, so that the screen drops all of them together with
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

    /** The group made last, or the one made default again since. */
    public static EventHelper getDefault() {
        return sCurrent;
    }

    /** Makes a screen's group the one later registrations join again, when the screen is back on top. */
    public static void setDefault(EventHelper group) {
        sCurrent = group;
    }
}
