/*
 * Announces a treasure-room award using the treasure_room_award string with a nickname and a coin
 * amount. Without a current award user, it names selfNickname with otherCoin, and the id is the
 * logged-in user's or 0. With an award user, it uses that user's id, a level derived from finance,
 * and obtainCoin. It also uses their nickname unless their id matches the logged-in user's. Null
 * data leaves the content null.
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

public final class TreasureRoomMessageText extends SpannableMessageText {

    public TreasureRoomMessageText(Message.TreasureRoomModel.Data data, TextView view) {
        super(view.getContext());

        SpannableStringBuilder text = null;

        if (null != data) {

            long userId = 0;
            String userNickName;
            long level = 0;

            Message.TreasureRoomModel.AwardUser awardUser = data.getCurrentAwardUser();

            userNickName = selfNickname;
            if (AccountUtils.isLoggedIn()) {
                userId = UserSession.getUserInfo().getData().getId();
            }
            int otherCoin = data.getOtherCoin();
            if (awardUser != null) {
                // This comparison runs before userId is overwritten below, so it checks against
                // the session id. If both ids are 42, for example, the shown name stays
                // selfNickname.
                userNickName = (awardUser.getUserId() != userId) ? awardUser.getNickName()
                        : userNickName;
                otherCoin = data.getObtainCoin();
                level = LevelUtil.getLevelInfo(awardUser.getFinance()).getLevel();
                userId = awardUser.getUserId();
            }

            text = new SpannableStringBuilder(context.getString(
                    AppResources.string.treasure_room_award, userNickName, otherCoin));

            ChatUserInfo winnerInfo = new ChatUserInfo(userId, userNickName,
                    Protocol.VipLevel.NONE, 0, level, false);
            // The name span assumes the formatted string starts with the nickname.
            text.setSpan(new UserSpan(context, colorHighlight, winnerInfo),
                    0, userNickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            text.setSpan(new ForegroundColorSpan(colorEmphasis),
                    userNickName.length(), text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // No VIP and type 0 are passed, matching the ChatUserInfo above. The level is 0 unless
            // an award user supplied one.
            SpannableStringBuilder prefix = buildPrefix(level, 0,
                    Protocol.VipLevel.NONE, userId);
            text.insert(0, prefix);

        }

        content = text;
    }
}
