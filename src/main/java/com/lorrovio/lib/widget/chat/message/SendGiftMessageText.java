/*
 * Formats a gift-send event as sender, sentText, receiver, gift count, noticeText and gift name.
 * Both nicknames get clickable user spans, sentText gets the default color, and everything after
 * the receiver gets the emphasis color. Levels for both users come from their finance values via
 * LevelUtil. Each user's prefix is inserted before their own name. When the event has win-coin
 * entries, a trailing goldText, giftText and flowerText segment is appended.
 */
package com.lorrovio.lib.widget.chat.message;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.model.ChatUserInfo;
import com.lorrovio.lib.model.Message;
import com.lorrovio.lib.widget.chat.span.UserSpan;

public final class SendGiftMessageText extends SpannableMessageText {

	private SpannableStringBuilder text;
	
	public SendGiftMessageText(Message.SendGiftModel model, TextView view) {
		super(view.getContext());
		
		Message.From f = model.getData().getFrom();
		Message.To 	t = model.getData().getTo();
		long userId 		= f.getId();
		String userNick 	= f.getNickName();
		int userType 		= f.getType();
		
		Protocol.VipLevel userVip 	= f.getVipType();
		long		userLevel 		= LevelUtil.getLevelInfo(f.getFinance()).getLevel();
		
		long	 otherId 	= t.getId();
		String	 otherNick 	= t.getNickName();
		int		 otherType 	= t.getType();
		
		Protocol.VipLevel 	otherVip = t.getVipType();
		long		otherLevel = LevelUtil.getLevelInfo(t.getFinance()).getLevel();
		
		String 		giftName= model.getData().getGift().getName();
		// The count is shown as its decimal string directly after the receiver's nickname.
		String 		giftHint= Long.toString(model.getData().getGift().getCount());
		
		ChatUserInfo userInfo 	= new ChatUserInfo(userId, userNick, userVip, userType, userLevel,false);
		ChatUserInfo otherInfo 	= new ChatUserInfo(otherId, otherNick, otherVip, otherType, otherLevel, false);
		
		text = new SpannableStringBuilder(userNick + sentText + otherNick + giftHint + noticeText + giftName);
		
		text.setSpan(new UserSpan(context, colorHighlight, userInfo), 0, userNick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		int start = userNick.length() + sentText.length();
		text.setSpan(new ForegroundColorSpan(colorDefault), userNick.length(), start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		text.setSpan(new UserSpan(context, colorHighlight, otherInfo), start, start + otherNick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		int currStart = start + otherNick.length();
		// currStart is the end of the receiver's nickname, so the count, noticeText and gift name
		// share one emphasis span.
		text.setSpan(new ForegroundColorSpan(colorEmphasis), currStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		SpannableStringBuilder prefix = buildPrefix(otherInfo.getLevel(), otherInfo.getType(), otherInfo.getVipType(), otherId);
		// currStart minus the receiver's nickname length equals start, where the receiver's name
		// begins. This insert must come before the one at 0, because inserting the sender's prefix
		// first would shift that offset.
		text.insert(currStart-otherNick.length(), prefix);
		
		prefix = buildPrefix(userInfo.getLevel(), userInfo.getType(), userInfo.getVipType(), userId);
		text.insert(0, prefix);
		
		// Only the first win-coin value is formatted into giftText. goldText gets the default
		// color and the rest gets emphasis.
		if (model.getData().getWinCoin().length > 0) {
			String extText = String.format(giftText, model.getData().getWinCoin()[0]);
			SpannableStringBuilder msgExt = new SpannableStringBuilder(goldText + extText + flowerText);
			msgExt.setSpan(new ForegroundColorSpan(colorDefault), 0, goldText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			msgExt.setSpan(new ForegroundColorSpan(colorEmphasis), goldText.length(), msgExt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			text.insert(text.length(), msgExt);

		}
		
		content = text;
	}
}
