/*
 * Stand-in for the Umeng feedback SDK's developer reply (DevReply, obfuscated as
 * com.umeng.fb.a.b): a message of the conversation written by the app's team.
 */
package com.umeng.fb.a;

import java.util.Date;

/**
 * A reply from the app's team.
 */
public class b extends c {

    public b(String content, Date created) {
        super(content, created);
    }
}
