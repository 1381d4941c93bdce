/*
 * Stand-in for the Umeng feedback agent (FeedbackAgent, class "a" of package com.umeng.fb in the
 * obfuscated SDK, seen by the app as a_2). The conversation and the user's contact info are kept
 * in memory for the life of the process.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.a.e;

/**
 * Feedback agent: hands out the default conversation and keeps the user's contact info.
 */
public class a_2 {

    private static com.umeng.fb.a.a_2 sDefaultConversation;

    private static e sUserInfo;

    /** An agent for the app of {@code context}; all agents share one conversation. */
    public a_2(Context context) {
    }

    /** The default conversation, the same one every time. */
    public com.umeng.fb.a.a_2 a() {
        synchronized (a_2.class) {
            if (sDefaultConversation == null) {
                sDefaultConversation = new com.umeng.fb.a.a_2();
            }
            return sDefaultConversation;
        }
    }

    /** The user's contact info, or null when none was set. */
    public e b() {
        synchronized (a_2.class) {
            return sUserInfo;
        }
    }

    /** Sets the user's contact info. */
    public void a(e userInfo) {
        synchronized (a_2.class) {
            sUserInfo = userInfo;
        }
    }
}
