package com.lorrovio.lib.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrovio.lib.helper.PreferenceHolder;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The user's marketing tags (registered or not, paying or not). The current set is kept in the
 * preference "user_tags" as a comma-separated list of tag names.
 */
public final class UserTagHelper {

    private static final String PREF_USER_TAGS = "user_tags";
    private static final String PREF_MARK_STATUS = "markUserTagStatus";

    /**
     * One tag and its pair: a user is either UN_REGISTER_USER or REGISTER_USER, and either
     * UN_EXPENSE_USER or EXPENSE_USER.
     */
    public enum Tag {
        UN_REGISTER_USER,
        REGISTER_USER,
        UN_EXPENSE_USER,
        EXPENSE_USER
    }

    private UserTagHelper() {
    }

    /**
     * Removes the tags of removeTags (may be null), then adds those of addTags. With markStatus
     * set, this was the launch-time marking, and "markUserTagStatus" is stored as false so the
     * launch screen does not mark again.
     */
    public static synchronized void updateTags(Tag[] removeTags, Tag[] addTags, boolean markStatus, Context context) {
        SharedPreferences prefs = PreferenceHolder.getPrefs();
        if (prefs == null) {
            return;
        }
        Set<Tag> tags = getTags();
        if (removeTags != null) {
            tags.removeAll(Arrays.asList(removeTags));
        }
        if (addTags != null) {
            tags.addAll(Arrays.asList(addTags));
        }
        StringBuilder value = new StringBuilder();
        for (Tag tag : tags) {
            if (value.length() > 0) {
                value.append(',');
            }
            value.append(tag.name());
        }
        SharedPreferences.Editor editor = prefs.edit().putString(PREF_USER_TAGS, value.toString());
        if (markStatus) {
            editor.putBoolean(PREF_MARK_STATUS, false);
        }
        editor.commit();
    }

    /**
     * The tags stored now, in the order they were added. Unknown names are skipped.
     */
    private static Set<Tag> getTags() {
        Set<Tag> tags = new LinkedHashSet<Tag>();
        SharedPreferences prefs = PreferenceHolder.getPrefs();
        if (prefs == null) {
            return tags;
        }
        String stored = prefs.getString(PREF_USER_TAGS, "");
        for (String name : stored.split(",")) {
            for (Tag tag : Tag.values()) {
                if (tag.name().equals(name)) {
                    tags.add(tag);
                }
            }
        }
        return tags;
    }
}
