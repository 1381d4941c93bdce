package com.lorrovio.lib.helper;

import android.content.Context;

import java.util.HashMap;

/**
 * Measures how long a screen stays in front and reports it to the analytics agent when the screen
 * leaves the front, as the event "key_page_view" with the screen's class name under "page".
 */
public final class PageTracker {

    private static Context sPage;
    private static long sResumeTime;

    private PageTracker() {
    }

    /**
     * Called from the screen's onResume: starts timing it.
     */
    public static void resume(Context page) {
        sPage = page;
        sResumeTime = System.currentTimeMillis();
    }

    /**
     * Called from the screen's onPause: reports the time since resume. Does nothing without a
     * matching resume.
     */
    public static void pause() {
        if (sPage == null) {
            return;
        }
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("page", sPage.getClass().getSimpleName());
        com.umeng.a.c.a(sPage, "key_page_view", attributes, System.currentTimeMillis() - sResumeTime);
        sPage = null;
    }
}
