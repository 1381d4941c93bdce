/*
 * Supplies the cells of a live-menu grid from parallel title and icon lists, and adds a count
 * badge to the mission entry. When a title matches the localized mission string, the adapter
 * subscribes to MISSION_CHANGE, seeds its count from the app cache, and redraws whenever that
 * event arrives.
 */
package com.quaberia.xiuchang.widget.live.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.model.MissionListResult;
import com.lorrovio.lib.model.MissionNumResult;
import com.lorrovio.lib.widget.ItemAdapter;

import java.util.List;

public final class LiveMenuAdapter extends ItemAdapter implements EventListener {
	private List<String> titles;
	private List<Integer> icons;
	private Context context;
	/**
	 * Value shown in the mission badge; it stays 0 when there is no mission entry or no count is
	 * cached.
	 */
	private int missionCount = 0;

	public LiveMenuAdapter(Context context, List<String> items, List<Integer> imgs) {
		this.context = context;
		this.titles = items;
		this.icons = imgs;

		// Registration happens at most once, on the first mission title, and only then is the
		// cached count read.
		boolean hasMission = false;
		for (String item : items) {
			if (item.equals(this.context.getString(R.string.mission))) {
				hasMission = true;
				EventBus.getInstance().register(EventType.MISSION_CHANGE, this, EventHelper.getDefault());
				break;
			}
		}

		if (hasMission) {
			MissionNumResult data = (MissionNumResult) CacheManager.getAppCache().get("missionCount");
			missionCount = data != null ? data.getData().getMissionCount() : 0;
		}
	}

	@Override
	public int getCount() {
		// The icon list sets the cell count, so the title list must have at least as many entries.
		return icons.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.layout_live_menu_item, null);
		}
		((ImageView) convertView.findViewById(R.id.id_menu_icon)).setImageResource(icons.get(position));
		((TextView) convertView.findViewById(R.id.id_menu_name)).setText(titles.get(position));

		TextView countTxt = (TextView) convertView.findViewById(R.id.id_mission_num);
		// Only the mission cell shows the badge. Other cells set it INVISIBLE, which also resets a
		// recycled view that showed it before.
		if (titles.get(position).equals(this.context.getString(R.string.mission))) {
			countTxt.setVisibility(View.VISIBLE);
			countTxt.setText(new StringBuilder().append(missionCount).toString());
		} else {
			countTxt.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public void onDataChanged(EventType event, Object data) {
		if (event.equals(EventType.MISSION_CHANGE)) {
			MissionListResult param = (MissionListResult) CacheManager.getAppCache().get("MissionList");
			// A missing mission list keeps the previous count instead of resetting it.
			missionCount = param != null ? param.getData().getUncompletedCount() : missionCount;
			notifyDataSetChanged();
		}
	}
}
