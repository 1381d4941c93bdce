/*
 * Base of the chat message builders. It holds the context and the styled content that each
 * subclass constructor fills in and getContent hands out. The first construction loads shared
 * strings and colors into static fields, and every later message reads them whatever its context.
 * The logged-in user's id is cached the same way, but only if a user is logged in at that first
 * construction.
 */
package com.lorrovio.lib.widget.chat.message;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.UserSession;

public class SpannableMessage {

    /**
     * Subclasses concatenate these strings into message text and use their lengths as span
     * offsets. They are loaded before any subclass builds text, because each subclass constructor
     * calls super first.
     */
    protected static String welcomeText;
    protected static String vipText;
    protected static String joinText;
    protected static String helpText;
    protected static String goldText;
    protected static String giftText;
    protected static String flowerText;
    protected static String levelText;
    protected static String mountPrefix;
    protected static String wealthText;
    protected static String separator;
    protected static String rankText;
    protected static String titleSuffix;
    protected static String nameText;
    protected static String ageText;
    protected static String statusText;
    protected static String sexText;
    protected static String commandPrefix;
    protected static String tipText;
    protected static String replyKeyword;
    protected static String challengeKeyword;
    protected static String wishKeyword;
    protected static String sentText;
    protected static String noticeText;
    protected static String selfNickname;
    protected static String hintText;
    protected static String emptyText;
    protected static String noMountText;
    protected static String messageSuffix;
    protected static String featherSuffix;
    /**
     * Resolved once from resources and passed to color spans and clickable spans.
     */
    protected static int colorDefault;
    protected static int colorSuperVip;
    protected static int colorHighlight;
    protected static int colorEmphasis;
    protected static int colorSecondary;
    protected static int colorPrefix;
    /**
     * Set only if a user is logged in at the first load; otherwise it stays 0, and no code here
     * updates it afterwards.
     */
    protected static long currentUserId;

    // Shared texts and colors are loaded once for all messages
    private static boolean resourcesLoaded = false;
    /**
     * This message's own context, used by subclasses for strings, resources and clickable spans.
     */
    protected Context context;
    /**
     * Styled text built by the subclass constructor; null until that constructor assigns it.
     */
    protected SpannableStringBuilder content;

    public SpannableMessage(Context context) {
        this.context = context;
        if (!resourcesLoaded) {
            // The flag is raised before loading, so the block runs once while the class stays
            // loaded, and every value comes from the first context passed.
            resourcesLoaded = true;
            Resources res = context.getResources();

            welcomeText = context.getString(AppResources.string.welcome_text);
            vipText = context.getString(AppResources.string.vip_text);
            joinText = context.getString(AppResources.string.join_text);
            helpText = context.getString(AppResources.string.help_text);
            goldText = context.getString(AppResources.string.gold_text);
            giftText = context.getString(AppResources.string.gift_text);
            flowerText = context.getString(AppResources.string.flower_text);
            levelText = context.getString(AppResources.string.level_text);
            mountPrefix = context.getString(AppResources.string.mount_prefix);
            wealthText = context.getString(AppResources.string.wealth_text);
            separator = context.getString(AppResources.string.separator);
            rankText = context.getString(AppResources.string.rank_text);
            titleSuffix = context.getString(AppResources.string.title_suffix);
            nameText = context.getString(AppResources.string.name_text);
            ageText = context.getString(AppResources.string.age_text);
            statusText = context.getString(AppResources.string.status_text);
            sexText = context.getString(AppResources.string.sex_text);
            commandPrefix = context.getString(AppResources.string.command_prefix);
            tipText = context.getString(AppResources.string.tip_text);
            replyKeyword = context.getString(AppResources.string.reply_keyword);
            challengeKeyword = context.getString(AppResources.string.challenge_keyword);
            wishKeyword = context.getString(AppResources.string.wish_keyword);
            sentText = context.getString(AppResources.string.sent_text);
            noticeText = context.getString(AppResources.string.notice_text);
            selfNickname = context.getString(AppResources.string.self_nickname);
            noMountText = context.getString(AppResources.string.no_mount_text);
            hintText = context.getString(AppResources.string.hint_text);
            emptyText = context.getString(AppResources.string.empty_text);
            messageSuffix = context.getString(AppResources.string.message_suffix);
            featherSuffix = context.getString(AppResources.string.feather_suffix);
            // When logged out this is skipped, leaving currentUserId unchanged.
            if (AccountUtils.isLoggedIn()) {
                currentUserId = UserSession.getUserInfo().getData().getId();
            }

            colorDefault = res.getColor(AppResources.color.chat_default);
            colorSecondary = res.getColor(AppResources.color.chat_secondary);
            colorHighlight = res.getColor(AppResources.color.chat_highlight);
            colorEmphasis = res.getColor(AppResources.color.chat_emphasis);
            colorSuperVip = res.getColor(AppResources.color.chat_super_vip);
            colorPrefix = res.getColor(AppResources.color.chat_prefix);
        }
    }

    /**
     * Returns the builder itself, not a copy, so a caller that edits it changes this message's
     * content.
     */
    public final SpannableStringBuilder getContent() {
        return content;
    }

}
