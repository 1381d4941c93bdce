package com.lorrovio.lib.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app-wide event bus. Listeners register for an {@link EventType}, optionally under a group
 * (see {@link EventHelper}), and receive every post of that type on the main thread: a post from
 * the main thread is delivered at once, a post from another thread goes through a main-looper
 * Handler. A listener registered twice for the same type is called once.
 */
public final class EventBus {

    private static final EventBus sInstance = new EventBus();

    private final Map<EventType, List<Registration>> mRegistrations =
            new EnumMap<EventType, List<Registration>>(EventType.class);
    private Handler mMainHandler;

    private EventBus() {
    }

    public static EventBus getInstance() {
        return sInstance;
    }

    public void register(EventType type, EventListener listener) {
        register(type, listener, null);
    }

    /**
     * The group may be null; registrations with a group can be dropped together by removeGroup.
     */
    public synchronized void register(EventType type, EventListener listener, Object group) {
        if (type == null || listener == null) {
            return;
        }
        List<Registration> list = mRegistrations.get(type);
        if (list == null) {
            list = new ArrayList<Registration>();
            mRegistrations.put(type, list);
        }
        for (Registration registration : list) {
            if (registration.listener == listener) {
                return;
            }
        }
        list.add(new Registration(listener, group));
    }

    /**
     * Removes the listener from every type it was registered for.
     */
    public synchronized void unregister(EventListener listener) {
        for (List<Registration> list : mRegistrations.values()) {
            Iterator<Registration> it = list.iterator();
            while (it.hasNext()) {
                Registration registration = it.next();
                if (registration.listener == listener) {
                    registration.removed = true;
                    it.remove();
                }
            }
        }
    }

    /**
     * Removes every registration made with this group. A null group removes nothing.
     */
    public synchronized void removeGroup(Object group) {
        if (group == null) {
            return;
        }
        for (List<Registration> list : mRegistrations.values()) {
            Iterator<Registration> it = list.iterator();
            while (it.hasNext()) {
                Registration registration = it.next();
                if (registration.group == group) {
                    registration.removed = true;
                    it.remove();
                }
            }
        }
    }

    public void post(EventType type) {
        post(type, null);
    }

    public void post(final EventType type, final Object data) {
        if (type == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(type, data);
        } else {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    dispatch(type, data);
                }
            });
        }
    }

    private synchronized Handler getMainHandler() {
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        return mMainHandler;
    }

    /**
     * Iterates over a copy, so listeners may register or unregister while the event is delivered.
     * A listener removed during the delivery is not called afterwards.
     */
    private void dispatch(EventType type, Object data) {
        List<Registration> copy;
        synchronized (this) {
            List<Registration> list = mRegistrations.get(type);
            if (list == null || list.isEmpty()) {
                return;
            }
            copy = new ArrayList<Registration>(list);
        }
        for (Registration registration : copy) {
            if (!registration.removed) {
                registration.listener.onDataChanged(type, data);
            }
        }
    }

    private static final class Registration {
        final EventListener listener;
        final Object group;
        volatile boolean removed;

        Registration(EventListener listener, Object group) {
            this.listener = listener;
            this.group = group;
        }
    }
}
