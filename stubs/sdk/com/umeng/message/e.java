/*
 * Stand-in for the Umeng push agent (PushAgent, obfuscated as com.umeng.message.e). No push
 * service is reached: the agent only keeps its switches and the app's click handler, and a test
 * can hand it a message as if its notification had been tapped.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.b.a_2;

/**
 * Push agent, one per process.
 */
public final class e {

    private static e sInstance;

    private Context mContext;

    private boolean mEnabled;

    private boolean mStarted;

    private n mClickHandler = new n();

    /** The push agent of this process, handing the notification taps the caller's application. */
    public static synchronized e a(Context context) {
        if (sInstance == null) {
            sInstance = new e();
        }
        sInstance.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return sInstance;
    }

    /** Turns push delivery on. */
    public void g() {
        mEnabled = true;
    }

    /** Marks the app as started, so that messages are delivered from now on. */
    public void a() {
        mStarted = true;
    }

    /** Sets the handler called when a push notification is tapped. */
    public void a(n handler) {
        mClickHandler = handler == null ? new n() : handler;
    }

    /** Whether push delivery is on and the app has started. */
    public boolean isActive() {
        return mEnabled && mStarted;
    }

    /**
     * Acts as if the notification of {@code message} had been tapped: the click handler gets it,
     * provided push delivery is on. For tests; nothing else delivers messages here.
     */
    public void openNotification(a_2 message) {
        if (isActive()) {
            mClickHandler.a(mContext, message);
        }
    }
}
