/*
 * Builds the chat line for one award winner: nickname, separator, current-user text, a fixed
 * phrase and the formatted coin amount, each piece colored in turn. The nickname becomes the self
 * nickname string when the winner is the logged-in user. A null user yields an empty builder.
 */
package com.lorrovio.lib.widget.chat.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.GodOfWealth;

public final class AwardMessage extends SpannableMessage {

    public AwardMessage(Context context, GodOfWealth.AwardUser user) {
        super(context);

        SpannableStringBuilder awardBuilder;

        if (user == null) {
            awardBuilder = new SpannableStringBuilder();
        } else {
            String userNickName = user.getUser().getNickName();
            // The session is read only after the login check passes, because the && stops at a
            // false first operand.
            if (AccountUtils.isLoggedIn() && user.getUser().getId() == UserSession.getUserInfo().getData().getId()) userNickName = this.context.getString(AppResources.string.self_nickname);
            String currentUser = user.getCurrentUser();
            String currentText = this.context.getString(AppResources.string.award_current_text);
            String coinText = this.context.getString(AppResources.string.award_coin_format, user.getObtainCoin());

            // The offsets below walk this concatenation piece by piece, each left starting at the
            // previous right, so the pieces must stay in the same order in both places.
            awardBuilder = new SpannableStringBuilder(userNickName + separator + currentUser + currentText + coinText);

            int left = 0;
            int right = userNickName.length();
            awardBuilder.setSpan(new ForegroundColorSpan(colorHighlight), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            left = right;
            right = left + separator.length();
            awardBuilder.setSpan(new ForegroundColorSpan(colorDefault), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            left = right;
            right = left + currentUser.length();
            awardBuilder.setSpan(new ForegroundColorSpan(colorHighlight), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            left = right;
            right = left + currentText.length();
            awardBuilder.setSpan(new ForegroundColorSpan(colorDefault), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            left = right;
            // The coin text is split into two emphasis spans three chars before the end. A coin
            // text of 8 chars gets one span over its first 5 chars and one over its last 3. This
            // needs a coin text at least 3 chars long.
            right = awardBuilder.length() - 3;
            awardBuilder.setSpan(new ForegroundColorSpan(colorEmphasis), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            left = right;
            right = awardBuilder.length();
            awardBuilder.setSpan(new ForegroundColorSpan(colorEmphasis), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        this.content = awardBuilder;
    }
}
