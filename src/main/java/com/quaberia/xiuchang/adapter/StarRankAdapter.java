/*
 * Shows a star ranking from a RankStarResult passed to setData, one star per row in list order.
 * The first three rows show medal images in place of a number, and later rows show position + 1.
 * Each row shows the star's picture, name, a badge for a wealth level derived from the star's bean
 * total, and a live marker. Tapping a row opens the star's room through AppHelper.openStarRoom.
 */
package com.quaberia.xiuchang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.LiveActivity;
import com.quaberia.xiuchang.activity.StarZoneActivity;
import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.model.RankStarResult;
import com.lorrovio.lib.model.StarRoomInfo;

public final class StarRankAdapter extends BaseListAdapter {
    Context context;
    private RankStarResult rankData;
    private Protocol.RankType type;

    public StarRankAdapter(Context context, ListView listView) {
        super(listView);
        this.context = context;
    }

    /**
     * Only stores the references and does not notify the list itself.
     */
    public void setData(RankStarResult rankStarResult, Protocol.RankType type) {
        this.rankData = rankStarResult;
        this.type = type;
    }

    public int getCount() {
        return rankData != null ? rankData.getData().size() : 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        StarRankHolder viewHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.star_rank_list_item, null);
            viewHolder = new StarRankHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (StarRankHolder) view.getTag();
        }

        // Rows 0 to 2 swap the numeric rank for a medal image. Each branch sets both views because
        // a recycled row may have last gone through a different branch.
        if (position == 0) {
            viewHolder.firstIcon.setVisibility(View.VISIBLE);
            viewHolder.firstIcon.setImageResource(R.drawable.icon_first);
            viewHolder.orderText.setVisibility(View.INVISIBLE);

        } else if (position == 1) {
            viewHolder.firstIcon.setVisibility(View.VISIBLE);
            viewHolder.firstIcon.setImageResource(R.drawable.icon_second);
            viewHolder.orderText.setVisibility(View.INVISIBLE);

        } else if (position == 2) {
            viewHolder.firstIcon.setVisibility(View.VISIBLE);
            viewHolder.firstIcon.setImageResource(R.drawable.icon_third);
            viewHolder.orderText.setVisibility(View.INVISIBLE);

        } else {
            // The drawable is cleared as well as hidden, so a row reused from a medal position
            // keeps no image. Position 3 shows the text 4.
            viewHolder.firstIcon.setImageDrawable(null);
            viewHolder.firstIcon.setVisibility(View.INVISIBLE);
            viewHolder.orderText.setVisibility(View.VISIBLE);
            viewHolder.orderText.setText(position + 1 + "");
        }

        final RankStarResult.Data data = rankData.getData().get(position);

        // Requests the head picture at 48 by 48, falling back to default_user_bg.
        ImageLoader.loadImage(viewHolder.headIcon, data.getPicUrl(), 48, 48, R.drawable.default_user_bg);

        viewHolder.nameText.setText(data.getNickName());

        // The badge level comes from the bean total through getWealthLevelInfo and is narrowed
        // from long to int for getBadgeIcon.
        long isWealth = data.getFinance().getBeanCountTotal();
        long level = LevelUtil.getWealthLevelInfo(isWealth).getLevel();
        viewHolder.levelIcon.setImageResource(LevelUtil.getBadgeIcon((int) level));

        if (data.isLive()) {
            // Set in both branches so a recycled row never keeps a stale live marker.
            viewHolder.liveIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.liveIcon.setVisibility(View.INVISIBLE);
        }

        // A new listener per bind captures this row's data, so a recycled view opens the star now
        // shown in it.
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The room id comes from the nested star record, while the star id is the entry's
                // own id. The level is recomputed from the same bean total as the badge.
                StarRoomInfo info = new StarRoomInfo(data.isLive(), data.getStar().getRoomId(), data.getId(),
                        data.getPicUrl(),
                        "",
                        data.getNickName(),
                        0, 0, "",
                        0, (int) LevelUtil.getWealthLevelInfo(data.getFinance().getBeanCountTotal()).getLevel(),
                        0);
                AppHelper.openStarRoom(context, info, LiveActivity.class, StarZoneActivity.class);
            }
        });

        return view;
    }

    /**
     * Created once per inflated row and kept as its tag, so rebinding skips findViewById.
     */
    private final class StarRankHolder {
        private View root;
        private ImageView firstIcon;
        private TextView orderText;
        private ImageView headIcon;
        private ImageView levelIcon;
        private TextView nameText;
        private ImageView liveIcon;

        public StarRankHolder(View view) {
            root = view;
            firstIcon = (ImageView) view.findViewById(R.id.first);
            orderText = (TextView) view.findViewById(R.id.order);
            headIcon = (ImageView) view.findViewById(R.id.star_rank_head);
            levelIcon = (ImageView) view.findViewById(R.id.star_rank_level);
            nameText = (TextView) view.findViewById(R.id.star_rank_name);
            liveIcon = (ImageView) view.findViewById(R.id.star_rank_live_icon);
        }
    }
}
