/*
 * Wheel adapter that shows the rewards of one RewardType as rows of an icon and an amount.
 * setLevel swaps in that type's reward list and notifies the wheel. getView builds or reuses a
 * row, keeping its child views in a ViewHolder set as the row's tag.
 */
package com.lorrovio.lib.widget.slotgame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.CacheStore.Protocol.RewardType;
import com.lorrovio.lib.widget.wheelview.adapter.AbstractWheelAdapter;

import java.util.List;

public final class SlotWheelAdapter extends AbstractWheelAdapter {

	private Context context = null;
	private List<RewardItem> items = null;

	public SlotWheelAdapter(Context context) {
		this.context = context;
	}

	@Override
	public final int getCount() {
		// Zero until setLevel supplies a list.
		return items != null ? items.size() : 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, AppResources.layout.slot_wheel_item,
					null);
			convertView.setTag(new ViewHolder(convertView));
		}

		RewardItem item = items.get(position);
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		// Only the COIN10000 reward uses a bundled drawable. Every other reward loads from its
		// icon URL, passing Integer.MAX_VALUE for both size arguments and default_image.
		if (item.getId().equals("COIN10000")) {
			// 拼手气本地
			holder.icon
					.setImageResource(AppResources.drawable.slot_coin_icon);
		} else
			ImageLoader.loadImage(
					holder.icon, item.getIconUrl(), Integer.MAX_VALUE, Integer.MAX_VALUE,
					AppResources.drawable.default_image);

		// An amount of 5 is shown as "x 5".
		holder.amount.setText("x " + item.getAmount());

		return convertView;
	}

	public final void setLevel(RewardType level) {
		items = level.getRewards();
		notifyDataChanged();
	}

	private final class ViewHolder {
		private ImageView icon;
		private TextView amount;

		public ViewHolder(View view) {
			icon = (ImageView) view
					.findViewById(AppResources.id.slot_item_icon);
			amount = (TextView) view
					.findViewById(AppResources.id.slot_item_amount);
		}
	}
}
