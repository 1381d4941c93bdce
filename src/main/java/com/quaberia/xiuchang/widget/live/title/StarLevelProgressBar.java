/*
 * Progress bar with a maximum of 100 that shows how far the current star is through their wealth
 * level. It is refreshed each time the EventBus reports REQUEST_LIVE_STAR_INFO_SUCCESS.
 */
package com.quaberia.xiuchang.widget.live.title;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.ui.RoomState;

public class StarLevelProgressBar extends ProgressBar implements EventListener {
    public StarLevelProgressBar(Context context) {
        super(context);
        init();
    }

    public StarLevelProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setMax(100);
        EventBus.getInstance().register(EventType.REQUEST_LIVE_STAR_INFO_SUCCESS, this, EventHelper.getDefault());
    }

    @Override
    public void onDataChanged(EventType eventType, Object data) {
        if (EventType.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(eventType)) {
            // The star's total bean count from RoomState goes through
            // LevelUtil.getWealthLevelInfo. Its progress ratio is multiplied by 100 to match
            // setMax(100); for example, 0.375 gives 37.5, and the int cast truncates that to 37.
            float progress = LevelUtil.getWealthLevelInfo(RoomState.getStarInfo().getData().getUser().getFinance().getBeanCountTotal()).getProgressRatio() * 100f;
            setProgress((int)progress);
        }
    }
}
