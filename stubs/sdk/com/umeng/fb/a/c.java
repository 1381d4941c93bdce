/*
 * Stand-in for the Umeng feedback SDK's reply (Reply, obfuscated as com.umeng.fb.a.c): one message
 * of a feedback conversation.
 */
package com.umeng.fb.a;

import java.util.Date;

/**
 * A message of the conversation: its text and when it was written. Messages of this class itself
 * are the user's; developer replies are {@link b}.
 */
public class c {

    private final String mContent;

    private final Date mCreated;

    public c(String content, Date created) {
        mContent = content;
        mCreated = created;
    }

    /** The text. */
    public String b() {
        return mContent;
    }

    /** When it was written. */
    public Date c() {
        return mCreated;
    }
}
