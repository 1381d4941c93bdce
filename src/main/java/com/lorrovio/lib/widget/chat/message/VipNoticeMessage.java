/*
 * Builds a VIP notice from a chat item: a formatted sentence with the user's name as a clickable
 * user span, and the inherited prefix put in front of the name.
 */
package com.lorrovio.lib.widget.chat.message;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.CacheStore.Protocol.VipLevel;
import com.lorrovio.lib.model.ChatUserInfo;
import com.lorrovio.lib.widget.chat.ChatItem;
import com.lorrovio.lib.widget.chat.span.UserSpan;

public final class VipNoticeMessage extends SpannableMessageText {

    public VipNoticeMessage(ChatItem vipNotice, TextView targetView) {
        super(targetView.getContext());

        String userName = vipNotice.getUserName();
        VipLevel vipLevel = vipNotice.getPayload();
        long orderNumber = vipNotice.getSeqNo();
        long paymentDate = vipNotice.getTimestamp();
        long userId = vipNotice.getUserId();
        boolean vipHiding = vipNotice.isRead();
        boolean isSelf = vipNotice.isSelf();

        // The self format takes the payment date as its second argument; the other format takes
        // the order number.
        String vipNoticeText = context.getString(isSelf ? AppResources.string.vip_notice_self_format : AppResources.string.vip_notice_format, userName, isSelf ? paymentDate : orderNumber);

        SpannableStringBuilder vipNoticeBuilder = new SpannableStringBuilder(vipNoticeText);

        // The name span starts at a fixed offset, 5 for the self format and 4 otherwise, so each
        // format string must put the name there.
        int left = isSelf ? 5 : 4;
        int right = left + userName.length();
        vipNoticeBuilder.setSpan(new UserSpan(context, vipLevel == VipLevel.SUPER_VIP ? colorSuperVip : colorHighlight, new ChatUserInfo(userId, userName, vipLevel, 0, orderNumber, vipHiding)), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Inserting at the name's start shifts the exclusive name span right instead of widening
        // it.
        vipNoticeBuilder.insert(left, buildPrefix(orderNumber, 0, vipLevel, userId));

        this.content = vipNoticeBuilder;
    }

}
