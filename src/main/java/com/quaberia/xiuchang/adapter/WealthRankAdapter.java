/*
 * Shows a wealth ranking of users from a RankWealthResult set through setData, one per row. The
 * first three positions show medals, and later positions show position + 1. Each row shows the
 * user's picture, name and a level icon derived from coins spent. Tapping a row opens
 * OtherUserZoneActivity for that user, passing the id under other_user_id. Rows are recycled, with
 * a WealthRankHolder stored as each view's tag.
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
import com.quaberia.xiuchang.activity.OtherUserZoneActivity;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.model.RankWealthResult;

public final class WealthRankAdapter extends BaseListAdapter {
    private Context context;
    private RankWealthResult rankData;

    public WealthRankAdapter(Context context, ListView listView) {
        super(listView);
        this.context = context;
    }

    /**
     * Only stores the reference and does not notify the list itself.
     */
    public void setData(RankWealthResult rankData) {
        this.rankData = rankData;
    }

    public int getCount() {
        return rankData != null ? rankData.getDataList().size() : 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        WealthRankHolder viewHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.wealth_rank_list_item, null);
            viewHolder = new WealthRankHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (WealthRankHolder) view.getTag();
        }

        // Rows 0 to 2 show medals and hide the number. Each branch sets both views because a
        // recycled row may have last gone through the other branch.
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
            // The drawable is cleared as well as hidden, so no medal survives reuse. Position 3
            // shows 4, position 9 shows 10.
            viewHolder.firstIcon.setImageDrawable(null);
            viewHolder.firstIcon.setVisibility(View.INVISIBLE);
            viewHolder.orderText.setVisibility(View.VISIBLE);
            viewHolder.orderText.setText(position + 1 + "");
        }

        RankWealthResult.Data data = rankData.getDataList().get(position);

        // The 48 dp head size is converted to pixels before loading.
        ImageLoader.loadImage(viewHolder.headIcon, data.getPicUrl(), DisplayUtils.dpToPx(48),
                DisplayUtils.dpToPx(48), R.drawable.default_user_bg);

        viewHolder.nameText.setText(data.getNickName());

        // The level comes from total coins spent through getLevelInfo and getLevelIcon, not the
        // wealth-level and badge methods used for stars, and is narrowed to int for the icon
        // lookup.
        long isWealth = data.getFinance().getCoinSpendTotal();
        long level = LevelUtil.getLevelInfo(isWealth).getLevel();

        viewHolder.levelIcon.setImageResource(LevelUtil.getLevelIcon((int) level));

        // The listener captures only the position and reads rankData when tapped, so it uses
        // whatever list rankData holds at tap time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // other_user_id carries the ranked user's id to the zone screen.
                Intent intent = new Intent(context, OtherUserZoneActivity.class);
                intent.putExtra("other_user_id", rankData.getDataList().get(position).getId());
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Created once per inflated row and kept as its tag, so rebinding skips findViewById.
     */
    private final class WealthRankHolder {
        private ImageView firstIcon;
        private TextView orderText;
        private ImageView headIcon;
        private ImageView levelIcon;
        private TextView nameText;

        public WealthRankHolder(View view) {
            firstIcon = (ImageView) view.findViewById(R.id.first);
            orderText = (TextView) view.findViewById(R.id.order);
            headIcon = (ImageView) view.findViewById(R.id.user_rank_head);
            levelIcon = (ImageView) view.findViewById(R.id.user_rank_level);
            nameText = (TextView) view.findViewById(R.id.user_rank_name);
        }
    }
}
