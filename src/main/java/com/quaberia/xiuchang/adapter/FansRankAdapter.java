/*
 * Renders a room's audience ranking straight from RoomState's previous audience snapshot rather
 * than from stored data. getCount sizes the list from that snapshot, and getView reads the user at
 * the same position on every call, so the rows reflect whatever RoomState holds when the list is
 * drawn. Each row shows badges (room star, VIP tier, top spender, family, level, phone), coins
 * spent and a styled nickname. Tapping the VIP badge opens UpgradeVipActivity.
 */
package com.quaberia.xiuchang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.UpgradeVipActivity;
import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.model.AudienceResult;
import com.lorrovio.lib.model.Family;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.widget.ItemAdapter;
import com.lorrovio.sdk.util.StringUtils;

public final class FansRankAdapter extends ItemAdapter {
  private Context context;

  public FansRankAdapter(Context context) {
    this.context = context;
  }

  @Override
  public final int getCount() {
    // Zero when there is no snapshot or it has no user list. getData() itself is read without a
    // check, so a non-null snapshot is expected to carry data.
    int itemCount = 0;
    AudienceResult audienceResult = RoomState.getPreviousAudience();
    if (audienceResult != null && audienceResult.getData().getUsers() != null) {
      itemCount = audienceResult.getData().getUsers().size();
    }
    return itemCount;
  }

  @Override
  public final View getView(final int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = View.inflate(context, R.layout.layout_fans_rank_list_item, null);
      // The VIP click listener is attached once, when the row is inflated, and it stays across
      // recycling because it does not depend on position.
      convertView.findViewById(R.id.id_vip).setOnClickListener(
          new View.OnClickListener() {
            @Override public void onClick(View v) {
              context.startActivity(new Intent(context, UpgradeVipActivity.class));
            }
          }
      );
    }
    RoomState.getAudienceResult();
    // The value from RoomState.getLastEventTime() is compared with each user's id below to decide
    // whether the id_spend_most badge shows.
    final long coinSpendMostId = RoomState.getLastEventTime();
    AudienceResult.User user = RoomState.getPreviousAudience()
        .getData().getUsers().get(position);
    String nickname = user.getNickName();
    long userId = user.getId();
    // The three staff badges are always hidden in this list. The star badge shows only when the
    // user's id equals RoomState.getStarId().
    convertView.findViewById(R.id.id_operations_personnel).setVisibility(View.GONE);
    convertView.findViewById(R.id.id_customer_service).setVisibility(View.GONE);
    convertView.findViewById(R.id.id_proxy).setVisibility(View.GONE);
    convertView.findViewById(R.id.id_star).setVisibility(
        userId == RoomState.getStarId() ? View.VISIBLE : View.GONE
    );
    // Reset to visible first because a recycled row may have hidden it. NONE hides it, COMMON_VIP
    // and TRIAL_VIP get their own images, and any other level gets the extreme image.
    convertView.findViewById(R.id.id_vip).setVisibility(View.VISIBLE);
    if (user.getVipType() == Protocol.VipLevel.NONE) {
      convertView.findViewById(R.id.id_vip).setVisibility(View.GONE);
    } else if (user.getVipType() == Protocol.VipLevel.COMMON_VIP) {
      ((ImageView) convertView.findViewById(R.id.id_vip))
          .setImageResource(R.drawable.img_vip_normal);
    } else if (user.getVipType() == Protocol.VipLevel.TRIAL_VIP) {
      ((ImageView) convertView.findViewById(R.id.id_vip))
          .setImageResource(R.drawable.img_trial_vip);
    } else {
      ((ImageView) convertView.findViewById(R.id.id_vip))
          .setImageResource(R.drawable.img_vip_extreme);
    }
    convertView.findViewById(R.id.id_spend_most).setVisibility(
        coinSpendMostId == userId ? View.VISIBLE : View.GONE
    );

    ImageView userIcon = (ImageView) convertView.findViewById(R.id.id_rank_item_icon);
    int dp_48px = DisplayUtils.dpToPx(48);
    ImageLoader.loadImage(userIcon, user.getPicUrl(), dp_48px, dp_48px, R.drawable.default_user_bg);
    Family family = user.getFamily();
    // Hidden first and shown only when the user has a family, so a recycled row does not keep
    // another user's badge name.
    convertView.findViewById(R.id.family).setVisibility(View.GONE);
    if (family != null) {
      convertView.findViewById(R.id.family).setVisibility(View.VISIBLE);
      ((TextView) convertView.findViewById(R.id.family)).setText(family.getBadgeName());
    }
    ImageView userLevel = (ImageView) convertView.findViewById(R.id.id_rank_user_level);
    // getFinance() is read without a null check here, unlike the activity ranking, which treats a
    // missing record as zero.
    LevelUtil.LevelInfo levelInfo = LevelUtil.getLevelInfo(user.getFinance().getCoinSpendTotal());
    userLevel.setImageResource(LevelUtil.getLevelIcon((int) levelInfo.getLevel()));
    long coinSpend = user.getCoinSpend();
    // A zero spend shows empty text instead of "0" with the suffix; a spend of 120 shows "120"
    // followed by the fixed coin suffix.
    if (coinSpend != 0) {
      ((TextView) convertView.findViewById(R.id.id_live_spend_textview))
          .setText(coinSpend + "金币");
    } else {
      ((TextView) convertView.findViewById(R.id.id_live_spend_textview)).setText("");
    }
    // Colour and size spans cover the whole nickname, from 0 to its length, and are exclusive at
    // both ends; the size is 15dp in pixels.
    SpannableString userNameSpanned
        = new SpannableString(nickname);
    userNameSpanned.setSpan(
        new ForegroundColorSpan(Color.parseColor("#333333")),
        0,
        nickname.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    );
    // After the name is set, a phone icon is drawn on its right only when getDeviceType() is
    // non-empty; a resource id of 0 clears that drawable.
    userNameSpanned.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPx(15)),
        0,
        nickname.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    );
    ((TextView) convertView.findViewById(R.id.id_rank_user_name)).setText(userNameSpanned);
    ((TextView) convertView.findViewById(R.id.id_rank_user_name)).setCompoundDrawablesWithIntrinsicBounds(
        0, 0,
        StringUtils.isEmpty(user.getDeviceType()) ? 0 : R.drawable.img_cell_phone_user,
        0
    );
    return convertView;
  }
}
