/*
 * Shows live-room broadcast notices one at a time in a text view. Notices arrive over the EventBus
 * into a queue, and each stays visible for ten seconds before a 300 ms fade. The end of the fade
 * hides the view and shows the next queued notice, so the queue drains in arrival order. A new
 * notice appears at once only if more than 10.3 seconds have passed since the last one was shown;
 * otherwise it waits for the fade chain.
 */
package com.quaberia.xiuchang.widget.live;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.EmoticonLoader;
import com.lorrovio.lib.model.Message.BroadCastModel;
import com.lorrovio.lib.widget.anim.AnimationHelper;

import java.util.LinkedList;
import java.util.List;

public class LiveBroadcastView extends TextView implements EventListener {

	/**
	 * Holds notices not yet shown, oldest first. showBroadcast removes each one once it is
	 * displayed.
	 */
	private List<BroadCastModel> pendingBroadcasts = new LinkedList<BroadCastModel>();

	/**
	 * Set each time a notice appears. onDataChanged compares the current time against it to tell
	 * whether the view is idle.
	 */
	private long lastShowTime;

	private Handler hideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 2 is the hide request sent ten seconds after a notice appears.
			case 2:
				Animation animation = AnimationHelper.createAlphaAnimation(0.0f, 300);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						setVisibility(View.INVISIBLE);
						if (pendingBroadcasts.size() > 0) {
							showBroadcast(pendingBroadcasts.get(0));
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				startAnimation(animation);
				break;
			}
		}
	};

	public LiveBroadcastView(Context context, AttributeSet attrs) {
		super(context, attrs);
		EventBus.getInstance().register(EventType.ON_LIVE_ACTIVITY_DESTROY, this, EventHelper.getDefault());
		EventBus.getInstance().register(EventType.MESSAGE_PARSE_LIVE_BROADCAST_NOTIFY, this, EventHelper.getDefault());
	}

	private void showBroadcast(BroadCastModel broadcast) {
		lastShowTime = System.currentTimeMillis();
		// The sender and the star's room lead, as in LiveBroadcastView2: "nick在star的直播间说：message".
		String lead = broadcast.getData().getFrom().getNickName() + getContext().getString(R.string.in)
				+ getContext().getString(R.string.broadcast_tail,
						broadcast.getData().getStarName());
		// The lead comes first so that its length marks where the message starts, which bounds the
		// white span below.
		String text = lead + broadcast.getData().getMessage();

		SpannableStringBuilder builder = new SpannableStringBuilder(text);

		EmoticonLoader.loadEmoticon(getContext(), this, builder, 0, builder.length(),
				getCurrentTextColor(), R.array.array_expression);

		// Only the part before the message text turns white. The message part keeps the text colour
		// used for the emoticons.
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.white)), 0,
				lead.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(builder, BufferType.SPANNABLE);
		setVisibility(View.VISIBLE);

		// Removal is by object, so showing the head of the list removes that head.
		pendingBroadcasts.remove(broadcast);

		// Dropping any earlier hide message restarts the ten-second hold for this notice.
		hideHandler.removeMessages(2);
		hideHandler.sendEmptyMessageDelayed(2, 10000);
	}

	@Override
	public void onDataChanged(EventType event, Object object) {
		if (EventType.ON_LIVE_ACTIVITY_DESTROY.equals(event)) {
			// Dropping the pending hide means no fade or queued notice follows once the live
			// screen is gone.
			hideHandler.removeMessages(2);
		} else if (EventType.MESSAGE_PARSE_LIVE_BROADCAST_NOTIFY.equals(event)) {
			BroadCastModel broadcast = (BroadCastModel) object;
			pendingBroadcasts.add(broadcast);
			// 10300 ms is the 10000 ms hold plus the 300 ms fade. For example, a notice arriving 5
			// s after the last one stays queued until that fade ends.
			if (System.currentTimeMillis() - lastShowTime > 10300) {
				showBroadcast(pendingBroadcasts.get(0));
			}
		}
	}
}
