/*
 * Shows a spending ranking, one row per user with rank number, avatar, level icon, nickname and
 * amount spent. setResult stores the RankSpendResult that getCount and getView read, and getResult
 * returns it.
 */
package com.quaberia.xiuchang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.model.RankSpendResult;

public final class RankSpendAdapter
  extends BaseListAdapter {
	private Context context;
	/**
	 * Null until setResult is called, and getCount reports 0 until then.
	 */
	private RankSpendResult rankResult;

	public RankSpendAdapter(Context context, ListView listView) {
		super(listView);
		this.context = context;
	}

	public final RankSpendResult getResult() {
		return this.rankResult;
	}

	public final void setResult(RankSpendResult rankResult) {
		this.rankResult = rankResult;
	}

	@Override
	public final int getCount() {
		return this.rankResult == null ? 0 : this.rankResult.getDataList()
				.size();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(this.context, R.layout.layout_user_rank_list_item, null);
		RankSpendResult.Data data = this.rankResult
				.getDataList().get(position);

		int i;
		int j;
		((TextView) convertView.findViewById(R.id.id_top_label)).setText("" + (position + 1));
		TextView rankLabel = (TextView) convertView.findViewById(R.id.id_top_label);
		// The first three ranks are highlighted
		if (position < 3) {
			i = R.color.chat_official;
		} else {
			i = R.color.chat_enter_room;
		}
		// The colour is set for every row, so a recycled row that showed a top-three rank goes
		// back to the normal colour.
		j = this.context.getResources().getColor(i);
		rankLabel.setTextColor(j);
		// i and j are reused here as the 48 dp avatar size.
		i = DisplayUtils.dpToPx(48);
		j = DisplayUtils.dpToPx(48);
		ImageLoader.loadImage((ImageView) convertView.findViewById(R.id.id_gift_rank_user_icon),
				data.getPicUrl(), i, j, R.drawable.default_user_bg);

		// A missing finance record feeds 0 into the level lookup.
		long coinSpendTotal = data.getFinance() != null ? data.getFinance().getCoinSpendTotal() : 0L;
		// The level is narrowed to int for the icon lookup. The amount below is the coinSpend
		// value followed directly by the star_money string, with no space.
		int level = (int) LevelUtil.getLevelInfo(coinSpendTotal).getLevel();
		((ImageView) convertView.findViewById(R.id.id_gift_rank_user_level))
				.setImageResource(LevelUtil.getLevelIcon(level));
		((TextView) convertView.findViewById(R.id.id_gift_rank_user_name)).setText(data
				.getNickName());
		((TextView) convertView.findViewById(R.id.id_gift_rank_count)).setText(data
				.getCoinSpend() + this.context.getString(R.string.star_money));
		return convertView;
	}
}
