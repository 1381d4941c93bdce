/*
 * Shows how far the star is from the next level, recomputed each time star info loads
 * successfully.
 */
package com.quaberia.xiuchang.widget.live.top;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.ui.RoomState;

public class StarLevelProgressCountView extends TextView implements EventListener {
	public StarLevelProgressCountView(Context context) {
		super(context);
		init();
	}

	public StarLevelProgressCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		EventBus.getInstance().register(EventType.REQUEST_LIVE_STAR_INFO_SUCCESS, this, EventHelper.getDefault());
	}

	@Override
	public void onDataChanged(EventType eventType, Object data) {
		if (EventType.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(eventType)) {
			// The bean count total goes through LevelUtil.getWealthLevelInfo, and the remainder is
			// the level span minus the current progress; for example, a span of 1000 with progress
			// 250 shows 750 through star_upgrade_info.
			LevelUtil.LevelInfo starUpgrade = LevelUtil.getWealthLevelInfo(RoomState.getStarInfo().getData().getUser().getFinance().getBeanCountTotal());
			long difValue = starUpgrade.getLevelSpan() - starUpgrade.getProgress();
			setText(getContext().getString(R.string.star_upgrade_info, difValue));
		}
	}
}
