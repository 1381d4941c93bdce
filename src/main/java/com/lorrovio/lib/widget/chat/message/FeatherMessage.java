/*
 * Builds the chat line for a feather gift: sender name, sent text, the star's nickname from
 * RoomState and the feather suffix, colored highlight, default, highlight and emphasis. The
 * sender's name becomes the self nickname when the logged-in user sent it.
 */
package com.lorrovio.lib.widget.chat.message;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.Message;
import com.lorrovio.lib.ui.RoomState;

public final class FeatherMessage extends SpannableMessageText {

    public FeatherMessage(Message.SendFeatherModel sendFeather, TextView targetView) {
        super(targetView.getContext());

        // The model and its data are read without a null check, so a feather message needs a
        // non-null model.
        String userName = sendFeather.getData().getNickName();
        long userId = sendFeather.getData().getId();
        if (AccountUtils.isLoggedIn() && UserSession.getUserInfo().getData().getId() == userId) userName = selfNickname;
        String sendFeatherText = sentText;
        String starNickName = RoomState.getStarNickName();
        String suffixText = featherSuffix;

        SpannableStringBuilder sendFeatherBuilder = new SpannableStringBuilder(userName + sendFeatherText + starNickName + suffixText);

        // Each span starts where the previous one ended; a 4-char name and a 2-char sent text put
        // the star's name from index 6.
        int left = 0;
        int right = userName.length();
        sendFeatherBuilder.setSpan(new ForegroundColorSpan(colorHighlight), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        left = right;
        right = left + sendFeatherText.length();
        sendFeatherBuilder.setSpan(new ForegroundColorSpan(colorDefault), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        left = right;
        right = left + starNickName.length();
        sendFeatherBuilder.setSpan(new ForegroundColorSpan(colorHighlight), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        left = right;
        right = left + suffixText.length();
        sendFeatherBuilder.setSpan(new ForegroundColorSpan(colorEmphasis), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.content = sendFeatherBuilder;
    }

}
