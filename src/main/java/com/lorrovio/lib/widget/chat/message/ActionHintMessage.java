/*
 * Builds the styled text for a system hint line in chat. Text that opens with the shared command
 * prefix is colored piece by piece, and the keywords it holds pick what is laid over it: a
 * register span and a login span, a login-or-recharge span, or a plain highlight from the tip text
 * onward. Any other text is passed whole to the emoticon loader. The finished builder becomes the
 * message content.
 */
package com.lorrovio.lib.widget.chat.message;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.helper.EmoticonLoader;
import com.lorrovio.lib.widget.chat.span.LoginSpan;
import com.lorrovio.lib.widget.chat.span.LoginToastSpan;
import com.lorrovio.lib.widget.chat.span.RegisterSpan;

public final class ActionHintMessage extends SpannableMessage {

    public ActionHintMessage(String action, TextView targetView) {
        super(targetView.getContext());

        SpannableStringBuilder actionBuilder = new SpannableStringBuilder(action);

        if (action.startsWith(commandPrefix)) {
            actionBuilder.setSpan(new ForegroundColorSpan(colorPrefix), 0, commandPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Assumes the order prefix, reply keyword, challenge keyword, as indexOf finds first
            // occurrences. With a 2-char prefix, reply at 5 (2 chars), challenge at 10 (2 chars)
            // and 15 chars in all, spans fall on [0,2) prefix, [2,5) secondary, [5,7) register,
            // [7,10) secondary, [10,12) login and [12,15) secondary.
            if (action.contains(replyKeyword) && action.contains(challengeKeyword)) {
                int left = action.indexOf(replyKeyword);
                int right;
                actionBuilder.setSpan(new ForegroundColorSpan(colorSecondary), commandPrefix.length(), left, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                right = left + replyKeyword.length();
                actionBuilder.setSpan(new RegisterSpan(context, colorHighlight), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                left = right;
                right = action.indexOf(challengeKeyword);
                actionBuilder.setSpan(new ForegroundColorSpan(colorSecondary), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                left = right;
                right = left + challengeKeyword.length();
                actionBuilder.setSpan(new LoginSpan(context, colorHighlight), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                left = right;
                right = action.length();
                actionBuilder.setSpan(new ForegroundColorSpan(colorSecondary), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (action.contains(wishKeyword)) {
                int left = action.indexOf(wishKeyword);
                int right;
                actionBuilder.setSpan(new ForegroundColorSpan(colorSecondary), commandPrefix.length(), left, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                right = left + wishKeyword.length();
                // The inclusive flags let this span grow over text later inserted at either edge,
                // unlike the exclusive spans around it.
                actionBuilder.setSpan(new LoginToastSpan(context, colorHighlight), left, right, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                left = right;
                right = action.length();
                actionBuilder.setSpan(new ForegroundColorSpan(colorSecondary), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (action.contains(tipText)) {
                int left = action.indexOf(tipText);
                int right = action.length();
                actionBuilder.setSpan(new ForegroundColorSpan(colorHighlight), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            int left = 0;
            int right = actionBuilder.length();
            // Non-command text hands its whole range [0, length) to the loader, together with the
            // target view, the default color and the chat_emoticons array.
            EmoticonLoader.loadEmoticon(context, targetView, actionBuilder, left, right, colorDefault, AppResources.array.chat_emoticons);
        }

        this.content = actionBuilder;
    }

}
