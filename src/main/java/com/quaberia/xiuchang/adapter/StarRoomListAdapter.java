/*
 * Base adapter for star room lists. setRoomListResult may move or insert yesterday's wonder-gift
 * star at the top of the list, and subclasses call bindRoomItem to fill a RoomItemHolder with
 * cover, tag, live state, follow state and fan count. Both paths share the cached WonderGiftResult
 * under "yesterday_wonder_gift_object": setRoomListResult refreshes it from matching room data,
 * and bindRoomItem reads its star id. The category decides whether the star is pinned and whether
 * the wonder tag shows, so setCategory should run before setRoomListResult. A click opens the
 * room; a long press follows or unfollows the star.
 */
package com.quaberia.xiuchang.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.LiveActivity;
import com.quaberia.xiuchang.activity.StarZoneActivity;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.StarStateSync;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.model.HistoryWonderGiftResult;
import com.lorrovio.lib.model.RoomListResult;
import com.lorrovio.lib.model.StarRoomInfo;
import com.lorrovio.lib.model.WonderGiftResult;
import com.lorrovio.lib.widget.UnfollowDialog;

import java.util.Set;

public abstract class StarRoomListAdapter extends BaseListAdapter {
  protected Context context;
  /**
   * Held apart from the inherited listResult and changed only through setRoomListResult.
   */
  protected RoomListResult roomListResult;
  /**
   * Defaults to ALL, so the live wonder star is pinned first unless another category is set.
   */
  protected Protocol.RoomListType category = Protocol.RoomListType.ALL;

  public StarRoomListAdapter(Context context, ListView listView) {
    super(listView);
    this.context = context;
  }

  public final RoomListResult getRoomListResult() {
    return roomListResult;
  }

