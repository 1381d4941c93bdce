/*
 * Shows an activity ranking as list rows. setActiveRankResult stores the result, getCount sizes
 * the list from its data list, and getView fills each recycled row with a rank number, avatar,
 * level badge, nickname and activity value.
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
import com.lorrovio.lib.model.ActiveRankResult;

public final class ActiveRankAdapter extends BaseListAdapter {
  private Context context;
  /**
   * Rows come from this field, not from the inherited listResult, and it is changed only through
   * setActiveRankResult.
   */
  private ActiveRankResult activeRankResult;

  public ActiveRankAdapter(Context context, ListView listView) {
    super(listView);
    this.context = context;
  }

  public final ActiveRankResult getActiveRankResult() {
    return activeRankResult;
  }

  public final void setActiveRankResult(ActiveRankResult activeRankResult) {
    this.activeRankResult = activeRankResult;
  }

  @Override
  public final int getCount() {
    // Zero while no result is set, so the list asks for no rows until setActiveRankResult has run
    // and the adapter is notified.
    return activeRankResult == null ? 0 : activeRankResult.getData().size();
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    // A row is inflated only when there is no view to recycle; every shown field is set again
    // below, so a recycled row takes on this position's data.
    if (convertView == null) {
      convertView = View.inflate(context, R.layout.layout_user_rank_list_item, null);
    }
    // Ranks are one-based, so position 0 shows "1". Positions 0 to 2 get the chat_official colour
    // and all later positions get chat_enter_room.
    ActiveRankResult.Data data = activeRankResult.getData().get(position);
    ((TextView) convertView.findViewById(R.id.id_top_label)).setText((position + 1) + "");
    ((TextView) convertView.findViewById(R.id.id_top_label)).setTextColor(
        context.getResources().getColor(
        position < 3 ? R.color.chat_official : R.color.chat_enter_room));
    ImageView avatar = (ImageView) convertView.findViewById(R.id.id_gift_rank_user_icon);
    // The avatar is requested at 48dp converted to pixels for both sides. The level badge below
    // treats a missing finance record as zero coins spent.
    int dp48px = DisplayUtils.dpToPx(48);
    ImageLoader.loadImage(avatar, data.getPic(), dp48px, dp48px, R.drawable.default_user_bg);
    ((ImageView) convertView.findViewById(R.id.id_gift_rank_user_level)).setImageResource(
        LevelUtil.getLevelIcon((int) LevelUtil.getLevelInfo(
        null == data.getFinance() ? 0 : data.getFinance().getCoinSpendTotal()).getLevel()));
    ((TextView) convertView.findViewById(R.id.id_gift_rank_user_name)).setText(
        data.getNickname());
    ((TextView) convertView.findViewById(R.id.id_gift_rank_count)).setText(
        data.getValue() + context.getString(R.string.active_value));
    return convertView;
  }
}
