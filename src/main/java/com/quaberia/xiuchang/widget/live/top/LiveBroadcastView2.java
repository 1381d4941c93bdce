/*
 * Shows live broadcast messages as a horizontal scrolling strip, but only while the broadcast
 * marquee setting is on. Each broadcast event is added to the inner SmoothBubbingLayout, which
 * calls back buildChildView to render it as coloured text with emoticons; when the strip finishes
 * scrolling, the whole view hides. Bus registration happens in onFinishInflate after the inner
 * layout is found, so broadcastLayout is set before the first event can be delivered.
 */
package com.quaberia.xiuchang.widget.live.top;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.EmoticonLoader;
import com.lorrovio.lib.model.Message;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.widget.SmoothBubbingLayout;

public class LiveBroadcastView2 extends LinearLayout implements EventListener, SmoothBubbingLayout.BuildChildViewListener {

	private SmoothBubbingLayout broadcastLayout;

	public LiveBroadcastView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public View buildChildView(Object item, View recyclerView) {
		// A recycled view is reused as is, and only a null one is inflated; its text is rewritten
		// below in either case.
		if (recyclerView == null) {
			recyclerView = View.inflate(getContext(), R.layout.layout_broadcast_item, null);
		}
		Message.BroadCastModel model = (Message.BroadCastModel) item;
		String left = model.getData().getFrom().getNickName();
		String center = getContext().getString(R.string.in);
		String right = getContext().getString(R.string.broadcast_tail, model.getData().getStarName());
		String message = model.getData().getMessage();
		// The offsets follow the order of the string built below, which starts with one space. For
		// example, nickname "Amy" (3) and a center string of length 1 give leftIndex 1,
		// centerIndex 4 and rightIndex 5, and messageIndex adds the tail's length.
		int leftIndex = " ".length();
		int centerIndex = leftIndex + left.length();
		int rightIndex = centerIndex + center.length();
		int messageIndex = rightIndex + right.length();

		SpannableStringBuilder sb = new SpannableStringBuilder(" " + left + center + right + message + "    ");
		// Emoticons are handled across the whole text first; the colour spans are then laid at
		// offsets computed from the plain pieces.
		EmoticonLoader.loadEmoticon(getContext(), this, sb, 0, sb.length(), 0xFF333333, R.array.array_expression);
		// The sender's nickname and the tail built from broadcast_tail with the star name are
		// coloured; the leading space, the center string and the message body are not.
		sb.setSpan(new ForegroundColorSpan(0xFF0099CC), leftIndex, centerIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new ForegroundColorSpan(0xFF0099CC), rightIndex, messageIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) recyclerView.findViewById(R.id.broadcast)).setText(sb, TextView.BufferType.SPANNABLE);
		return recyclerView;
	}

	@Override
	public void onDataChanged(EventType type, Object data) {
		// A broadcast is queued only while the marquee is enabled. On resume, if the setting was
		// turned off while away, a strip that is still showing is hidden.
		if (EventType.MESSAGE_PARSE_LIVE_BROADCAST_NOTIFY.equals(type) && RoomState.isBroadcastMarqueeEnabled()) {
			broadcastLayout.addItem(data);
			setVisibility(View.VISIBLE);
		} else if (EventType.LIVE_ACTIVITY_RESUME.equals(type) 
				&& !RoomState.isBroadcastMarqueeEnabled() && getVisibility() == View.VISIBLE) {
			setVisibility(View.GONE);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		broadcastLayout = (SmoothBubbingLayout) findViewById(R.id.broadcast);
		broadcastLayout.setHorizontal();
		broadcastLayout.setChildBuilder(this);
		broadcastLayout.setScrollEndListener(new SmoothBubbingLayout.ScrollEndListener() {

			@Override
			public void onScrollEnd() {
				setVisibility(View.GONE);
			}
		});
		EventBus.getInstance().register(EventType.MESSAGE_PARSE_LIVE_BROADCAST_NOTIFY, this, EventHelper.getDefault());
		EventBus.getInstance().register(EventType.LIVE_ACTIVITY_RESUME, this, EventHelper.getDefault());
	}
}
