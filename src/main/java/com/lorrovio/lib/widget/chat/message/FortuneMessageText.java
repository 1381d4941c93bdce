/*
 * Builds the styled chat line for a fortune event. It shows the sender's nickname as a clickable
 * UserSpan, then hintText in the default color, then emptyText with no color span, then the
 * formatted fortune_message hint in the emphasis color. The sender's level/VIP prefix goes in
 * front. The level is derived from the sender's finance value through LevelUtil, not read from the
 * message.
 */
package com.lorrovio.lib.widget.chat.message;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.model.ChatUserInfo;
import com.lorrovio.lib.model.Message;
import com.lorrovio.lib.widget.chat.span.UserSpan;

public final class FortuneMessageText extends SpannableMessageText {

	private SpannableStringBuilder text;
	
	public FortuneMessageText(Message.FortuneModel model, TextView view) {
		super(view.getContext());
		
		Message.From f = model.getData().getFrom();
		long userId = f.getId();
		String userNick = f.getNickName();
		int userType = f.getType();
		Protocol.VipLevel userVip = f.getVipType();
		long		userLevel = LevelUtil.getLevelInfo(f.getFinance()).getLevel();
		int count = model.getData().getCount();
		String hint = context.getString(AppResources.string.fortune_message, count);
		ChatUserInfo userInfo = new ChatUserInfo(userId, userNick, userVip, userType, userLevel,false);
		text = new SpannableStringBuilder(userNick + hintText + emptyText + hint);
		text.setSpan(new UserSpan(context, colorHighlight, userInfo), 0, userNick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		int start = userNick.length() + hintText.length();
		text.setSpan(new ForegroundColorSpan(colorDefault), userNick.length(), start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Skipping past emptyText leaves it without a color span. For example, with a nickname of
		// length 3, hintText of 4 and emptyText of 1, the default span is [3,7) and the emphasis
		// span runs from 8 to the end.
		start += emptyText.length();
		text.setSpan(new ForegroundColorSpan(colorEmphasis), start,  text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		SpannableStringBuilder prefix = buildPrefix(userInfo.getLevel(), userInfo.getType(), userInfo.getVipType(), userId);
		// The prefix is inserted only after every span is set, so the offsets above are plain
		// string positions. The builder then shifts the existing spans right by the prefix length.
		text.insert(0, prefix);
		
		content = text;
	}
}
