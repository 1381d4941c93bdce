/*
 * Shows the star's received-feather total as plain text. A star-info success replaces it with the
 * total from RoomState, and each feather notification adds one to whatever number is currently
 * displayed; the view also hands itself to RoomState at init.
 */
package com.quaberia.xiuchang.widget.live.top;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.ui.RoomState;

public class StarFeatherCountView extends TextView implements EventListener {
	public StarFeatherCountView(Context context) {
		super(context);
		init();
	}

	public StarFeatherCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		EventBus.getInstance().register(EventType.MESSAGE_PARSE_FEATHER_NOTIFY, this, EventHelper.getDefault());
		EventBus.getInstance().register(EventType.REQUEST_LIVE_STAR_INFO_SUCCESS, this, EventHelper.getDefault());
		RoomState.registerFeatherCountView(this);
	}

	@Override
	public void onDataChanged(EventType eventType, Object data) {
		if (EventType.MESSAGE_PARSE_FEATHER_NOTIFY.equals(eventType)) {
			// The displayed text is the only counter here, so it must already hold a decimal
			// integer; for example, "41" becomes "42".
			int featherCount = Integer.valueOf(getText().toString()).intValue();
			featherCount++;
			setText(featherCount + "");
		} else if (EventType.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(eventType)) {
			long featherTotal = RoomState.getStarInfo().getData().getUser().getFinance().getFeatherReceiveTotal();
			setText(featherTotal + "");
		}
	}
}
