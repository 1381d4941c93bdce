/*
 * Formats a treasure notice from three string resources: a user line containing the nickname, a
 * count line and a suffix. The sender's nickname becomes selfNickname when a logged-in session's
 * user id matches the sender's. The nickname is a clickable user span, the rest of the user line
 * is default, the count line is emphasis and the suffix is highlight. The level/VIP prefix is
 * inserted last, and a null model leaves the content null.
 */
package com.lorrovio.lib.widget.chat.message;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.ChatUserInfo;
import com.lorrovio.lib.model.Message;
import com.lorrovio.lib.widget.chat.span.UserSpan;

public final class TreasureNotifyMessageText extends SpannableMessageText {

    public TreasureNotifyMessageText(Message.TreasureNotifyModel treasureNotifyModel, TextView view) {
        super(view.getContext());

        SpannableStringBuilder text = null;

        if (treasureNotifyModel != null) {
            Message.TreasureNotifyModel.Data data = treasureNotifyModel.getData();
            Message.From f = data.getFrom();
            String userNickName = f.getNickName();
            long userId = f.getId();
            int count = data.getCount();
            if (AccountUtils.isLoggedIn()
                    && UserSession.getUserInfo().getData().getId() == userId) {
                userNickName = selfNickname;
            }

            // The spans below treat the nickname as the first characters of text1, since the
            // UserSpan covers 0 to the nickname length.
            String text1 = context.getString(AppResources.string.treasure_notify_user, userNickName);
            String text2 = context.getString(AppResources.string.treasure_notify_count, count);
            String text3 = context.getString(AppResources.string.treasure_notify_suffix);
            text = new SpannableStringBuilder(text1 + text2 + text3);

            Protocol.VipLevel userVip = f.getVipType();
            // Super-VIP senders use colorSuperVip for the name span, and all others use
            // colorHighlight.
            int color = (f.getVipType() == Protocol.VipLevel.SUPER_VIP) ? colorSuperVip
                    : colorHighlight;

            int userType = f.getType();

            // The level is derived from the finance value, not read from the message.
            long userLevel = LevelUtil.getLevelInfo(f.getFinance()).getLevel();

            ChatUserInfo userInfo = new ChatUserInfo(userId, userNickName, userVip,
                    userType, userLevel, false);
            text.setSpan(
                    new UserSpan(context, color, userInfo),
                    0, userNickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            text.setSpan(new ForegroundColorSpan(colorDefault), userNickName.length(),
                    text1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Span boundaries come from the lengths of the three resource strings. For example,
            // lengths 10, 6 and 4 with a nickname of length n give the spans [n,10), [10,16) and
            // [16,20).
            text.setSpan(new ForegroundColorSpan(colorEmphasis), text1.length(), text1.length() + text2.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            text.setSpan(new ForegroundColorSpan(colorHighlight), text1.length() + text2.length(),
                    text1.length() + text2.length() + text3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder prefix = buildPrefix(userLevel, userType, userVip, userId);
            text.insert(0, prefix);
        }

        content = text;
    }
}
