/*
 * Renders a mute notice as target name, separator, issuer name, two spaces, wealthText, the time
 * value and titleSuffix. Both names are stripped of HTML and get clickable UserSpans built with no
 * VIP, type 0 and level 0. All remaining segments get the default color. When the model is null,
 * every id, name and time falls back to 0 or empty, so the name spans have zero length.
 */
package com.lorrovio.lib.widget.chat.message;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.model.ChatUserInfo;
import com.lorrovio.lib.model.Message;
import com.lorrovio.lib.widget.chat.span.UserSpan;

public final class ShutUpMessageText extends SpannableMessageText {

	public ShutUpMessageText(Message.ShutUpModel model, TextView view) {
		super(view.getContext());

		long fromId = 0;
		long toId = 0;
        String fromName = "";
        String toName = "";
        long shutUpTime = 0;
        if (model != null) {
        	Message.ShutUpModel.Data data = model.getData();
        	fromId = data.getFromId();
            fromName = AppHelper.stripHtml(data.getFromName());
            toId = data.getToId();
            toName = AppHelper.stripHtml(data.getToName());
            shutUpTime = data.getTime();
        }
        ChatUserInfo to = new ChatUserInfo(toId, toName, Protocol.VipLevel.NONE, 0, 0, false);
        ChatUserInfo from = new ChatUserInfo(fromId, fromName, Protocol.VipLevel.NONE, 0, 0, false);
        SpannableStringBuilder text = new SpannableStringBuilder(toName + separator + fromName + "  "
                + wealthText + shutUpTime + titleSuffix);
        int start = 0;
        int end = toName.length();
        text.setSpan(new UserSpan(context, colorHighlight, to), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        end += separator.length();
        text.setSpan(new ForegroundColorSpan(colorDefault), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        end += fromName.length();
        text.setSpan(new UserSpan(context, colorHighlight, from), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        // The +2 covers the two spaces placed before wealthText in the concatenation. This span
        // therefore runs from the end of fromName through wealthText.
        end += wealthText.length() + 2;
        text.setSpan(new ForegroundColorSpan(colorDefault), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        // The time is appended in its decimal form, so its width is the length of that string;
        // 120, for example, takes 3 characters.
        end += ("" + shutUpTime).length();
        text.setSpan(new ForegroundColorSpan(colorDefault), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        text.setSpan(new ForegroundColorSpan(colorDefault), start, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder toIcon = buildPrefix(0, 0,
        		Protocol.VipLevel.NONE, toId);
        text.insert(0, toIcon);
        SpannableStringBuilder fromIcon = buildPrefix(0, 0,
                Protocol.VipLevel.NONE, fromId);
        // toIcon is already at 0, so this index is where fromName starts after the first
        // insertion. That places the issuer's icon directly before their name.
        text.insert((toIcon + toName + separator).length(), fromIcon);
		content = text;
	}
}
