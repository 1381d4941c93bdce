/*
 * Stand-in for the Umeng push SDK's message object (class "a" of package com.umeng.message.b in the
 * obfuscated SDK, seen by the app as a_2). Only the fields the app reads are kept.
 */
package com.umeng.message.b;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message as handed to the notification-click handler.
 */
public class a_2 {

    /** Class name of the activity to open when the notification is tapped, or null. */
    public String q;

    /** Custom key/value extras sent with the message. */
    public Map<String, String> r = new HashMap<String, String>();
}
