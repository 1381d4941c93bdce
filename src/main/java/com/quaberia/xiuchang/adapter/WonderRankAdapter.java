/*
 * Lists past wonder gift results, one row per entry, each showing the gift, a date taken from the
 * entry id, the winning star and the top fan. setWonderGiftResult supplies the data and getCount
 * sizes the list from it. getView keeps a WonderRankViewHolder in each row's tag, so view lookups
 * happen only when a row is inflated. Tapping the star opens their room through
 * AppHelper.openStarRoom, and tapping the fan opens OtherUserZoneActivity with the fan's id as
 * "other_user_id".
 */
package com.quaberia.xiuchang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.LiveActivity;
import com.quaberia.xiuchang.activity.OtherUserZoneActivity;
import com.quaberia.xiuchang.activity.StarZoneActivity;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.model.GiftListResult;
import com.lorrovio.lib.model.HistoryWonderGiftResult;
import com.lorrovio.lib.model.StarRoomInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class WonderRankAdapter extends BaseListAdapter {
  Context context;
  private HistoryWonderGiftResult wonderGiftResult;

  public WonderRankAdapter(Context context, ListView listView) {
    super(listView);
    this.context = context;
  }

  public final void setWonderGiftResult(HistoryWonderGiftResult wonderGiftResult) {
    this.wonderGiftResult = wonderGiftResult;
  }

  @Override
  public final int getCount() {
    // Zero until a result is set, so getView is not asked for rows before then.
    return wonderGiftResult != null ? wonderGiftResult.getDataList().size() : 0;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    WonderRankViewHolder viewHolder;
    // New rows get a holder stored as their tag. Recycled rows read it back, which works because
    // every row comes from this same inflation.
    if (convertView == null) {
      convertView = View.inflate(context, R.layout.wonder_rank_list_item, null);
      viewHolder = new WonderRankViewHolder(convertView);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (WonderRankViewHolder) convertView.getTag();
    }
    // The divider padding is hidden above the first row only and shown for every later row.
    if (position == 0) {
      convertView.findViewById(R.id.id_divider_padding).setVisibility(View.GONE);
    } else {
      convertView.findViewById(R.id.id_divider_padding).setVisibility(View.VISIBLE);
    }
    final HistoryWonderGiftResult.Data data = wonderGiftResult.getDataList().get(position);
    int iv_px = DisplayUtils.dpToPx(48);
    GiftListResult.Gift gift = data.getGift();
    if (gift != null) {
      ImageLoader.loadImage(viewHolder.giftIcon, gift.getPicUrl(), iv_px, iv_px,
          R.drawable.default_user_bg);
      viewHolder.giftName.setText(gift.getName());
    }
    // The id carries the date as yyyyMMdd digits; it is shown as yyyy-MM-dd, with dashes between
    // year, month and day.
    String date = data.getId();
    if (date != null) {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
      // The pattern on the same formatter is changed only after a successful parse. On a
      // ParseException the raw id is kept and shown unchanged.
      try {
        Date parsed = sdf.parse(date);
        sdf.applyPattern("yyyy-MM-dd");
        date = sdf.format(parsed);
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
    viewHolder.date.setText(context.getString(R.string.wonder_date, date));
    int avatar = DisplayUtils.dpToPx(42);
    final HistoryWonderGiftResult.WonderStar star = data.getStar();
    if (star != null) {
      ImageLoader.loadImage(viewHolder.starHead, star.getPic(), avatar, avatar,
          R.drawable.default_user_bg);
      viewHolder.starName.setText(star.getNickName());
      viewHolder.starGiftCount.setText(
          context.getString(R.string.receive) + star.getCount() + context.getString(R.string.unit));

      // The star's badge uses the wealth level from total beans, and level 0 when finance is
      // missing. The fan below uses the spend level from total coins instead.
      long coins = 0;
      if (star.getFinance() != null) {
        coins = LevelUtil.getWealthLevelInfo(star.getFinance().getBeanCountTotal()).getLevel();
      }
      viewHolder.starLevel.setImageResource(LevelUtil.getBadgeIcon((int) coins));

      // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
      // between live and offline stars.
      if (star.isLive()) {
        viewHolder.starLiveIcon.setVisibility(View.VISIBLE);
      } else {
        viewHolder.starLiveIcon.setVisibility(View.INVISIBLE);
      }

      // A new listener is set on every bind and captures this row's final star, so a recycled row
      // never opens the star it showed before.
      viewHolder.starLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The star id fills both the room id and star id slots. The level slot recomputes the
          // wealth level, again using 0 when finance is missing.
          StarRoomInfo roomInfo=new StarRoomInfo(star.isLive(), star.getId()
              , star.getId(), star.getPic(), "", star.getNickName(), 0, 0
              , "", 0,(int) LevelUtil.getWealthLevelInfo(star.getFinance()==null?0:star.getFinance().getBeanCountTotal()).getLevel()
              ,star.getFollowers());
          AppHelper.openStarRoom(context,roomInfo,LiveActivity.class,
                  StarZoneActivity.class);
        }
      });
    } else {
      // With no star, the avatar, name and count are reset and the click listener is removed.
      viewHolder.starHead.setImageResource(R.drawable.default_user_bg);
      viewHolder.starName.setText("");
      viewHolder.starGiftCount.setText("");
      viewHolder.starLiveIcon.setVisibility(View.INVISIBLE);
      viewHolder.starLayout.setOnClickListener(null);
    }

    int iv_px2 = DisplayUtils.dpToPx(42);
    // The fan avatar uses 42dp in pixels, the same size as the star avatar above.
    final HistoryWonderGiftResult.WonderFan fan = data.getFan();
    if (fan != null) {
      ImageLoader.loadImage(viewHolder.userHead, fan.getPic(), iv_px2, iv_px2,
          R.drawable.default_user_bg);
      viewHolder.userName.setText(fan.getNickName());
      viewHolder.userGiftCount.setText(
          context.getString(R.string.contribution) + fan.getCount() + context.getString(R.string.unit));
      long coins = 0;
      if (fan.getFinance() != null) {
        coins = LevelUtil.getLevelInfo(fan.getFinance().getCoinSpendTotal()).getLevel();
      }
      viewHolder.userLevel.setImageResource(LevelUtil.getLevelIcon((int) coins));
    } else {
      viewHolder.userHead.setImageResource(R.drawable.default_user_bg);
      viewHolder.userName.setText("");
      viewHolder.userGiftCount.setText("");
    }
    // A listener is set on every row; it returns at once when this entry has no fan, so tapping an
    // empty fan slot does nothing.
    viewHolder.userLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (fan == null) {
          return;
        }
        Intent intent=new Intent(context, OtherUserZoneActivity.class);
        intent.putExtra("other_user_id",fan.getId());
        context.startActivity(intent);
      }
    });
    return convertView;
  }

  /**
   * Caches one row's views: the star's views are looked up inside star_layout, the fan's views in
   * the whole row.
   */
  private final class WonderRankViewHolder {
    private ImageView giftIcon;
    private TextView giftName;
    private TextView date;
    private View starLayout;
    private ImageView starHead;
    private TextView starName;
    private TextView starGiftCount;
    private ImageView starLiveIcon;
    private ImageView starLevel;

    private View userLayout;
    private ImageView userHead;
    private TextView userGiftCount;
    private ImageView userLevel;
    private TextView userName;

    public WonderRankViewHolder(View view) {
      giftIcon = (ImageView) view.findViewById(R.id.rank_gift_icon);
      giftName = (TextView) view.findViewById(R.id.rank_gift_name);
      date = (TextView) view.findViewById(R.id.date);
      starLayout = view.findViewById(R.id.star_layout);
      starHead = (ImageView) starLayout.findViewById(R.id.star_head);
      starName = (TextView) starLayout.findViewById(R.id.star_name);
      starGiftCount = (TextView) starLayout.findViewById(R.id.star_gift_count);
      starLiveIcon = (ImageView) starLayout.findViewById(R.id.star_live_icon);
      starLevel = (ImageView) starLayout.findViewById(R.id.star_level);

      userLayout = view.findViewById(R.id.user_layout);
      userHead = (ImageView) view.findViewById(R.id.user_head);
      userName = (TextView) view.findViewById(R.id.user_name);
      userGiftCount = (TextView) view.findViewById(R.id.user_gift_count);
      userLevel = (ImageView) view.findViewById(R.id.user_level);
    }
  }
}
