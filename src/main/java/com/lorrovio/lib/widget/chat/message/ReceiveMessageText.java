/*
 * Turns a received chat message into one styled line; when there is no sender, the content is an
 * empty builder. With a recipient, the line is sender, a connector chosen by the recipient's
 * private flag and shutUp, recipient, joinText and a newline. The message body follows in the
 * secondary color, with emoticons and a highlighted wish keyword. Without a recipient, the line is
 * sender, joinText, newline and body. Each named user gets a clickable UserSpan and a level/VIP
 * prefix, and a super-VIP sender's color is also spread over the body.
 */
package com.lorrovio.lib.widget.chat.message;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.helper.EmoticonLoader;
import com.lorrovio.lib.model.ChatUserInfo;
import com.lorrovio.lib.model.Message;
import com.lorrovio.lib.widget.chat.span.LoginToastSpan;
import com.lorrovio.lib.widget.chat.span.UserSpan;

public final class ReceiveMessageText extends SpannableMessageText {

	public ReceiveMessageText(Message.ReceiveModel model, TextView view, boolean shutUp) {

		super(view.getContext());
		
		SpannableStringBuilder text;
		Message.From f = model.getFrom();
		if (f != null) {
			long userId = f.getId();
			String userNickName = f.getNickName();
			Protocol.VipLevel userVip = f.getVipType();
			int userType = f.getType();
			long userLevel = model.getLevel();
			ChatUserInfo userInfo = new ChatUserInfo(userId, userNickName, userVip,
					userType, userLevel,false);
			// Super-VIP senders are drawn in colorSuperVip and others in colorHighlight. The same
			// color later covers the body.
			int color = (f.getVipType() == Protocol.VipLevel.SUPER_VIP) ? colorSuperVip  : colorHighlight;
			
			Message.To to = model.getTo();
			if (to != null) {
			    // Only the shown name changes to selfNickname. userInfo was built above with the
			    // original nickname, so the span keeps that one.
			    if (currentUserId == userId) {
			        userNickName = selfNickname;
			    }
			    
	            int destColor = to.getVipType() == Protocol.VipLevel.SUPER_VIP  ? colorSuperVip  : colorHighlight;
	            long destUserId = to.getId();
	            String destUserNickname =  model.getTo().getNickName();
	            if(currentUserId == to.getId()){
	            	destUserNickname = selfNickname;
                }
	            Protocol.VipLevel destUserVip = to.getVipType();
	            int destUserType = to.getType();
	            long destUserLevel = to.getLevel();
	            ChatUserInfo destUserInfo = new ChatUserInfo(destUserId, destUserNickname, destUserVip,
	                    destUserType, destUserLevel, false);
	            
	            // This is a non-short-circuit boolean AND: vipText is used only when the
	            // recipient's private flag and shutUp are both true, otherwise welcomeText.
	            String desc = ((model.getTo().getPrivate() & shutUp) == true) ? vipText : welcomeText;

	            text = new SpannableStringBuilder(userNickName + desc + destUserNickname + joinText + "\n");
	            // The offsets step through the segments in concatenation order. joinText and the
	            // newline get no span.
	            int start = 0;
	            int end = userNickName.length();
                text.setSpan(new UserSpan(context, color, userInfo), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = end;
                end += desc.length();
                text.setSpan(new ForegroundColorSpan(colorDefault), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = end;
                end += destUserNickname.length();
                text.setSpan(new UserSpan(context, destColor, destUserInfo), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    
                SpannableStringBuilder prefix = buildPrefix(userLevel, userType, userVip, userId);
                text.insert(0, prefix);
                SpannableStringBuilder destPrefix = buildPrefix(destUserLevel, destUserType, destUserVip, destUserId);
                // The sender's prefix is already at 0, so the string length of prefix plus
                // nickname plus desc is the position just before the recipient's nickname.
                // Inserting there puts the recipient's prefix directly in front of their name.
                text.insert((prefix + userNickName + desc).length(), destPrefix);

                String destMsg = model.getContent();
                SpannableStringBuilder destMsgText = new SpannableStringBuilder(destMsg);
                destMsgText.setSpan(new ForegroundColorSpan(colorSecondary), 0,
                			destMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                
				// Emoticons are resolved on the body alone before it is appended, so the range 0
				// to length refers only to the body.
				EmoticonLoader.loadEmoticon(context, view, destMsgText, 0, destMsgText.length(),
							colorSecondary, AppResources.array.emoticons);
                
                // special for wish.
                if (destMsg.contains(wishKeyword)) {
                	// Only the first occurrence of the keyword is marked, and that span is
                	// inclusive at both ends.
                	int start1 = destMsg.indexOf(wishKeyword);
                	int end1 = start1 + wishKeyword.length();
                	destMsgText.setSpan(new LoginToastSpan(context, context.getResources().getColor(AppResources.color.wish_keyword)), start1, end1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                
                text.insert(text.length(), destMsgText);
                
                if (f.getVipType() == Protocol.VipLevel.SUPER_VIP) {
                    // The body is the last thing appended, so its start is found by subtracting
                    // the content length from the total length.
                    int contentStart = text.length()
                            - model.getContent().length();
                    text.setSpan(
                            new UserSpan(context, color, userInfo),
                            contentStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else {
               // The newline and body follow joinText directly. The emoticon loading below covers
               // everything after the nickname.
               String userMessage = userNickName + joinText + "\n" + model.getContent();
                text = new SpannableStringBuilder(userMessage);
                int start = 0;
                int end = userNickName.length();
                text.setSpan(new UserSpan(context, color, userInfo),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = end;
                end = text.length();
                EmoticonLoader.loadEmoticon(context, view, text, start, end,
                        colorSecondary, AppResources.array.emoticons);

                if (f.getVipType() == Protocol.VipLevel.SUPER_VIP) {
					int contentStart = text.length()
							- model.getContent().length();
					text.setSpan(
							new UserSpan(context, color, userInfo),
							contentStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				// The prefix goes in last so the span offsets set above need no adjustment.
				SpannableStringBuilder prefix = buildPrefix(model.getLevel(), f.getType(), f.getVipType(), f.getId());
	            text.insert(0, prefix);
			}
		}
		else
		{
			text = new SpannableStringBuilder("");	
		}
		content = text;
	}	
}
