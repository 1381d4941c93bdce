package com.lorrovio.lib.widget.chat.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.CacheStore;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.ui.RoomState;

/**
 * Base for chat lines that name users: it builds the badge prefix (star or level icon, then the
 * VIP icon) that goes before a nickname.
 */
public class SpannableMessageText extends SpannableMessage {
    /**
     * Icon height in dp, about the height of a chat line.
     */
    private static final int ICON_HEIGHT_DP = 16;

    /**
     * Text between a winner's name and the reward of a slot-machine win.
     */
    protected static String idleText;

    public SpannableMessageText(Context context) {
        super(context);
        if (idleText == null) {
            idleText = context.getString(AppResources.string.slot_win_prefix);
        }
    }

    /**
     * The room's star (its id, or the star privilege type) gets the star badge
     * of the room's star level; anyone else the icon of the given level, unless the id is 0 (no
     * known user). Common, super and trial VIPs get their VIP icon after it. Each icon is followed
     * by a space.
     */
    protected SpannableStringBuilder buildPrefix(long level, int type, CacheStore.Protocol.VipLevel vipLevel,
            long userId) {
        SpannableStringBuilder prefix = new SpannableStringBuilder();
        boolean isStar = type == CacheStore.Protocol.PrivType.STAR.getValue()
                || (userId != 0 && userId == RoomState.getStarId());
        if (isStar) {
            appendIcon(prefix, LevelUtil.getBadgeIcon(RoomState.getStarLevel()));
        } else if (userId != 0) {
            appendIcon(prefix, LevelUtil.getLevelIcon((int) level));
        }

        if (vipLevel == CacheStore.Protocol.VipLevel.COMMON_VIP) {
            appendIcon(prefix, AppResources.drawable.vip_common);
        } else if (vipLevel == CacheStore.Protocol.VipLevel.SUPER_VIP) {
            appendIcon(prefix, AppResources.drawable.vip_super);
        } else if (vipLevel == CacheStore.Protocol.VipLevel.TRIAL_VIP) {
            appendIcon(prefix, AppResources.drawable.vip_trial);
        }
        return prefix;
    }

    /**
     * The drawable is scaled to the icon height, keeping its aspect ratio; one without an
     * intrinsic size is drawn square.
     */
    private void appendIcon(SpannableStringBuilder builder, int drawableId) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        if (drawable == null) {
            return;
        }
        int height = (int) (ICON_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        int width = height;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        }
        drawable.setBounds(0, 0, width, height);
        int start = builder.length();
        builder.append('\uFFFC');
        builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, start + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(' ');
    }
}
