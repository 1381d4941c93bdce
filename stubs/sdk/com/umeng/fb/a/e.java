/*
 * Stand-in for the Umeng feedback SDK's user info (UserInfo, obfuscated as com.umeng.fb.a.e): how
 * the team can contact the user.
 */
package com.umeng.fb.a;

import java.util.Map;

/**
 * The user's contact entries, by kind (the app stores its e-mail under "plain").
 */
public class e {

    private Map<String, String> mContact;

    /** The contact entries, or null when none were set. */
    public Map<String, String> b() {
        return mContact;
    }

    /** Sets the contact entries. */
    public void a(Map<String, String> contact) {
        mContact = contact;
    }
}
