/*
 * Shows the user's followed stars two to a row, reading the list from the app cache rather than
 * from a result passed in. The constructor and refresh copy the cached FavStarList into
 * starInfoList. getCount and getView then pair items 2n and 2n+1 per row and bind each half
 * through bindStarItem. Tapping a half opens the star's room. A long press offers to unfollow, or
 * shows the login dialog when logged out.
 */
package com.quaberia.xiuchang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.LiveActivity;
import com.quaberia.xiuchang.activity.Refreshable;
import com.quaberia.xiuchang.activity.StarZoneActivity;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.model.FavStarListResult;
import com.lorrovio.lib.model.StarRoomInfo;
import com.lorrovio.lib.widget.UnfollowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class FavStarAdapter extends BaseListAdapter implements Refreshable {
  private Context context;
  /**
   * Starts empty and is never null, so getCount works before any cached data exists. refresh
   * replaces its contents in place.
   */
  private List<FavStarListResult.StarInfo> starInfoList = new ArrayList<>();

  public FavStarAdapter(Context context, ListView listView) {
    super(listView);
    this.context = context;
    // Fills the list at construction, so rows can show before any later refresh.
    refresh();
  }

  private void bindStarItem(RoomItemHolder holder, final FavStarListResult.StarInfo starInfo) {
    // The cover is requested at half the screen width with a 4:3 ratio: on a 1080 px wide screen,
    // i = 540 and j = 405. i is reused further down for the focus drawable id.
    int i = DisplayUtils.getScreenWidth() / 2;
    int j = i * 3 / 4;
    ImageLoader.loadImage(holder.getImage(), starInfo.getRoom().getPicUrl(), i, j, R.drawable.img_room_def);
    AppHelper.setImageResourceSafe(holder.getWeekStarIcon(), R.drawable.img_week_star);
    AppHelper.setImageResourceSafe(holder.getNewStarIcon(), R.drawable.icon_new_star);
    // Reset first because rows are recycled.
    holder.getNewStarIcon().setVisibility(View.GONE);
    // A star holding a weekly gift title shows the week-star badge and never the new badge. Only
    // stars without one get the founding-time check.
    if (starInfo.getUser().getStar().getGiftWeek() != null) {
      holder.getWeekStarIcon().setVisibility(View.VISIBLE);
    } else {
      holder.getWeekStarIcon().setVisibility(View.GONE);
      // Rooms founded within the last week are marked as new
      if (System.currentTimeMillis() - starInfo.getRoom().getFoundTime() < 604800000L)
        holder.getNewStarIcon().setVisibility(View.VISIBLE);
    }
    holder.getRoot().setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // The wealth level is worked out from the user's total bean count, falling back to 0 when
        // the finance record is absent.
        StarRoomInfo roomInfo = new StarRoomInfo(starInfo.getRoom().isLive(), starInfo.getRoom().getId(), starInfo.getUser().getId(), starInfo.getUser().getPicUrl(), starInfo.getRoom().getPicUrl(), starInfo.getUser().getNickName(), 0, 0, "", starInfo.getRoom().getVisitorCount(), (int)LevelUtil.getWealthLevelInfo(starInfo.getUser().getFinance() != null ? starInfo.getUser().getFinance().getBeanCountTotal() : 0L).getLevel(), starInfo.getRoom().getFollowers());
        AppHelper.openStarRoom(FavStarAdapter.this.context, roomInfo, LiveActivity.class, StarZoneActivity.class);
        SyncHelper.reloadAll();
      }
    });
    holder.getRoot().setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public final boolean onLongClick(View view) {
        // Every entry here is a followed star, so a logged-in long press goes straight to the
        // unfollow dialog. Returning true keeps the tap handler from also running.
        if (AccountUtils.isLoggedIn()) {
          UnfollowDialog.show(FavStarAdapter.this.context, starInfo.getUser().getNickName(), starInfo.getUser().getId());
        } else {
          AppHelper.showLoginDialog(FavStarAdapter.this.context);
        }
        return true;
      }
    });
    if (starInfo.getRoom().isLive()) {
      AppHelper.setImageResourceSafe(holder.getPlayingIcon(), R.drawable.icon_playing);
      int visitorCount = starInfo.getRoom().getVisitorCount();
      holder.getUserCount().setText(this.context.getString(R.string.audience_count, visitorCount));
    } else {
      AppHelper.setImageResourceSafe(holder.getPlayingIcon(), R.drawable.icon_no_play);
      holder.getUserCount().setText(this.context.getString(R.string.resting));
    }
    holder.getStarName().setText(starInfo.getUser().getNickName());
    Set<Long> favStarIds = AppHelper.getFavStarIds();
    // Looked up by the user id, the same id passed to the unfollow dialog.
    if (favStarIds.contains(starInfo.getUser().getId())) {
      i = R.drawable.icon_focus;
    } else {
      i = R.drawable.icon_unfocus;
    }
    holder.getFocusIcon().setImageResource(i);
    holder.getFansCount().setText(String.valueOf(starInfo.getRoom().getFollowers()));
  }

  @Override
  public final int getCount() {
    // Two stars per row
    int i = this.starInfoList.size();
    // This is size/2 rounded up: 3 stars give 1 + 1 = 2 rows, and the second row holds one star.
    return (i >> 1) + (i & 0x1);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    FavStarListResult.StarInfo rightInfo = null;
    if (convertView == null) {
      convertView = View.inflate(this.context, R.layout.layout_live_room_list_item, null);
      RoomPairHolder pairHolder = new RoomPairHolder(convertView);
      convertView.setTag(pairHolder);
    }
    int i = DisplayUtils.dpToPx(3);
    // Rows get 3 dp of padding on the sides and none at the bottom. Only the first row gets top
    // padding.
    convertView.setPadding(i, position == 0 ? i : 0, i, 0);
    FavStarListResult.StarInfo leftInfo = this.starInfoList.get(position * 2);
    if (this.starInfoList.size() > 1 + position * 2)
      rightInfo = this.starInfoList.get(1 + position * 2);
    RoomPairHolder tag = (RoomPairHolder)convertView.getTag();
    bindStarItem(tag.getLeft(), leftInfo);
    if (rightInfo != null) {
      tag.getRight().getRoot().setVisibility(View.VISIBLE);
      bindStarItem(tag.getRight(), rightInfo);
    } else {
      // INVISIBLE keeps the missing right half's layout space instead of removing it.
      tag.getRight().getRoot().setVisibility(View.INVISIBLE);
    }
    return convertView;
  }

  @Override
  public final void refresh() {
    // Reads the cached entry under the key FavStarList. When it is absent, the current list is
    // left as it was.
    FavStarListResult favStarListResult = (FavStarListResult)CacheManager.getAppCache().get("FavStarList");
    if (favStarListResult != null) {
      List<FavStarListResult.StarInfo> list = favStarListResult.getData().getStarInfoList();
      // The list is cleared and refilled in place rather than replaced, so the adapter keeps
      // reading the same list object.
      this.starInfoList.clear();
      this.starInfoList.addAll(list);
    }
  }
}
