/*
 * Queues gift and feather notification payloads into a bubbling layout, and BubbleAdapter builds
 * each child from its item. Both event types take the same path, and the payload is passed through
 * unchanged for the adapter to interpret.
 */
package com.quaberia.xiuchang.widget.live.top;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.ui.BubbleAdapter;
import com.lorrovio.lib.widget.SmoothBubbingLayout;

public class GiftNotificationView extends SmoothBubbingLayout implements EventListener {
	
	public GiftNotificationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChildBuilder(new BubbleAdapter(getContext()));
		EventBus.getInstance().register(EventType.MESSAGE_PARSE_GIFT_NOTIFY, this, EventHelper.getDefault());
		EventBus.getInstance().register(EventType.MESSAGE_PARSE_FEATHER_NOTIFY, this, EventHelper.getDefault());
	}

	@Override
	public void onDataChanged(EventType eventType, Object data) {
		// Each branch adds the raw payload, and events of any other type are ignored.
		if (EventType.MESSAGE_PARSE_GIFT_NOTIFY.equals(eventType)) {
			addItem(data);
		} else if (EventType.MESSAGE_PARSE_FEATHER_NOTIFY.equals(eventType)) {
			addItem(data);
		}
	}
}
