package com.lorrovio.lib.event;

/**
 * Receives the events it was registered for with {@link EventBus}. Calls arrive on the main
 * thread; data is whatever the poster passed, or null.
 */
public interface EventListener {

    void onDataChanged(EventType type, Object data);
}
