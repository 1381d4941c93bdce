/*
 * Stand-in for the Umeng analytics agent (MobclickAgent, shipped obfuscated as com.umeng.a.c).
 * Nothing is sent anywhere: every call is recorded in memory, where tests can read it back.
 */
package com.umeng.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Analytics agent: launches, events (with a label, a map of attributes, a duration), timed events
 * and error reports, kept in an in-memory log.
 */
public final class c {

    /** What one recorded call was. */
    public enum Kind {
        LAUNCH, EVENT, ERROR
    }

    /** One recorded call. Fields the call did not give are null, or -1 for the duration. */
    public static final class Event {
        public final Kind kind;
        public final String id;
        public final String label;
        public final Map<String, String> attributes;
        public final long durationMs;
        public final long time;

        Event(Kind kind, String id, String label, Map<String, String> attributes, long durationMs) {
            this.kind = kind;
            this.id = id;
            this.label = label;
            this.attributes = attributes == null ? null
                    : Collections.unmodifiableMap(new HashMap<String, String>(attributes));
            this.durationMs = durationMs;
            this.time = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return kind + " " + id + (label != null ? " [" + label + "]" : "")
                    + (attributes != null ? " " + attributes : "")
                    + (durationMs >= 0 ? " " + durationMs + "ms" : "");
        }
    }

    private static final List<Event> sEvents = new ArrayList<Event>();

    /** Start times of the timed events begun with {@link #c(Context, String, String)}, by "id/label". */
    private static final Map<String, Long> sBegun = new HashMap<String, Long>();

    private c() {
    }

    private static void record(Kind kind, String id, String label, Map<String, String> attributes,
            long durationMs) {
        synchronized (sEvents) {
            sEvents.add(new Event(kind, id, label, attributes, durationMs));
        }
    }

    /** The calls recorded so far, oldest first. */
    public static List<Event> getEvents() {
        synchronized (sEvents) {
            return new ArrayList<Event>(sEvents);
        }
    }

    /** Records a launch of the app (a session start) from the given screen. */
    public static void b(Context context) {
        record(Kind.LAUNCH, context == null ? null : context.getClass().getName(), null, null, -1);
    }

    /** Records an event. */
    public static void b(Context context, String eventId) {
        record(Kind.EVENT, eventId, null, null, -1);
    }

    /** Records an event with a label. */
    public static void b(Context context, String eventId, String label) {
        record(Kind.EVENT, eventId, label, null, -1);
    }

    /** Records an error report: the text the app wants reported. */
    public static void a(Context context, String errorText) {
        record(Kind.ERROR, null, errorText, null, -1);
    }

    /** Records an event with the time it took. */
    public static void a(Context context, String eventId, long durationMs) {
        record(Kind.EVENT, eventId, null, null, durationMs);
    }

    /** Records an event with attributes. */
    public static void a(Context context, String eventId, Map<String, String> attributes) {
        record(Kind.EVENT, eventId, null, attributes, -1);
    }

    /** Records an event with attributes and the time it took. */
    public static void a(Context context, String eventId, Map<String, String> attributes, long durationMs) {
        record(Kind.EVENT, eventId, null, attributes, durationMs);
    }

    /** Begins a timed event; {@link #a(String, String)} with the same id and label ends it. */
    public static void c(Context context, String eventId, String label) {
        synchronized (sBegun) {
            sBegun.put(eventId + "/" + label, Long.valueOf(System.currentTimeMillis()));
        }
    }

    /** Ends a timed event begun earlier and records it with its duration. An unknown one is ignored. */
    public static void a(String eventId, String label) {
        Long start;
        synchronized (sBegun) {
            start = sBegun.remove(eventId + "/" + label);
        }
        if (start != null) {
            record(Kind.EVENT, eventId, label, null, System.currentTimeMillis() - start.longValue());
        }
    }
}
