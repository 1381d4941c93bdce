/*
 * Plays a gift GIF whose file path arrives over the event bus, and shows the view only while an
 * animation plays. pendingPath holds the last path that loaded; the play-start callback copies it
 * to shownPath, so a repeated path replays the decoded animation instead of reading the file
 * again.
 */
package com.quaberia.xiuchang.widget.live.top;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.widget.gif.GifView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class GiftAnimationView extends GifView implements EventListener {

	private String pendingPath;
	private String shownPath;

	public GiftAnimationView(Context context) {
		super(context);
		init();
	}

	public GiftAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setPlayListener(new GifView.PlayListener() {

			@Override
			public void onPlayStart() {
				setVisibility(View.VISIBLE);
				// This is copied only when playback starts, so a path whose load threw never
				// becomes shownPath.
				shownPath = pendingPath;
			}

			@Override
			public void onPlayEnd() {
				setVisibility(View.GONE);
				// Clearing the image leaves shownPath set, so the next identical path still takes
				// the replay branch.
				setImageDrawable(null);
			}
		});

		EventBus.getInstance().register(EventType.MESSAGE_PARSE_GIFT_ANIMATION_NOTIFY, this,
				EventHelper.getDefault());
	}

	@Override
	public void onDataChanged(EventType eventType, Object data) {
		if (EventType.MESSAGE_PARSE_GIFT_ANIMATION_NOTIFY.equals(eventType)) {
			final String filepath = (String) data;
			// The same animation is already loaded, so it is played again without reloading the file
			if (filepath.equals(shownPath)) {
				// The view is hidden after onPlayEnd, so a finished animation fails isShown() and
				// is started again; one still on screen is restarted.
				if (isShown()) {
					restart();
				} else {
					start();
				}
			} else {
				try {
					load(new FileInputStream(filepath), 0);
					pendingPath = filepath;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
