/*
 * Prepends the system_notice_prefix string to the HTML-stripped notice text. Emoticon loading then
 * runs over the whole result, prefix included, in the secondary color. A null model leaves only
 * the prefix.
 */
package com.lorrovio.lib.widget.chat.message;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.EmoticonLoader;
import com.lorrovio.lib.model.Message;

public final class SystemNoticeMessageText extends SpannableMessage {

	public SystemNoticeMessageText(Message.SystemNoticeModel model, TextView view) {
		
		super(view.getContext());
		
        String systemMessage = "";
        if (model != null) {
            systemMessage = AppHelper.stripHtml(model.getData().getMessage());
        }
        SpannableStringBuilder text = new SpannableStringBuilder(
                context.getString(AppResources.string.system_notice_prefix) + systemMessage);
        EmoticonLoader.loadEmoticon(context, view, text, 0, text.length(), colorSecondary, AppResources.array.emoticons);
		content = text;
	}
}
