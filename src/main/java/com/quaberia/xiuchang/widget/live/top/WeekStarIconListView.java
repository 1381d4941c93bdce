/*
 * List of icons for the week-star gifts of the current room, filled in each time the bus reports
 * that star info loaded. Each id from the room state becomes a row with the gift's name and a 12
 * dp picture. The list is disabled and reports touches as unhandled, so it only displays.
 */
package com.quaberia.xiuchang.widget.live.top;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.GiftManager;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.ui.RoomState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeekStarIconListView extends ListView implements EventListener {
	public WeekStarIconListView(Context context) {
		super(context);
		registerDataListener();
	}
	public WeekStarIconListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		registerDataListener();
	}
	/**
	 * Ids that GiftManager cannot find are skipped, so the list can be shorter than the id array;
	 * a null array gives an empty list.
	 */
	private static List buildStarList() {
		List list = new ArrayList();
		long[] giftWeek2 = RoomState.getGiftWeek2();
		if (giftWeek2 != null) {
			for (long giftId : giftWeek2) {
				if (GiftManager.findGiftById(giftId) == null) {
					continue;
				}

				Map<String, String> item = new HashMap<String, String>();
				item.put("name", GiftManager.findGiftById(giftId).getName());
				item.put("pic_url", GiftManager.findGiftById(giftId).getPicUrl());
				list.add(item);
			}
		}
		return list;
	}
	
	/**
	 * Called from both constructors so the list is disabled and subscribed however it is created.
	 */
	private void registerDataListener() {
		this.setEnabled(false);
		EventBus.getInstance().register(
				EventType.REQUEST_LIVE_STAR_INFO_SUCCESS, this,
				EventHelper.getDefault());
	}
	@Override
	public void onDataChanged(EventType eventType, Object data) {
		if (EventType.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(eventType)) {
			// A new adapter is built on every star-info event, so the rows always reflect the
			// latest gift ids.
			WeekStarAdapter adapter = new WeekStarAdapter();
			setAdapter(adapter);
		}
	}
	
	private final class WeekStarAdapter extends SimpleAdapter {
		private WeekStarAdapter() {
			super(WeekStarIconListView.this.getContext(), buildStarList(),
					R.layout.layout_live_week_star_item,
					new String[] { "name", "pic_url" },
					new int[] { R.id.id_live_week_star_gift,
							R.id.id_live_week_star_gift_pic });
		}
		@Override
		public final void setViewImage(ImageView v, String value) {
			ImageLoader.loadImage(v, value, DisplayUtils.dpToPx(12),
					DisplayUtils.dpToPx(12), R.drawable.img_star_feather);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// Lets the list process the event but returns false, so a gesture is never claimed here
		// and its later events go to the parent.
		super.onTouchEvent(motionEvent);
		return false;
	}
}
