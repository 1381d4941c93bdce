/*
 * A ListView that shows the chat transcript: it owns a list capped at 50 entries, gives that same
 * list to a ChatAdapter, and appends through addMessage, dropping the oldest entry once the cap is
 * passed. Its constructor registers it with the EventBus for three events: closing the input
 * method or changing the chat page jumps to the last row, and switching the live star clears the
 * history.
 */
package com.lorrovio.lib.widget.chat;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class ChatWindow extends ListView implements EventListener {
	private ChatAdapter adapter;
	/**
	 * Passed by reference to the adapter, so each change here has to be followed by
	 * notifyDataSetChanged.
	 */
	private List<Object> messages = new ArrayList<Object>(50);

	public ChatWindow(Context context) {
		this(context, null);
	}

	public ChatWindow(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setCacheColorHint(Color.TRANSPARENT);

		this.setSelector(AppResources.drawable.chat_selector);
		this.setDivider(this.getResources().getDrawable(AppResources.drawable.chat_divider));
		this.setDividerHeight((int) DisplayUtils.getHalfPixel());

		this.setFadingEdgeLength(0);
		this.setVerticalScrollBarEnabled(false);
		this.setHeaderDividersEnabled(false);
		this.setFooterDividersEnabled(false);

		int padding = DisplayUtils.dpToPx(4);
		this.setPadding(padding, 0, padding, 0);
		// TRANSCRIPT_MODE_NORMAL scrolls to new rows only when the last row is already visible, so
		// a user reading older lines is not pulled down.
		this.setTranscriptMode(TRANSCRIPT_MODE_NORMAL);
		this.setBackgroundColor(0xFFFBFBFB);

		this.adapter = new ChatAdapter(context);
		this.adapter.setMessages(this.messages);

		this.setAdapter(this.adapter);

		EventBus.getInstance().register(EventType.CHAT_PAGE_CHANGE, this, EventHelper.getDefault());
		EventBus.getInstance().register(EventType.INPUT_METHOD_CLOSED, this, EventHelper.getDefault());
		EventBus.getInstance().register(EventType.SWITCH_STAR_IN_LIVE, this, EventHelper.getDefault());
	}

	public final void addMessage(Message.ReceiveModel message) {
		this.messages.add(message);

		// Adding first and then removing index 0 keeps at most 50: the 51st add makes 51 items, so
		// the oldest is dropped to leave 50.
		if (this.messages.size() > 50) {
			this.messages.remove(0);
		}

		this.adapter.notifyDataSetChanged();
	}

	public final void addMessage(Object message) {
		this.messages.add(message);

		if (this.messages.size() > 50) {
			this.messages.remove(0);
		}

		this.adapter.notifyDataSetChanged();
	}

	public final void setShowSender(boolean show) {
		this.adapter.setShowSender(show);
	}

	@Override
	public void onDataChanged(EventType type, Object data) {
		if (EventType.INPUT_METHOD_CLOSED.equals(type)) {
			// Selecting index count minus one brings the newest row into view.
			this.setSelection(this.adapter.getCount() - 1);
		} else if (EventType.SWITCH_STAR_IN_LIVE.equals(type)) {
			this.messages.clear();
			this.adapter.notifyDataSetChanged();
		} else if (EventType.CHAT_PAGE_CHANGE.equals(type)) {
			this.setSelection(this.adapter.getCount() - 1);
		}
	}
}
