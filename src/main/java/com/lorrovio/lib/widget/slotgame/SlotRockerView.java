/*
 * Slot-machine lever widget whose handle position is the top margin of the rocker image, running
 * from 0 at the top to maxMargin at the bottom. onFinishInflate finds the child views and, once
 * layout has run, measures the travel range and the marker thresholds. The touch listener drags
 * the handle and, on release, calls SpinListener.onSpin when the pull crossed the midpoint. A
 * Handler loop of delayed messages then animates the handle, and updateMarkers toggles the upper
 * and lower marker images as thresholds are crossed. startSpin runs the same animation without a
 * touch.
 */
package com.lorrovio.lib.widget.slotgame;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.CacheStore.Protocol.RewardType;

public class SlotRockerView extends RelativeLayout {

	private ImageView rockerImage = null;
	private ImageView upperImage = null;
	private ImageView lowerImage = null;
	private ImageView backgroundImage = null;
	private TextView labelText = null;
	/**
	 * -1 means no touch has been seen yet; the listener seeds it from the first event it handles.
	 */
	private float lastTouchY = -1;
	private int maxMargin = 0;
	private int upperThreshold = 0;
	private int lowerThreshold = 0;
	/**
	 * Handle margin at ACTION_DOWN; on release it is compared with the midpoint to decide whether
	 * a pull happened.
	 */
	private int startMargin = 0;
	private TouchGuard guard;
	private SpinListener spinListener;

