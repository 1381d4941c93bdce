/*
 * Builds a song-refused notice from nameText, statusText and the HTML-stripped song name. nameText
 * gets the highlight color and the other two segments get the default color. It takes a Context
 * directly rather than a TextView.
 */
package com.lorrovio.lib.widget.chat.message;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.model.Message;

public final class SongRefuseMessageText extends SpannableMessage {

	public SongRefuseMessageText(Context context, Message.SongRefuseModel model) {

		super(context);
		
        String songName = "";
        // With a null model the song name is empty, and the last span collapses to zero length at
        // the end of statusText.
        if (model != null) {
            songName = AppHelper.stripHtml(model.getData().getSongName());
        }
        SpannableStringBuilder text = new SpannableStringBuilder(nameText
                + statusText + songName);
        int start = 0;
        int end = nameText.length();
        text.setSpan(new ForegroundColorSpan(colorHighlight), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        end += statusText.length();
        text.setSpan(new ForegroundColorSpan(colorDefault), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        end += songName.length();
        text.setSpan(new ForegroundColorSpan(colorDefault), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		content = text;
	}
}
