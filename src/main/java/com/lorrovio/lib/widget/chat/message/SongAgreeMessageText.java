/*
 * Builds a song-accepted notice: nickname, sexText, the song name between << and >>, then ageText.
 * The nickname gets the secondary color and everything after it gets the default color. The song
 * name is stripped of HTML, while the nickname is used as received.
 */
package com.lorrovio.lib.widget.chat.message;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.model.Message;

public final class SongAgreeMessageText extends SpannableMessage {

	public SongAgreeMessageText(Context context, Message.SongAgreeModel model) {
		super(context);
		
        String nickName = "";
        String songName = "";
        // A null model leaves both names empty, so the nickname span has zero length at 0.
        if (model != null) {
            Message.SongAgreeModel.Data data = model.getData();
            nickName = data.getNickName();
            songName = AppHelper.stripHtml(data.getSongName());
        }
        SpannableStringBuilder text = new SpannableStringBuilder(
                nickName + sexText + "<<" + songName + ">>" + ageText);
        int start = 0;
        int end = nickName.length();
        text.setSpan(new ForegroundColorSpan(colorSecondary), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        end = text.length();
        text.setSpan(new ForegroundColorSpan(colorDefault), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		content = text;
	}
}