  protected final void bindRoomItem(RoomItemHolder holder, final RoomListResult.Data roomData,
                                    int position) {
    // -1 stands for "no cached wonder star".
    long wonderStatId = -1;
    if (CacheManager.getAppCache().contains("yesterday_wonder_gift_object")) {
      WonderGiftResult result = (WonderGiftResult) CacheManager.getAppCache().get("yesterday_wonder_gift_object");
      wonderStatId = result.getData().getStar().getId();
    }
    ImageLoader.loadImage(holder.getImage(), roomData.getCoverUrl(), ApiConfig.getCoverWidth(),
        ApiConfig.getCoverHeight(), R.drawable.img_room_def);
    // The tag images are set on every bind, then all three tags are hidden so a recycled holder
    // starts clean; at most one is shown below.
    AppHelper.setImageResourceSafe(holder.getWeekStarIcon(), R.drawable.img_week_star);
    AppHelper.setImageResourceSafe(holder.getNewStarIcon(), R.drawable.icon_new_star);
    AppHelper.setImageResourceSafe(holder.getWonderStarIcon(), R.drawable.img_wonder_tag);
    holder.getNewStarIcon().setVisibility(View.GONE);
    holder.getWeekStarIcon().setVisibility(View.GONE);
    holder.getWonderStarIcon().setVisibility(View.GONE);
    // The tags are exclusive, in this order: the wonder tag only on the first row in ALL when the
    // room id matches the cached star; else the week-star tag when getGiftWeek() is non-null; else
    // the new-star tag for a recently founded room.
    if (position == 0 && wonderStatId == roomData.getId()
        && category == Protocol.RoomListType.ALL) {
      holder.getWonderStarIcon().setVisibility(View.VISIBLE);
    } else if (roomData.getStar().getGiftWeek() != null) {
      holder.getWeekStarIcon().setVisibility(View.VISIBLE);
    } else {
      // The window is 7*24*60*60*1000 = 604,800,000 ms, which fits in an int. A room founded two
      // days ago gives 172,800,000 ms and shows the tag. A founding time in the future gives a
      // negative difference and no tag.
      long time = System.currentTimeMillis() - roomData.getFoundTime();
      if (time > 0 && time < 7 * 24 * 60 * 60 * 1000) {
        holder.getNewStarIcon().setVisibility(View.VISIBLE);
      }
    }
    holder.getRoot().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The room id and xy star id are passed with zeros and an empty string in the other slots.
        // AppHelper.openStarRoom is given both LiveActivity and StarZoneActivity.
        AppHelper.openStarRoom(context, new StarRoomInfo(roomData.getIsLive(), roomData.getId(),
                roomData.getXyStarId(), roomData.getPicUrl(), roomData.getCoverUrl(),
                roomData.getNickName(), 0, 0,
                "", roomData.getVisitorCount(),
                roomData.getL(), roomData.getFollowers()),
            LiveActivity.class, StarZoneActivity.class);
        // After opening the room, all sync data is reloaded, and showCategoryTitle then calls
        // SyncHelper.reload as well.
        SyncHelper.reloadAll();
        showCategoryTitle();
      }
    });
    holder.getRoot().setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // Every branch returns true, so the long press is consumed and no click follows it.
        if (AccountUtils.isLoggedIn()) {
          // A followed star gets the unfollow dialog; any other star is followed at once and a
          // toast is shown. A user who is not logged in triggers a PLEASE_LOGIN event instead.
          if (StarStateSync.isFollowed(roomData.getXyStarId())) {
            UnfollowDialog.show(context, roomData.getNickName(), roomData.getXyStarId());
          } else {
            ToastUtils.showToastRes(R.string.follow_fav, Toast.LENGTH_SHORT);
            UserSession2.addFollow(roomData.getXyStarId(), roomData.getNickName(),
                roomData.getPicUrl(), roomData.getCoverUrl(),
                roomData.getIsLive(), context);
          }
        } else {
          EventBus.getInstance().post(EventType.PLEASE_LOGIN);
        }
        return true;
      }
    });
    // Live rooms show the visitor count through audience_count; other rooms show the resting text
    // in the same view, with a different playing icon.
    if (roomData.getIsLive()) {
      AppHelper.setImageResourceSafe(holder.getPlayingIcon(), R.drawable.icon_playing);
      holder.getUserCount().setText(context.getString(R.string.audience_count,
          roomData.getVisitorCount()));
    } else {
      AppHelper.setImageResourceSafe(holder.getPlayingIcon(), R.drawable.icon_no_play);
      holder.getUserCount().setText(context.getString(R.string.resting));
    }
    holder.getStarName().setText(roomData.getNickName());
    Set<Long> favRooms = AppHelper.getFavStarIds();
    // The focus icon checks the favorites against getXyStarId(), as following does.
    holder.getFocusIcon().setImageResource(
        favRooms.contains(roomData.getXyStarId())
            ? R.drawable.icon_focus
            : R.drawable.icon_unfocus);
    // The follower count is shown as its plain decimal string.
    holder.getFansCount().setText(roomData.getFollowers() + "");
  }

  public final void setCategory(Protocol.RoomListType category) {
    this.category = category;
  }

  public final void setRoomListResult(RoomListResult roomListResult) {
    //in the ALL category a live wonder gift star is placed first
    if (null != roomListResult && null != roomListResult.getDataList()) {
      // Without a cached wonder result, the list is stored exactly as received.
      if (CacheManager.getAppCache().contains("yesterday_wonder_gift_object")) {
        WonderGiftResult wonderGiftResult = (WonderGiftResult) CacheManager.getAppCache().
            get("yesterday_wonder_gift_object");
        HistoryWonderGiftResult.WonderStar wonderStar = wonderGiftResult.getData().getStar();
        if (null != wonderGiftResult && null != wonderStar) {
          RoomListResult.Data element = null;
          // Linear search by room id; the first match is used and the loop stops there.
          for (int i = 0; i < roomListResult.getDataList().size(); i++) {
            if (roomListResult.getDataList().get(i).getId() == wonderStar.getId()) {
              element = roomListResult.getDataList().get(i);
              //update wonder star data from the room
              wonderStar.setPicUrl(element.getCoverUrl());
              wonderStar.setVisiterCount(element.getVisitorCount());
              wonderStar.setLive(element.getIsLive());
              wonderStar.setFinance(element.getFinance());
              wonderStar.setNickName(element.getNickName());
              wonderStar.setFollowers(element.getFollowers());
              //update cached wonder gift result
              wonderGiftResult.getData().setStar(wonderStar);
              // Writing the refreshed star back to the cache lets later calls see the room's
              // current cover, visitor count, live state, finance, nickname and followers.
              CacheManager.getAppCache().put("yesterday_wonder_gift_object", wonderGiftResult);
              break;
            }
          }
          // Pinning happens only in ALL and only while the star is live (as just refreshed);
          // otherwise the list order is kept.
          if (category == Protocol.RoomListType.ALL && wonderStar.isLive()) {
            if (element == null) {
              // When the star is not in this page, a row is built from the cached star: its id
              // fills both room and star id, its picture serves as both pic and cover, and L is
              // set to 3.
              element = new RoomListResult.Data();
              element.setFinance(wonderStar.getFinance());
              element.setIsLive(wonderStar.isLive());
              element.setNickName(wonderStar.getNickName());
              element.setRoomId(wonderStar.getId());
              element.setStarId(wonderStar.getId());
              element.setVisitorCount(wonderStar.getVisiterCount());
              element.setPicUrl(wonderStar.getPicUrl());
              element.setCoverUrl(wonderStar.getPicUrl());
              element.setFollowers(wonderStar.getFollowers());
              element.setL(3);
            } else {
              // A row already in the list is removed before insertion at 0, so it appears once. A
              // star found at index 5 moves to index 0, and rows 0 to 4 shift down by one.
              roomListResult.getDataList().remove(element);
            }
            roomListResult.getDataList().add(0, element);
          }
        }
      }
    }
    // Stored even when null, so a null result clears the field.
    this.roomListResult = roomListResult;
  }

  /**
   * Maps the category to a string resource, with RED_STAR sharing the bright-star string and any
   * other value falling back to star_recommend, then calls SyncHelper.reload.
   */
  protected final void showCategoryTitle() {
    String categoryTitle = null;
    switch (category) {
      case ALL:
        categoryTitle = context.getString(R.string.all_star_recommend);
        break;
      case NEW:
        categoryTitle = context.getString(R.string.new_star_recommend);
        break;
      case LATEST:
        categoryTitle = context.getString(R.string.latest_play_star);
        break;
      case SUPER_STAR:
        categoryTitle = context.getString(R.string.super_star_live);
        break;
      case GIANT_STAR:
        categoryTitle = context.getString(R.string.large_star_live);
        break;
      case BRIGHT_STAR:
        categoryTitle = context.getString(R.string.bright_star_live);
        break;
      case ALL_RANK_STAR:
        categoryTitle = context.getString(R.string.all_rank_star_live);
        break;
      case RED_STAR:
        categoryTitle = context.getString(R.string.bright_star_live);
        break;
      default:
        categoryTitle = context.getString(R.string.star_recommend);
        break;
    }
    SyncHelper.reload();
  }
}
