/*
 * Shows a slot-machine win as the winner's nickname, idleText and the reward name looked up by
 * reward key, each in its own color. The line is built only when the model has a user and both the
 * nickname and the reward name pass the isEmpty check. Otherwise the content is an empty builder.
 * Here the nickname gets a plain color span and no prefix.
 */
package com.lorrovio.lib.widget.chat.message;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.model.SlotWinResult;
import com.lorrovio.sdk.util.StringUtils;

public final class SlotWinMessageText extends SpannableMessageText {

    public SlotWinMessageText(SlotWinResult.Data model, TextView view) {
        super(view.getContext());

        SpannableStringBuilder text = new SpannableStringBuilder("");

        if (model.getUser() != null) {
            String userNickName = model.getUser().getNickName();

            String giftName = Protocol.RewardType.getRewardNames().get(model.getRewardKey());
            if (!StringUtils.isEmpty(userNickName) && !StringUtils.isEmpty(giftName)) {
                text.append(userNickName + idleText + giftName);
                text.setSpan(new ForegroundColorSpan(colorHighlight), 0, userNickName.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new ForegroundColorSpan(colorDefault), userNickName.length(),
                        userNickName.length() + idleText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The emphasis span runs from the end of idleText to the end of giftName, which is
                // also the end of the text.
                text.setSpan(new ForegroundColorSpan(colorEmphasis),
                        userNickName.length() + idleText.length(),
                        userNickName.length() + idleText.length() + giftName.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        content = text;
    }
}
