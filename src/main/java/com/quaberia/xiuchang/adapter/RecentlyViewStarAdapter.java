/*
 * Lists recently viewed stars two to a row, reading them from the app cache under the key
 * RecentlyViewStarList instead of from an inherited result. refresh copies at most the first 20
 * cached users into the users field, which getCount and getView then read. The constructor calls
 * refresh once, so later cache changes appear only after another refresh. Each half of a row is
 * filled by bindRoomItem, which also wires a tap to open the star's room and a long press to
 * follow or unfollow the star.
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
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.StarStateSync;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.model.RecentlyViewStarListResult;
import com.lorrovio.lib.model.StarRoomInfo;
import com.lorrovio.lib.widget.UnfollowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 最近看过的
 */
public final class RecentlyViewStarAdapter extends BaseListAdapter implements Refreshable {
    private Context context;
    /**
     * The adapter's own copy of the cached users, capped at 20. It starts empty, so getCount
     * returns 0 when the cache holds nothing.
     */
    private List<RecentlyViewStarListResult.User> users = new ArrayList<>();

    public RecentlyViewStarAdapter(Context context, ListView listView) {
        super(listView);
        this.context = context;
        refresh();
    }

    /**
     * Fills one tile for a user: cover image, live state, name, follower count and focus icon,
     * plus its click and long-click handlers.
     */
    private void bindRoomItem(final RoomItemHolder holder, final RecentlyViewStarListResult.User user) {
        // The cover is requested at half the screen width with a 4:3 ratio. For example, a 1080 px
        // wide screen gives 540 by 405.
        int width = DisplayUtils.getScreenWidth() / 2;
        int height = width * 3 / 4;
        ImageLoader.loadImage(holder.getImage(), user.getCoverUrl(), width, height, R.drawable.img_room_def);

        AppHelper.setImageResourceSafe(holder.getWeekStarIcon(), R.drawable.img_week_star);
        // The week-star badge is given its image and then hidden, so it never shows in this list.
        holder.getWeekStarIcon().setVisibility(View.GONE);

        holder.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The room info is built from the user record. The literal 0, 0 and empty string
                // are passed where no user value is supplied.
                StarRoomInfo starRoomInfo = new StarRoomInfo(user.getIsLive(),
                        user.getRoomId(),
                        user.getStarId(),
                        user.getPicUrl(),
                        user.getCoverUrl(),
                        user.getNickName(),
                        0, 0,
                        "",
                        user.getVisitorCount(),
                        user.getLevel(), user.getFollowers());

                AppHelper.openStarRoom(context, starRoomInfo, LiveActivity.class, StarZoneActivity.class);
                SyncHelper.reloadAll();
            }
        });

        // 添加长按收藏功能
        holder.getRoot().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Follow actions need a logged-in account; otherwise PLEASE_LOGIN is posted on the
                // event bus. Returning true consumes the long press, so the tap listener does not
                // also fire.
                if (AccountUtils.isLoggedIn()) {
                    final long starId = user.getStarId();

                    // An already followed star gets a confirmation dialog instead of being
                    // unfollowed at once. An unfollowed star is added immediately and a toast is
                    // shown.
                    if (StarStateSync.isFollowed(starId)) {
                        UnfollowDialog.show(context, user.getNickName(), starId);
                    } else {
                        ToastUtils.showToastRes(R.string.follow_fav, 0);
                        UserSession2.addFollow(user.getStarId(), user.getNickName(), user.getPicUrl(), user.getCoverUrl(), user.getIsLive(), context);
                    }
                } else {
                    EventBus.getInstance().post(EventType.PLEASE_LOGIN);
                }
                return true;
            }
        });

        // Live stars show the audience count. Resting stars show the resting string instead of a
        // number.
        if (user.getIsLive()) {
            AppHelper.setImageResourceSafe(holder.getPlayingIcon(), R.drawable.icon_playing);
            holder.getUserCount().setText(context.getString(R.string.audience_count, user.getVisitorCount()));
        } else {
            AppHelper.setImageResourceSafe(holder.getPlayingIcon(), R.drawable.icon_no_play);
            holder.getUserCount().setText(context.getString(R.string.resting));
        }
        holder.getStarName().setText(user.getNickName());
        holder.getFansCount().setText(user.getFollowers()+"");

        // The focus icon reflects the favourite-star id set read at bind time.
        Set<Long> set = AppHelper.getFavStarIds();
        holder.getFocusIcon().setImageResource(set.contains(user.getStarId())
                ? R.drawable.icon_focus
                : R.drawable.icon_unfocus);
    }

    @Override
    public void refresh() {
        RecentlyViewStarListResult result = (RecentlyViewStarListResult) CacheManager.getAppCache().get("RecentlyViewStarList");
        // A cache miss leaves the current users as they are rather than clearing them.
        if (result == null)
            return;

        List<RecentlyViewStarListResult.User> list = result.getUsers();

        this.users.clear();
        // Copies at most 20 entries. A cached list of 30 yields 20 users and so 10 rows.
        for (int i = 0; i < list.size() && i < 20; ++i) {
            this.users.add(list.get(i));
        }
    }

    @Override
    public final int getCount() {
        final int roomsCount = this.users.size();
        // Halving rounded up: 5 users give 2 + 1 = 3 rows.
        return roomsCount / 2 + (roomsCount & 0x01);
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup group) {
        View convertView1 = null;
        if (convertView == null) {
            convertView1 = View.inflate(this.context, R.layout.layout_live_room_list_item, null);
            convertView1.setTag(new RoomPairHolder(convertView1));
        } else
            convertView1 = convertView;

        int margin = DisplayUtils.dpToPx(3);
        // Padding is 3 dp on the sides, with top padding only on the first row and no bottom
        // padding.
        convertView1.setPadding(margin, 0 == position ? margin : 0, margin, 0);

        // The left user always exists because getCount counts only rows that start inside the
        // list. The right user is null when position*2+1 is past the end.
        final RecentlyViewStarListResult.User left  = this.users.get(position * 2);
        RecentlyViewStarListResult.User right = (this.users.size() > position * 2 + 1) ? this.users.get(position * 2 + 1) : null;

        RoomPairHolder viewHolder = (RoomPairHolder) convertView1.getTag();
        bindRoomItem(viewHolder.getLeft(), left);

        if (null != right) {
            viewHolder.getRight().getRoot().setVisibility(View.VISIBLE);
            bindRoomItem(viewHolder.getRight(), right);
        } else {
            viewHolder.getRight().getRoot().setVisibility(View.INVISIBLE);
        }

        return convertView1;
    }
}
