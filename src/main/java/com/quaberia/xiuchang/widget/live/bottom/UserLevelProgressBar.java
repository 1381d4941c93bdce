/*
 * Progress bar showing the user's progress within the current level. It is set once at
 * construction and set again from LevelUtil on every USER_INFO_UPDATE event, so it follows account
 * changes without being polled.
 */
package com.quaberia.xiuchang.widget.live.bottom;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.widget.CustomProgressBar;

public class UserLevelProgressBar extends CustomProgressBar implements EventListener {

	public UserLevelProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setProgress(LevelUtil.getCurrentLevelProgress());
		
		EventBus.getInstance().register(EventType.USER_INFO_UPDATE, this, EventHelper.getDefault());
	}

	@Override
	public void onDataChanged(EventType type, Object data) {
		if(EventType.USER_INFO_UPDATE.equals(type)){
			 setProgress(LevelUtil.getCurrentLevelProgress());
		}
	}

}
