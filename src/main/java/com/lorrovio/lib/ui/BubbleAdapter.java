/*
 * Fills one bubble view for a SmoothBubbingLayout from a data object, choosing the content by its
 * runtime type: a gift send, a slot win, or one of three treasure messages. A view is inflated
 * only when none is passed in, and a ViewHolder kept in its tag holds the five child views so
 * recycled views skip the lookups. Each branch first sets which of badge, icon and body are
 * visible, then fills the texts. A data object of any other type leaves the view as it was.
 */
package com.lorrovio.lib.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.CacheStore;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.GiftManager;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.LiveRoomHelper;
import com.lorrovio.lib.model.GiftListResult;
import com.lorrovio.lib.model.Message;
import com.lorrovio.lib.model.SlotWinResult;
import com.lorrovio.lib.widget.SmoothBubbingLayout;
import com.lorrovio.sdk.util.StringUtils;

/**
 * 礼物，中奖，宝箱通知显示数据适配器
 */
public final class BubbleAdapter implements SmoothBubbingLayout.BuildChildViewListener {
    /**
     * Used both to inflate new rows and to format every localized string below.
     */
    private Context context;

    public BubbleAdapter(Context context) {
        this.context = context;
    }

    /**
     * 显示礼物，中奖，宝箱通知
     * @param data(用户送礼物,SendGiftModel，中奖信息,SlotWinResult.Data,宝箱通知,TreasureMarqueeModel,TreasureNoticeModel,TreasureAwardModel)
     * @return view
     */
    @Override
    public final View buildChildView(Object data, View convertView) {
        // Only a freshly inflated view gets a holder, so the cast below relies on every
        // convertView passed in having come from this method.
        if (convertView == null) {
            convertView = View.inflate(context, AppResources.layout.bubble_item, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (data instanceof Message.SendGiftModel) {
            holder.badgeView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.bodyView.setVisibility(View.VISIBLE);
            //设置发送礼物用户的用户名
            final Message.SendGiftModel giftData = (Message.SendGiftModel) data;
            // A missing sender or recipient shows an empty name rather than failing.
            final Message.From from = giftData.getData().getFrom();
            holder.nameView.setText(from != null ? from.getNickName() : "");
            //此次赠送对方
            final Message.To to = giftData.getData().getTo();
            holder.messageView.setText(context.getString(AppResources.string.gift_sent_to, to != null ? to.getNickName() : ""));
            //xx个xx
            final Message.Gift gift = giftData.getData().getGift();
            // With no gift in the message the count becomes 0 and the catalog is searched for id
            // 0; name and picture always come from the catalog entry, not from the message.
            long count = gift != null ? gift.getCount() : 0L;
            GiftListResult.Gift foundGift = GiftManager.findGiftById(gift != null ? gift.getId() : 0L);
            holder.bodyView.setText(context.getString(AppResources.string.gift_count_name, count, foundGift.getName()));
            // The icon is loaded at 48 dp square, converted to pixels for the current screen.
            ImageLoader.loadImage(holder.iconView, foundGift.getPicUrl(), DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(48), 0);
            // Every rendered gift bubble also calls loadStarInfo.
            LiveRoomHelper.loadStarInfo();
        //中奖
        } else if (data instanceof SlotWinResult.Data) {
            final SlotWinResult.Data winData = (SlotWinResult.Data) data;
            final SlotWinResult.Data.User user = winData.getUser();
            // With no user nothing is touched, so a recycled view keeps its previous content.
            if (user != null) {
                String nickName = user.getNickName();
                String rewardName = CacheStore.Protocol.RewardType.getRewardNames().get(winData.getRewardKey());
                // Returning before any visibility change means a slot win without a nickname or
                // reward name leaves a recycled view showing its earlier bubble.
                if (StringUtils.isEmpty(nickName) || StringUtils.isEmpty(rewardName)) {
                    return convertView;
                }
                holder.badgeView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.GONE);
                holder.bodyView.setVisibility(View.VISIBLE);
                holder.nameView.setText(nickName);
                // The body is the localized prefix directly followed by the reward name, with no
                // separator added.
                holder.bodyView.setText(context.getString(AppResources.string.slot_win_prefix) + rewardName);
            }
        } else if (data instanceof Message.TreasureMarqueeModel) {
            // Treasure marquee shows the badge instead of the icon; sender, star's room and count
            // fill the three texts.
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.GONE);
            holder.bodyView.setVisibility(View.VISIBLE);
            Message.TreasureMarqueeModel.Data highlevelInfo = ((Message.TreasureMarqueeModel) data).getData();
            holder.nameView.setText(highlevelInfo.getFrom().getNickName());
            holder.messageView.setText(context.getString(AppResources.string.treasure_marquee_room, highlevelInfo.getRoom().getStarName()));
            holder.bodyView.setText(context.getString(AppResources.string.treasure_marquee_count, highlevelInfo.getCount()));
        } else if (data instanceof Message.TreasureNoticeModel) {
            // Treasure notices hide badge, icon and body, and only the message text is set.
            holder.badgeView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
            holder.bodyView.setVisibility(View.GONE);
            Message.TreasureNoticeModel.Data reward = ((Message.TreasureNoticeModel) data).getData();
            holder.messageView.setText(context.getString(AppResources.string.treasure_notice_room, reward.getRoom().getNickName()));
        } else if (data instanceof Message.TreasureAwardModel) {
            holder.badgeView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
            holder.bodyView.setVisibility(View.GONE);
            Message.TreasureAwardModel.Data award = ((Message.TreasureAwardModel) data).getData();
            // Same layout as the notice branch, differing only in the string resource used.
            holder.messageView.setText(context.getString(AppResources.string.treasure_award_room, award.getRoom().getNickName()));
        }
        return convertView;
    }

    /**
     * Holds the five child views, found once per inflated bubble.
     */
    private final class ViewHolder {
        private TextView nameView;
        private TextView messageView;
        private ImageView iconView;
        private TextView bodyView;
        private TextView badgeView;

        public ViewHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(AppResources.id.bubble_name);
            messageView = (TextView) convertView.findViewById(AppResources.id.bubble_message);
            iconView = (ImageView) convertView.findViewById(AppResources.id.bubble_icon);
            bodyView = (TextView) convertView.findViewById(AppResources.id.bubble_body);
            badgeView = (TextView) convertView.findViewById(AppResources.id.bubble_badge);
        }
    }
}
