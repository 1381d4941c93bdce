/*
 * Shows the gift chosen by a SELECT_GIFT event and sends it on tap. SELECT_GIFT stores the gift,
 * count and target and shows the icon, while keyboard and chat-page events hide or restore it. A
 * long press hides the icon and clears allowShow, so restore events are ignored until the next
 * SELECT_GIFT. Views are looked up and events registered in onFinishInflate.
 */
package com.quaberia.xiuchang.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaberia.xiuchang.LiveViewHelper;
import com.quaberia.xiuchang.R;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.GiftManager;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.model.GiftListResult.Gift;
import com.lorrovio.lib.widget.label.Labels;

public class SendGiftIcon extends RelativeLayout implements EventListener {

	private Gift gift;
	private Integer giftCount;
	private Long targetId;

	private ImageView giftImage;
	private TextView sendCount;

	public SendGiftIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A long press sets this to false and SELECT_GIFT sets it back to true. showIfAllowed checks
	 * it, so keyboard and page events cannot undo a long-press hide.
	 */
	private boolean allowShow = true;

	private void showIfAllowed() {
		if (allowShow) {
			setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDataChanged(EventType event, Object object) {
		if (EventType.SELECT_GIFT.equals(event)) {
			// The event payload is an array holding the gift, the count and the target id, in that
			// order.
			Object[] objects = (Object[]) object;
			gift = (Gift) objects[0];
			giftCount = (Integer) objects[1];
			targetId = (Long) objects[2];

			ImageLoader.loadImage(giftImage, gift.getPicUrl(),
					Integer.MAX_VALUE, Integer.MAX_VALUE,
					R.drawable.img_default_gift_bg);
			sendCount.setText("×" + giftCount);

			setVisibility(View.VISIBLE);
			allowShow = true;
		} else if (EventType.INPUT_METHOD_OPENED.equals(event)) {
			// Hiding uses INVISIBLE, so the icon keeps its space in the layout.
			if (getVisibility() == View.VISIBLE)
				setVisibility(View.INVISIBLE);
		} else if (EventType.INPUT_METHOD_CLOSED.equals(event)) {
			showIfAllowed();
		} else if (EventType.CHAT_PAGE_CHANGE.equals(event)) {
			int pos = (Integer) object;
			// On chat pages 0 to 2 the icon is shown if allowed; on page 3 and above it is hidden.
			if (pos < 3) {
				showIfAllowed();
			} else {
				if (getVisibility() == View.VISIBLE)
					setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		giftImage = (ImageView) findViewById(R.id.gift_image);
		sendCount = (TextView) findViewById(R.id.send_count);

		EventBus.getInstance().register(EventType.SELECT_GIFT, this, EventHelper.getDefault());
		EventBus.getInstance().register(EventType.INPUT_METHOD_OPENED, this, EventHelper.getDefault());
		EventBus.getInstance().register(EventType.INPUT_METHOD_CLOSED, this, EventHelper.getDefault());
		EventBus.getInstance().register(EventType.CHAT_PAGE_CHANGE, this, EventHelper.getDefault());

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AccountUtils.isLoggedIn()) {
					// If no gift has been chosen yet, a tap opens the gift dialog instead of
					// sending.
					if (gift != null) {
						GiftManager.sendGift(getContext(), targetId, gift,
								giftCount, giftImage);
					} else {
						LiveViewHelper.showGiftDialog(getContext(), null);
					}
				} else {
					// Users who are not logged in get a message dialog instead of a send.
					AppHelper.showMessageDialog(getContext(),
							Labels.getConfirm(), Labels.getCancel(),
							Labels.getRetry());
				}
			}
		});

		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				setVisibility(View.INVISIBLE);
				allowShow = false;
				return true;
			}
		});
	}
}
