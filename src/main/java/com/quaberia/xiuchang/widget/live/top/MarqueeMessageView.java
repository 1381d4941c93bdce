/*
 * Shows marquee notifications as a horizontal scrolling strip while the gift marquee setting is
 * on, with BubbleAdapter building each item's view. The view becomes visible when an item is
 * queued and hides itself when the inner layout reports the end of the scroll. On activity resume
 * it also hides if the setting has since been turned off.
 */
package com.quaberia.xiuchang.widget.live.top;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.ui.BubbleAdapter;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.widget.SmoothBubbingLayout;

public class MarqueeMessageView extends LinearLayout implements EventListener {

	private SmoothBubbingLayout marqueeLayout;

	public MarqueeMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onDataChanged(EventType eventType, Object data) {
		if (EventType.MESSAGE_PARSE_MARQUEE_NOTIFY.equals(eventType) && RoomState.isGiftMarqueeEnabled()) {
			marqueeLayout.addItem(data);
			setVisibility(View.VISIBLE);
		} else if (EventType.LIVE_ACTIVITY_RESUME.equals(eventType) 
				&& !RoomState.isGiftMarqueeEnabled() 
				&& getVisibility() == View.VISIBLE) {
			setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The inner layout is looked up before registering with the bus, so marqueeLayout is set
		// by the time an event arrives.
		marqueeLayout = (SmoothBubbingLayout) findViewById(R.id.marquee);
		marqueeLayout.setHorizontal();
		marqueeLayout.setChildBuilder(new BubbleAdapter(getContext()));
		marqueeLayout.setScrollEndListener(new SmoothBubbingLayout.ScrollEndListener() {
			
			@Override
			public void onScrollEnd() {
				setVisibility(View.GONE);
			}
		});
		EventBus.getInstance().register(EventType.MESSAGE_PARSE_MARQUEE_NOTIFY, this, EventHelper.getDefault());
		EventBus.getInstance().register(EventType.LIVE_ACTIVITY_RESUME, this, EventHelper.getDefault());
	}

}
