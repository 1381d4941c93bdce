/*
 * Adapts a gift-star ranking to a ListView, one row per gift with its icon, name, star limit and
 * up to three ranked users. rankType chooses between the last-week and current data, so both
 * setRankResult and setRankType must be called before the list refreshes. Each inflated row keeps
 * a GiftViewHolder with three RankRowHolders, and getView rebinds every slot on each call because
 * rows are recycled.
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
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.model.RankGiftStarResult;
import com.lorrovio.lib.model.StarRoomInfo;

import java.util.List;

public final class GiftStarRankAdapter extends BaseListAdapter {

	/**
	 * Number of rank slots per row, matching the three fixed id_line and id_rank views in the
	 * layout.
	 */
	private static final int RANK_NUM = 3;

	private Context context;
	private RankGiftStarResult rankResult;
	/**
	 * "last_week" selects getLastWeekData and any other value selects getData; "week" also turns
	 * on the live badge. It must be set before getCount runs on a non-null result.
	 */
	private String rankType;

	
	public void setRankResult(RankGiftStarResult rankResult) {
		this.rankResult = rankResult;
	}
	
	public void setRankType(String rankType) {
		this.rankType = rankType;
	}

	public GiftStarRankAdapter(Context context, ListView lv){
		super(lv);
		this.context = context;

	}
	
	
	@Override
	public int getCount() {
		// No result gives zero rows. Otherwise the count is capped, so 25 entries show as 10 rows
		// and 4 entries as 4.
		if (rankResult != null) {
			int dataSize = 0;
			if (rankType.equals("last_week")) {
				dataSize = rankResult.getLastWeekData().size();
			}else {
				dataSize = rankResult.getData().size();
			}
			
			return Math.min(dataSize, 10); // 最多显示10个
		}
		return 0;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		RankGiftStarResult.Data rankData;
		// A new view gets its holder once; a recycled view reuses the holder stored in its tag.
		if (converView == null) {
			converView = View.inflate(context, R.layout.gift_star_rank, null);
			converView.setTag(new GiftViewHolder(converView));
		}
		if (rankType.equals("last_week")) {
			rankData = rankResult.getLastWeekData().get(position);
		}else {
			rankData = rankResult.getData().get(position);
		}
		GiftViewHolder viewHolder = (GiftViewHolder) converView.getTag();
		// The first row hides its top divider padding, and every other row shows it again, since
		// the view may be recycled.
		if (position == 0){
			converView.findViewById(R.id.id_divider_padding).setVisibility(
					View.GONE);
		}else {
			converView.findViewById(R.id.id_divider_padding).setVisibility(
					View.VISIBLE);
		}
		// Converts 60 dp to pixels; at density 2.0 this gives a 120 px icon.
		int icoSize = (int)(context.getResources().getDisplayMetrics().density * 60);
		ImageLoader.loadImage(viewHolder.giftIcon, rankData.getGiftPicUrl(), icoSize, icoSize, R.drawable.default_user_bg);
		viewHolder.giftName.setText(rankData.getName() + context.getString(R.string.in_star));
		viewHolder.giftLimit.setText(context.getString(R.string.star_limit, rankData.getStarLimit()));
		
		List<RankGiftStarResult.Rank> rankList = rankData.getRankList();
		
		// Each slot's visibility is set on every bind. For example, a rank list of 2 shows slots 0
		// and 1 and hides slot 2, even if a recycled view had shown it before.
		for (int i = 0; i < RANK_NUM; i++) {
			if (i < rankList.size()) {
				viewHolder.rankRows[i].lineView.setVisibility(View.VISIBLE);
				viewHolder.rankRows[i].rankView.setVisibility(View.VISIBLE);
				RankGiftStarResult.Rank rank = rankList.get(i);
				viewHolder.rankRows[i].rankHolder.nameText.setText(rank.getNickName());
				ImageLoader.loadImage(viewHolder.rankRows[i].rankHolder.headImage,
						rank.getStarPicUrl(), 
						Integer.MAX_VALUE, Integer.MAX_VALUE, 
						R.drawable.default_user_bg);
				// 直播中横幅 -- 只有周榜才显示
				if (rank.isLive() && rankType.equals("week")) {
					// Both branches set visibility, so a recycled view does not keep a badge from
					// an earlier row.
					viewHolder.rankRows[i].rankHolder.liveIcon.setVisibility(View.VISIBLE);
				}else {
					viewHolder.rankRows[i].rankHolder.liveIcon.setVisibility(View.INVISIBLE);
				}
				
				// 设置财富等级
				long finance = rank.getFinance() != null ? rank.getFinance().getBeanCountTotal() : 0;
				// A rank without finance data counts as 0 beans, which gives the lowest wealth
				// level.
				int level = (int)LevelUtil.getWealthLevelInfo(finance).getLevel();
				viewHolder.rankRows[i].rankHolder.levelIcon.setImageResource(LevelUtil.getBadgeIcon(level));
				
				viewHolder.rankRows[i].rankHolder.countText.setText(rank.getCount() + context.getString(R.string.unit));
				
				// A new listener replaces the previous one on each bind, so a recycled view opens
				// the star it currently shows.
				viewHolder.rankRows[i].rankView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only liveness, the two ids, the picture, the nickname and the wealth
						// level come from the rank; the other fields are empty strings or zeros.
						StarRoomInfo star = new StarRoomInfo(
								rank.isLive(), 
								rank.getId(), 
								rank.getUserId(), 
								rank.getStarPicUrl(), 
								"", 
								rank.getNickName(), 
								0, 
								0, 
								"", 
								0, 
								(int)LevelUtil.getWealthLevelInfo(rank.getFinance() != null ? rank.getFinance().getBeanCountTotal() : 0).getLevel(), 
								0);
						AppHelper.openStarRoom(context, star, LiveActivity.class, StarZoneActivity.class);
					}
				});
			}else {
				viewHolder.rankRows[i].lineView.setVisibility(View.GONE);
				viewHolder.rankRows[i].rankView.setVisibility(View.GONE);
			}
		}
		
		return converView;
	}

	private final class GiftViewHolder {
		private ImageView giftIcon;
		private TextView giftName, giftLimit;
		private RankRowHolder[] rankRows;

		private GiftViewHolder(View rootView) {
			giftIcon = (ImageView) rootView.findViewById(R.id.rank_gift_icon);
			giftName = (TextView) rootView.findViewById(R.id.rank_gift_name);
			giftLimit = (TextView) rootView.findViewById(R.id.rank_gift_limit);
			
			rankRows = new RankRowHolder[RANK_NUM];
			rankRows[0] = new RankRowHolder();
			rankRows[1] = new RankRowHolder();
			rankRows[2] = new RankRowHolder();
			
			rankRows[0].lineView = rootView.findViewById(R.id.id_line_1);
			rankRows[0].rankView = rootView.findViewById(R.id.id_rank_1);
			rankRows[0].rankHolder = new StarRankViewHolder(rankRows[0].rankView);
			// The first-place icon is hidden, and the order number is fixed at 1, 2 or 3 when the
			// holder is built, because a slot's position never changes on rebind.
			rankRows[0].rankHolder.firstIcon.setVisibility(View.INVISIBLE);
			rankRows[0].rankHolder.orderText.setText(String.valueOf(1));
			
			rankRows[1].lineView = rootView.findViewById(R.id.id_line_2);
			rankRows[1].rankView = rootView.findViewById(R.id.id_rank_2);
			rankRows[1].rankHolder = new StarRankViewHolder(rankRows[1].rankView);
			rankRows[1].rankHolder.firstIcon.setVisibility(View.INVISIBLE);
			rankRows[1].rankHolder.orderText.setText(String.valueOf(2));
			
			rankRows[2].lineView = rootView.findViewById(R.id.id_line_3);
			rankRows[2].rankView = rootView.findViewById(R.id.id_rank_3);
			rankRows[2].rankHolder = new StarRankViewHolder(rankRows[2].rankView);
			rankRows[2].rankHolder.firstIcon.setVisibility(View.INVISIBLE);
			rankRows[2].rankHolder.orderText.setText(String.valueOf(3));
			
		}
	}
	
	private final class RankRowHolder {
		private View lineView;
		private View rankView;
		private StarRankViewHolder rankHolder;
	}
	
	private final class StarRankViewHolder {
		private ImageView firstIcon;
		private TextView orderText;
		private ImageView headImage;
		private ImageView levelIcon;
		private TextView nameText;
		private TextView countText;
		private ImageView liveIcon;

		private StarRankViewHolder(View rootView) {
			firstIcon = (ImageView) rootView.findViewById(R.id.first);
			orderText = (TextView) rootView.findViewById(R.id.order);
			headImage = (ImageView) rootView.findViewById(R.id.star_rank_head);
			levelIcon = (ImageView) rootView.findViewById(R.id.star_rank_level);
			
			nameText = (TextView) rootView.findViewById(R.id.star_rank_name);
			countText = (TextView) rootView.findViewById(R.id.gift_count);
			
			liveIcon = (ImageView) rootView.findViewById(R.id.star_rank_live_icon);

		}
	}

}
