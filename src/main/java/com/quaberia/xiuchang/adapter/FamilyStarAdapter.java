/*
 * Shows a family's stars two to a row in a ListView. Each half shows a cover, live state, audience
 * or resting text, name, follow icon and fan count. The list arrives through setListResult as a
 * FamilyStarListResult, and getListResult hands it back. getCount turns the list size into a row
 * count, and getView maps row n to items 2n and 2n+1, binding each half through bindStarItem.
 * Tapping a half opens the star's room, and a long press follows, unfollows or asks for login.
 */
package com.quaberia.xiuchang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.LiveActivity;
import com.quaberia.xiuchang.activity.StarZoneActivity;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.StarStateSync;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.model.BaseListResult;
import com.lorrovio.lib.model.FamilyStarData;
import com.lorrovio.lib.model.FamilyStarListResult;
import com.lorrovio.lib.model.StarRoomInfo;
import com.lorrovio.lib.widget.UnfollowDialog;

import java.util.List;
import java.util.Set;

public final class FamilyStarAdapter
  extends BaseListAdapter
{
  /**
   * Used to inflate rows, read resource strings and open rooms and dialogs.
   */
  private Context context;
  /**
   * Null until setListResult is called. While it is null getCount returns 0, so getView is never
   * asked for a row.
   */
  private FamilyStarListResult starList;
  
  public FamilyStarAdapter(Context context, ListView listView)
  {
    super(listView);
    this.context = context;
  }
  
  /**
   * Fills one half of a row from starData and sets its click handlers. Every visible state is set
   * on each call, because the holder may come from a recycled row that showed another star.
   */
  private void bindStarItem(RoomItemHolder holder, final FamilyStarData starData)
  {
    ImageLoader.loadImage(holder.getImage(), starData.getStar().getCoverUrl(), ApiConfig.getImageWidth(), ApiConfig.getImageHeight(), R.drawable.img_room_def);
    AppHelper.setImageResourceSafe(holder.getNewStarIcon(), R.drawable.icon_new_star);
    // Hidden first so a recycled view doesn't keep the badge from an earlier star. Only the age
    // check below shows it again.
    holder.getNewStarIcon().setVisibility(View.GONE);
    // Rooms founded within the last week are marked as new
    if (System.currentTimeMillis() - starData.getStar().getFoundTime() < 604800000L) {
      holder.getNewStarIcon().setVisibility(View.VISIBLE);
    }
    holder.getRoot().setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        // The room data is built at tap time from the starData captured by this listener, so each
        // half opens the star it was last bound to.
        AppHelper.openStarRoom(FamilyStarAdapter.this.context, new StarRoomInfo(starData.getStar().isLive(), starData.getStar().getId(), starData.getStar().getXyStarId(), starData.getStar().getPicUrl(), starData.getStar().getCoverUrl(), starData.getStar().getNickName(), 0, 0, "", starData.getStar().getVisitorCount(), starData.getStar().getL(), starData.getStar().getFollowers()), LiveActivity.class, StarZoneActivity.class);
        SyncHelper.reloadAll();
      }
    });
    holder.getRoot().setOnLongClickListener(new View.OnLongClickListener()
    {
      @Override
      public final boolean onLongClick(View view)
      {
        // Returning true below consumes the long press, so the click listener does not also fire
        // and open the room.
        if (AccountUtils.isLoggedIn())
        {
          if (StarStateSync.isFollowed(starData.getStar().getXyStarId())) {
            UnfollowDialog.show(FamilyStarAdapter.this.context, starData.getStar().getNickName(), starData.getStar().getXyStarId());
          }
          else
          {
            // For a star that is not yet followed, this shows the toast and then adds the follow
            // with the star's name, pictures and live state.
            ToastUtils.showToastRes(R.string.follow_fav, 0);
            UserSession2.addFollow(starData.getStar().getXyStarId(), starData.getStar().getNickName(), starData.getStar().getPicUrl(), starData.getStar().getCoverUrl(), starData.getStar().isLive(), FamilyStarAdapter.this.context);
          }
        }
        else
        {
          // Logged-out users get no follow action. A PLEASE_LOGIN event is posted on the shared
          // EventBus instead.
          EventBus.getInstance().post(EventType.PLEASE_LOGIN);
        }
        return true;
      }
    });
    // Live rooms show the playing icon and the visitor count through the audience_count format.
    // Other rooms show the resting text.
    if (starData.getStar().isLive())
    {
      AppHelper.setImageResourceSafe(holder.getPlayingIcon(), R.drawable.icon_playing);
      holder.getUserCount().setText(this.context.getString(R.string.audience_count, starData.getStar().getVisitorCount()));
    }
    else
    {
      AppHelper.setImageResourceSafe(holder.getPlayingIcon(), R.drawable.icon_no_play);
      holder.getUserCount().setText(this.context.getString(R.string.resting));
    }
    holder.getStarName().setText(starData.getStar().getNickName());
    Set<Long> favStarIds = AppHelper.getFavStarIds();
    // The focus icon follows the app's stored favourite set, looked up by starData's own id.
    holder.getFocusIcon().setImageResource(favStarIds.contains(starData.getId()) ? R.drawable.icon_focus : R.drawable.icon_unfocus);
    holder.getFansCount().setText(String.valueOf(starData.getStar().getFollowers()));
  }
  
  @Override
  public final int getCount()
  {
    if (this.starList != null)
    {
      // Two stars per row
      int i = this.starList.getDataList().size();
      // This is size/2 rounded up: 5 stars give 2 + 1 = 3 rows, and 4 stars give 2 + 0 = 2.
      return (i >> 1) + (i & 0x1);
    }
    return 0;
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    FamilyStarData rightData = null;
    // Row views are created once and reused. The RoomPairHolder kept in the tag lets later calls
    // skip the view lookups.
    if (convertView == null)
    {
      convertView = View.inflate(this.context, R.layout.layout_live_room_list_item, null);
      RoomPairHolder pairHolder = new RoomPairHolder(convertView);
      convertView.setTag(pairHolder);
    }
    int margin = this.context.getResources().getDimensionPixelSize(R.dimen.small_margin);
    // Every row gets side and bottom margins, but only the first row gets a top margin, so each
    // gap between rows is one margin wide.
    convertView.setPadding(margin, position == 0 ? margin : 0, margin, margin);
    List<FamilyStarData> dataList = this.starList.getDataList();
    FamilyStarData leftData = dataList.get(position * 2);
    // For 5 stars, row 2 takes index 4 as its left item and finds no index 5, so rightData stays
    // null.
    if (dataList.size() > 1 + position * 2) {
      rightData = dataList.get(1 + position * 2);
    }
    RoomPairHolder tag = (RoomPairHolder)convertView.getTag();
    bindStarItem(tag.getLeft(), leftData);
    if (rightData != null)
    {
      tag.getRight().getRoot().setVisibility(View.VISIBLE);
      bindStarItem(tag.getRight(), rightData);
    }
    else
    {
      // INVISIBLE keeps the empty half's layout space instead of removing it.
      tag.getRight().getRoot().setVisibility(View.INVISIBLE);
    }
    return convertView;
  }
  
  @Override
  public final void setListResult(BaseListResult result)
  {
    // The cast is unchecked, so any other BaseListResult subtype throws ClassCastException here.
    this.starList = ((FamilyStarListResult)result);
  }
  
  @Override
  public final BaseListResult getListResult()
  {
    return this.starList;
  }
}
