/*
 * Stand-in for the Umeng feedback SDK's conversation (Conversation, class "a" of package
 * com.umeng.fb.a in the obfuscated SDK, seen by the app as a_2). Kept in memory: what the user
 * sends stays here; nothing is uploaded, so a sync hands back only what is held locally.
 */
package com.umeng.fb.a;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A feedback conversation: the user's messages and the team's replies, oldest first.
 */
public class a_2 {

    /**
     * Told what a sync brought: {@link #a(List)} the team's new replies, {@link #b(List)} the
     * user's messages that were sent by it.
     */
    public interface c {
        void a(List<b> devReplies);

        void b(List<com.umeng.fb.a.c> userReplies);
    }

    /** Messages already synced, oldest first. */
    private final List<com.umeng.fb.a.c> mReplies = new ArrayList<com.umeng.fb.a.c>();

    /** The user's messages written since the last sync. */
    private final List<com.umeng.fb.a.c> mPending = new ArrayList<com.umeng.fb.a.c>();

    /** Team replies received but not yet handed to a sync listener. */
    private final List<b> mIncoming = new ArrayList<b>();

    /** Adds a message from the user; the next sync sends it. */
    public synchronized void a(String content) {
        mPending.add(new com.umeng.fb.a.c(content, new Date()));
    }

    /**
     * Syncs the conversation and tells {@code listener} the outcome, on the calling thread: first
     * the team replies that came in (an empty list when none), then the user's messages sent.
     */
    public void a(c listener) {
        List<b> received;
        List<com.umeng.fb.a.c> sent;
        synchronized (this) {
            received = new ArrayList<b>(mIncoming);
            sent = new ArrayList<com.umeng.fb.a.c>(mPending);
            mIncoming.clear();
            mPending.clear();
            mReplies.addAll(received);
            mReplies.addAll(sent);
        }
        if (listener != null) {
            listener.a(received);
            listener.b(sent);
        }
    }

    /** The synced messages, oldest first (a copy). */
    public synchronized List<com.umeng.fb.a.c> a() {
        return new ArrayList<com.umeng.fb.a.c>(mReplies);
    }

    /** Takes in a reply from the team; the next sync hands it over. */
    public synchronized void addDevReply(String content) {
        mIncoming.add(new b(content, new Date()));
    }
}