	/**
	 * Each step is 50 ms apart. Message 1 settles the handle toward the nearer end, message 2
	 * returns it to the top, and message 3 drives it to the bottom. Reaching maxMargin under 1 or
	 * 3 hands off to 2, and 2 stops once the margin reaches 0.
	 */
	private Handler animHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (1 == msg.what) {
				// Dropping queued copies keeps only one loop of this kind running.
				removeMessages(1);

				LayoutParams lp = (LayoutParams) rockerImage.getLayoutParams();

				int margin = lp.topMargin;
				if (margin > 0 && margin < maxMargin) {
					// In the upper half the step is negative and the handle moves up; in the lower
					// half it moves down.
					double step = margin < maxMargin / 2 ? -stepFor(margin, 8)
							: stepFor(margin, 8);
					// Clamping to [0, maxMargin] makes the last step land exactly on an end, so
					// the loop condition then stops or hands off.
					int newMargin = Math.max(0, (int) (margin + step));
					newMargin = Math.min(maxMargin, newMargin);
					updateMarkers(margin, newMargin);
					lp.topMargin = newMargin;
					rockerImage.setLayoutParams(lp);
					sendEmptyMessageDelayed(1, 50);
				} else if (margin >= maxMargin) {
					sendEmptyMessageDelayed(2, 50);
				}
			} else if (2 == msg.what) {
				removeMessages(2);

				LayoutParams lp = (LayoutParams) rockerImage.getLayoutParams();

				int margin = lp.topMargin;
				if (margin > 0) {
					int newMargin = Math.max(0, (int) (margin - stepFor(margin,
							8)));
					newMargin = Math.min(maxMargin, newMargin);
					updateMarkers(margin, newMargin);
					lp.topMargin = newMargin;
					rockerImage.setLayoutParams(lp);
					sendEmptyMessageDelayed(2, 50);
				}
			} else if (3 == msg.what) {
				removeMessages(3);

				LayoutParams lp = (LayoutParams) rockerImage.getLayoutParams();

				int margin = lp.topMargin;
				if (margin < maxMargin) {
					int newMargin = Math.max(0, (int) (margin + stepFor(margin,
							8)));
					newMargin = Math.min(maxMargin, newMargin);
					updateMarkers(margin, newMargin);
					lp.topMargin = newMargin;
					rockerImage.setLayoutParams(lp);
					sendEmptyMessageDelayed(3, 50);
				} else if (margin >= maxMargin) {
					sendEmptyMessageDelayed(2, 50);
				}
			}
		}

	};

	public interface TouchGuard {
		boolean isTouchable();
	}

	public interface SpinListener {
		void onSpin();
	}

	// Step size follows a sine curve over the travel range of the rocker
	private double stepFor(int margin, double speed) {
		// The angle runs from 210° at the top, through 270° at mid-travel, to 330° at the bottom,
		// so 2.5 + sin goes 2.0, 1.5, 2.0 and movement is slowest in the middle. With speed 8 the
		// step is 11.2 px at either end and 8.4 px at the middle.
		return 0.7f * speed * (2.5 + Math.sin(Math
				.toRadians((int) (210f + 120f * margin / maxMargin))));
	}

	public SlotRockerView(Context context) {
		super(context);
	}

	public SlotRockerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		rockerImage = (ImageView) findViewById(AppResources.id.slot_rocker);
		upperImage = (ImageView) findViewById(AppResources.id.slot_rocker_upper);
		lowerImage = (ImageView) findViewById(AppResources.id.slot_rocker_lower);
		backgroundImage = (ImageView) findViewById(AppResources.id.slot_rocker_bg);
		labelText = (TextView) findViewById(AppResources.id.slot_rocker_label);
		setWoodStyle();

		// Child heights are zero until layout, so the measuring is posted to run afterwards; until
		// then maxMargin and both thresholds stay 0.
		post(new Runnable() {
			public void run() {
				int handleHeight = rockerImage.getHeight();
				int topBoundHeight = upperImage.getPaddingTop();
				int bottomBoundHeight = lowerImage.getPaddingTop();
				int markerHeight = upperImage.getHeight() - topBoundHeight;

				// Example: both paddings 10, upper image 50 tall (marker 40), handle 60 gives
				// thresholds 10 and 50 and maxMargin (10+40)*2+10-60 = 50.
				upperThreshold = topBoundHeight;
				lowerThreshold = upperThreshold + markerHeight;

				maxMargin = (topBoundHeight + markerHeight) * 2
						+ bottomBoundHeight - handleHeight;

			}
		});

		rockerImage.setOnTouchListener(touchListener);
	}

	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (null == guard || !guard.isTouchable()) {
				// Seeds lastTouchY when no earlier event has set it, so the first delta is
				// measured from a real position.
				if (-1 == lastTouchY) {
					lastTouchY = event.getRawY();
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastTouchY = event.getRawY();

					LayoutParams lp = (LayoutParams) rockerImage
							.getLayoutParams();
					startMargin = lp.topMargin;
					break;
				case MotionEvent.ACTION_MOVE:
					float delta = event.getRawY() - lastTouchY;
					lastTouchY = event.getRawY();

					lp = (LayoutParams) rockerImage.getLayoutParams();
					int margin = lp.topMargin;
					// Finger movement is scaled by the same sine curve: a 10 px drag at the top
					// moves the handle 0.7*10*2.0 = 14 px.
					double step = stepFor(margin, delta);

					int newMargin = (int) (margin + step);
					// A move that would leave [0, maxMargin] is dropped rather than clamped, so
					// the handle stays where it was.
					if (newMargin >= 0 && newMargin <= maxMargin) {
						updateMarkers(margin, newMargin);
						lp.topMargin = newMargin;
						rockerImage.setLayoutParams(lp);
					}
					break;
				default:
					/*
					 * Handle touch up or canceled event.
					 */
					lp = (LayoutParams) rockerImage.getLayoutParams();
					margin = lp.topMargin;
					// A spin counts only when the drag started above the midpoint and ended at or
					// below it.
					if (startMargin < maxMargin / 2) {
						if (margin >= maxMargin / 2 && null != spinListener) {
							spinListener.onSpin();
						}
					}

					// Whether or not a spin fired, message 1 then animates the handle to the
					// nearer end.
					animHandler.sendEmptyMessage(1);
					break;
				}
			}

			return true;
		}

	};

	/**
	 * upperImage is hidden once the margin passes upperThreshold, and lowerImage is shown once it
	 * passes lowerThreshold. The first chain reacts to a threshold crossed between the old and new
	 * margin. The second sets visibility from newMargin alone, catching states the first missed.
	 * Each chain changes at most one image per call.
	 */
	private void updateMarkers(int margin, int newMargin) {
		if (margin <= upperThreshold && newMargin > upperThreshold) {
			upperImage.setVisibility(View.INVISIBLE);
		} else if (margin <= lowerThreshold && newMargin > lowerThreshold) {
			lowerImage.setVisibility(View.VISIBLE);
		} else if (margin >= lowerThreshold && newMargin < lowerThreshold) {
			lowerImage.setVisibility(View.INVISIBLE);
		} else if (margin >= upperThreshold && newMargin < upperThreshold) {
			upperImage.setVisibility(View.VISIBLE);
		}

		if (newMargin > upperThreshold
				&& upperImage.getVisibility() != View.INVISIBLE) {
			upperImage.setVisibility(View.INVISIBLE);
		} else if (newMargin > lowerThreshold
				&& lowerImage.getVisibility() != View.VISIBLE) {
			lowerImage.setVisibility(View.VISIBLE);
		} else if (newMargin < upperThreshold
				&& upperImage.getVisibility() != View.VISIBLE) {
			upperImage.setVisibility(View.VISIBLE);
		} else if (newMargin < lowerThreshold
				&& lowerImage.getVisibility() != View.INVISIBLE) {
			lowerImage.setVisibility(View.INVISIBLE);
		}
	}

	public final void setGuard(TouchGuard guard) {
		this.guard = guard;
	}

	public final void setSpinListener(SpinListener spinListener) {
		this.spinListener = spinListener;
	}

	/**
	 * Default style, applied in onFinishInflate. Each style swaps all four drawables and formats
	 * its reward type's cost into the label.
	 */
	public final void setWoodStyle() {
		rockerImage.setImageResource(AppResources.drawable.slot_rocker_wood);
		upperImage.setImageResource(AppResources.drawable.slot_rocker_upper_wood);
		lowerImage.setImageResource(AppResources.drawable.slot_rocker_lower_wood);
		backgroundImage.setBackgroundResource(AppResources.drawable.slot_rocker_bg_wood);
		labelText.setText(getContext()
				.getString(AppResources.string.slot_rocker_wood_label, RewardType.WOOD.getCost()));
	}

	public final void setIronStyle() {
		rockerImage.setImageResource(AppResources.drawable.slot_rocker_iron);
		upperImage.setImageResource(AppResources.drawable.slot_rocker_upper_iron);
		lowerImage.setImageResource(AppResources.drawable.slot_rocker_lower_iron);
		backgroundImage.setBackgroundResource(AppResources.drawable.slot_rocker_bg_iron);
		labelText.setText(getContext()
				.getString(AppResources.string.slot_rocker_iron_label, RewardType.IRON.getCost()));
	}

	public final void setGoldStyle() {
		rockerImage.setImageResource(AppResources.drawable.slot_rocker_gold);
		upperImage.setImageResource(AppResources.drawable.slot_rocker_upper_gold);
		lowerImage.setImageResource(AppResources.drawable.slot_rocker_lower_gold);
		backgroundImage.setBackgroundResource(AppResources.drawable.slot_rocker_bg_gold);
		labelText.setText(getContext()
				.getString(AppResources.string.slot_rocker_gold_label, RewardType.GOLD.getCost()));
	}

	public final void startSpin() {
		// Clearing all three message kinds stops any settle or return loop, so only the downward
		// pull runs. onSpin fires at once, not when the animation ends.
		animHandler.removeMessages(1);
		animHandler.removeMessages(2);
		animHandler.removeMessages(3);
		animHandler.sendEmptyMessageDelayed(3, 50);
		if (null != spinListener) {
			spinListener.onSpin();
		}
	}
}
