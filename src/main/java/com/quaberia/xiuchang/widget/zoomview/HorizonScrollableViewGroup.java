/*
 * A horizontal carousel of full-width pages that loops from the last page to the first and back.
 * Children sit side by side, with page n at scroll offset n × width. Touch handling turns drags
 * and flings into a target page, scrollToPage starts a Scroller animation toward it, and
 * computeScroll advances that animation and commits currentPage when it ends. Moving past either
 * end wraps the target to the other end, while dispatchDraw paints a cached bitmap of that page
 * beyond the edge. A Handler advances one page every 3 seconds while no touch is held.
 */
package com.quaberia.xiuchang.widget.zoomview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class HorizonScrollableViewGroup extends FrameLayout {
	private static final int SCROLL_STATE_IDLE = 0;
	private static final int SCROLL_STATE_DRAGGING = 1;

	private Scroller scroller;
	private boolean pagingEnabled = true;
	private int currentPage;
	private int startPage;
	/**
	 * -1 means no page change is pending. Otherwise it holds the page, already wrapped into range,
	 * that computeScroll commits once the animation ends.
	 */
	private int targetPage = -1;
	/**
	 * -1 while wrapping from the first page back to the last, 1 from the last page to the first, 0
	 * otherwise; dispatchDraw uses it to draw the wrapped page beyond the edge.
	 */
	private int scrollDirection = 0;
	private PageChangeListener pageChangeListener;
	private VelocityTracker velocityTracker;
	private float lastTouchX, lastTouchY;
	/**
	 * SCROLL_STATE_IDLE or SCROLL_STATE_DRAGGING. While dragging, onInterceptTouchEvent takes
	 * events away from the children and dispatchDraw draws more than the current page.
	 */
	private int scrollState;
	private int touchSlop;
	/**
	 * Set on touch down so that the first move past the slop cancels the current page's long press
	 * only once.
	 */
	private boolean isPressed;
	/**
	 * True from touch down until release; auto-scroll ticks skip the page change during that time
	 * but keep rescheduling.
	 */
	private boolean isTouchHeld = false;

	private boolean autoScrollEnabled = true;
	private boolean scrollEnabled = true;

	/**
	 * Each message 1 moves one page forward, which wraps from the last page to the first. It skips
	 * the move while a touch is held or when there are fewer than two pages, then queues the next
	 * tick 3 s later. Removing pending messages first keeps a single chain.
	 */
	private Handler autoScrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isTouchHeld && getChildCount() > 1) {
				scrollToPage(currentPage + 1);
			}

			if (autoScrollEnabled) {
				autoScrollHandler.removeMessages(1);
				autoScrollHandler.sendEmptyMessageDelayed(1, 3000);
			}
		}
	};

	public HorizonScrollableViewGroup(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HorizonScrollableViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HorizonScrollableViewGroup(Context context) {
		super(context);
		init();
	}

	private void init() {
		scroller = new Scroller(getContext(), new DecelerateInterpolator());
		currentPage = startPage;
		// Twice the platform touch slop, so a drag must travel further before the carousel claims
		// it.
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() << 1;
	}

	/**
	 * Turns on the drawing cache so that getDrawingCache can supply the bitmaps dispatchDraw
	 * paints while wrapping.
	 */
	private void enableChildDrawingCache() {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			child.setDrawingCacheEnabled(true);
			if (child instanceof ViewGroup) {
				((ViewGroup) child).setAlwaysDrawnWithCacheEnabled(true);
			}
		}
	}

	/**
	 * Starts moving to the next page every 3 seconds.
	 */
	public final void startAutoScroll() {
		autoScrollEnabled = true;
		// Removing any queued tick first keeps repeated calls from stacking several 3-second
		// chains.
		autoScrollHandler.removeMessages(1);
		if (autoScrollEnabled) {
			autoScrollHandler.sendEmptyMessageDelayed(1, 3000);
		}
	}

	public final void scrollToPage(int page) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}

		boolean pageChangend = page != currentPage;
		// dx is computed before wrapping, so a page past either end animates into the empty space
		// beyond it. With 3 pages 100 px wide at page 2 (scrollX 200), scrollToPage(3) gives dx
		// 100 and target 0. The view slides to 300, where dispatchDraw paints page 0's bitmap, and
		// then computeScroll jumps back to 0.
		int dx = page * getWidth() - getScrollX();

		// Nothing to do when the view already rests on the requested page.
		if (!pageChangend && dx == 0) {
			return;
		}

		enableChildDrawingCache();

		// pages outside the range wrap around to the other end
		if (page < 0) {
			scrollDirection = -1;
			page = getChildCount() - 1;
		} else if (page > getChildCount() - 1) {
			scrollDirection = 1;
			page = 0;
		} else {
			scrollDirection = 0;
		}

		targetPage = page;

		// The focused view belongs to the page being left, so it loses focus.
		View focusedChild = getFocusedChild();
		if (focusedChild != null && pageChangend
				&& focusedChild == getChildAt(currentPage)) {
			focusedChild.clearFocus();
		}

		// The duration equals the distance at 1 ms per pixel: a 300 px move takes 300 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int oldX = getScrollX();
			int oldY = getScrollY();
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();

			// Redraws even when the position has not changed, so the animation keeps being polled
			// on later frames.
			if (oldX != x || oldY != y) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
			} else {
				invalidate();
			}
		} else if (targetPage != -1) {
			// The animation has finished, so the target is clamped into range and committed as
			// currentPage.
			currentPage = Math.max(0, Math.min(targetPage, getChildCount() - 1));
			targetPage = -1;
			scrollDirection = 0;

			int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				if (child instanceof ViewGroup) {
					((ViewGroup) child).setAlwaysDrawnWithCacheEnabled(false);
				}
			}

			int oldX = getScrollX();
			int oldY = getScrollY();
			// Snaps to the exact page offset. For a wrap this is the jump from beyond the end back
			// to the real page, e.g. from 300 to 0.
			int newX = currentPage * getWidth();

			if (oldX != newX) {
				scrollTo(newX, oldY);
			}

			if (pageChangeListener != null) {
				PageChangeListener listener = pageChangeListener;
				int page = currentPage;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (getChildCount() == 0) {
			return;
		}
		// At rest only the current page is visible, so only it is drawn.
		if (scrollState != 1 && targetPage == -1) {
			if (getChildAt(currentPage) != null) {
				drawChild(canvas, getChildAt(currentPage), getDrawingTime());
			}
		} else {
			long drawingTime = getDrawingTime();
			// During an animation to a neighbouring page or across a wrap, only the current and
			// target pages are drawn. A wrapped target is painted from its cached bitmap, either
			// one width left of page 0 or just past the last page, where the scroll is heading.
			if (targetPage >= 0
					&& targetPage < getChildCount()
					&& (Math.abs(currentPage - targetPage) == 1 || scrollDirection != 0)) {
				View dstView = getChildAt(currentPage);
				View actView = getChildAt(targetPage);
				if (dstView != null) {
					drawChild(canvas, dstView, drawingTime);
					if (scrollDirection == 0) {
						drawChild(canvas, actView, drawingTime);
					} else {
						Paint p = new Paint();
						if (scrollDirection < 0) {
							Bitmap bitmap = actView.getDrawingCache();
							if (bitmap != null) {
								canvas.drawBitmap(bitmap, -actView.getWidth(),
										actView.getTop(), p);
							}
						} else {
							Bitmap bitmap = actView.getDrawingCache();
							if (bitmap != null) {
								canvas.drawBitmap(bitmap,
										getWidth() * getChildCount(),
										actView.getTop(), p);
							}
						}
					}
				}
			} else {
				// While dragging (no target yet) or moving several pages at once, every page is
				// drawn. When a drag has gone past an edge, the opposite end's bitmap is drawn as
				// well.
				int childCount = getChildCount();
				for (int i = 0; i < childCount; i++) {
					drawChild(canvas, getChildAt(i), drawingTime);
				}
				if (scrollDirection == 0) {
					return;
				} else {
					Paint p = new Paint();
					if (scrollDirection < 0) {
						View childAt = getChildAt(getChildCount() - 1);
						Bitmap bitmap = childAt.getDrawingCache();
						if (bitmap != null) {
							canvas.drawBitmap(bitmap, -childAt.getWidth(),
									childAt.getTop(), p);
						}
					} else {
						View childAt = getChildAt(0);
						Bitmap bitmap = childAt.getDrawingCache();
						if (bitmap != null) {
							canvas.drawBitmap(bitmap, getWidth()
									* getChildCount(), childAt.getTop(), p);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) {
		// Focus moves step one page and stop at the ends instead of wrapping; at an end the
		// default handling runs.
		if (direction == View.FOCUS_LEFT) {
			if (currentPage > 0) {
				scrollToPage(currentPage - 1);
				return true;
			}
		} else if (direction == View.FOCUS_RIGHT) {
			if (currentPage < getChildCount() - 1) {
				scrollToPage(currentPage + 1);
				return true;
			}
		}
		return super.dispatchUnhandledMove(focused, direction);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the pending tick so the auto-scroll chain stops with the view.
		autoScrollHandler.removeMessages(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Once dragging, every further move is taken from the children without rechecking.
		if (action == MotionEvent.ACTION_MOVE
				&& scrollState != SCROLL_STATE_IDLE) {
			return true;
		}
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = x;
			lastTouchY = y;
			isPressed = true;
			// A touch that lands during an animation starts out dragging, so it catches the moving
			// pages instead of reaching a child.
			scrollState = scroller.isFinished() ? SCROLL_STATE_IDLE
					: SCROLL_STATE_DRAGGING;
			// get touch status
			isTouchHeld = true;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			scrollState = SCROLL_STATE_IDLE;
			isPressed = false;
			isTouchHeld = false;

			// Every release restarts the 3-second wait before the next auto-scroll step.
			autoScrollHandler.removeMessages(1);
			autoScrollHandler.sendEmptyMessageDelayed(1, 3000);

			break;
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - lastTouchX);
			final int yDiff = (int) Math.abs(y - lastTouchY);
			// Horizontal travel beyond the slop starts a drag. With paging disabled it must also
			// exceed an eighth of the width, e.g. 100 px on an 800 px view. Vertical travel alone
			// only cancels the long press.
			boolean xMoved = xDiff > touchSlop;
			boolean yMoved = yDiff > touchSlop;
			if (xMoved || yMoved) {
				if (xMoved) {
					if (pagingEnabled) {
						scrollState = SCROLL_STATE_DRAGGING;
						enableChildDrawingCache();
					} else if (xDiff > getWidth() >> 3) {
						scrollState = SCROLL_STATE_DRAGGING;
					} else {
						scrollState = SCROLL_STATE_IDLE;
					}
				}
				if (isPressed) {
					isPressed = false;
					getChildAt(currentPage).cancelLongPress();
				}
			}
			break;
		}

		if ((action == MotionEvent.ACTION_DOWN
				|| action == MotionEvent.ACTION_MOVE)
				&& scrollState != SCROLL_STATE_IDLE) {
			// Keeps ancestors from taking the gesture once this view is dragging.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return scrollState != SCROLL_STATE_IDLE;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Places children left to right at their measured widths and skips GONE ones. scrollToPage
		// assumes page n starts at n × getWidth(), which holds when each child is as wide as this
		// view.
		int childCount = getChildCount();
		int childLeft = 0;

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth,
						child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	protected boolean onRequestFocusInDescendants(int direction,
			Rect previouslyFocusedRect) {
		int pageIndex;
		if (targetPage != -1) {
			pageIndex = targetPage;
		} else {
			pageIndex = currentPage;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int childCount = getChildCount();
		if (childCount == 0) {
			return super.onTouchEvent(ev);
		}

		// Created lazily and recycled after a drag is released, so the next drag obtains a new
		// one.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}

		velocityTracker.addMovement(ev);
		final int action = ev.getAction();
		final float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			isTouchHeld = true;
			scroller.abortAnimation();
			lastTouchX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a drag picks a page; releasing a plain tap just resets the state.
			if (scrollEnabled && scrollState == SCROLL_STATE_DRAGGING) {
				final VelocityTracker velTracker = velocityTracker;
				// Velocity is in pixels per second. A swipe right faster than 500 px/s goes to the
				// previous page, and a swipe left faster than 500 px/s goes to the next.
				velTracker.computeCurrentVelocity(1000);
				int initialVelocity = (int) velTracker.getXVelocity();

				if (initialVelocity > 500) {
					scrollToPage(currentPage - 1);
				} else if (initialVelocity < -500) {
					scrollToPage(currentPage + 1);
				} else {
					// On a slow release, the page whose midpoint the offset has passed is chosen.
					// With width 100, scrollX 160 gives (160 + 50) / 100 = 2, and scrollX 40 gives
					// 0. Past either end the index becomes -1 or childCount, which scrollToPage
					// wraps.
					int width = getWidth();
					int scrollX = (width >> 1) + getScrollX();
					int pageIndex;
					if (scrollX < 0) {
						pageIndex = -1;
					} else if (scrollX > width * childCount) {
						pageIndex = childCount;
					} else {
						if (width > 0) {
							pageIndex = (getScrollX() + width / 2) / width;
						} else {
							pageIndex = 0;
						}
					}
					scrollToPage(pageIndex);
				}
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
			}
			scrollState = SCROLL_STATE_IDLE;
			isTouchHeld = false;

			autoScrollHandler.removeMessages(1);
			autoScrollHandler.sendEmptyMessageDelayed(1, 3000);

			break;
		case MotionEvent.ACTION_MOVE:
			if (scrollEnabled && pagingEnabled
					&& scrollState == SCROLL_STATE_DRAGGING) {
				// Positive when the finger moves left, which scrolls toward later pages.
				int deltaX = (int) (lastTouchX - x);
				lastTouchX = x;
				if (deltaX < 0) {
					// Dragging right from the first page marks a wrap to the last page, so its
					// bitmap shows on the left.
					if (getScrollX() <= 0) {
						scrollDirection = -1;
					}
					scrollBy(deltaX, 0);
				} else if (deltaX > 0) {
					// At or past the last page the remaining room is zero or negative, and adding
					// two widths lets the drag continue. Because this is recomputed on every move,
					// the offset stops at the last page plus two widths. With 3 pages of 100 px,
					// scrollX 250 allows -50 + 200 = 150 px more, and scrollX 400 allows 0.
					int availableToScroll = getChildAt(getChildCount() - 1)
							.getRight()
							- getScrollX() - getWidth();
					if (availableToScroll <= 0) {
						scrollDirection = 1;
						availableToScroll += getWidth() << 1;
					}
					if (availableToScroll > 0) {
						scrollBy(Math.min(availableToScroll, deltaX), 0);
					}
				}
			}
			// Any move that reaches this method turns dragging on. If dragging was not already on,
			// scrolling starts with the following move.
			scrollState = SCROLL_STATE_DRAGGING;
			break;
		}

		if (action == MotionEvent.ACTION_DOWN
				|| action == MotionEvent.ACTION_MOVE) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Every event is consumed so that the rest of the gesture keeps coming here.
		return true;
	}

	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rectangle,
			boolean immediate) {
		// A view that is not a direct child gives index -1, which scrollToPage wraps to the last
		// page.
		final int index = indexOfChild(child);
		if (index == currentPage && scroller.isFinished()) {
			return false;
		}
		scrollToPage(index);
		return true;
	}

	public interface PageChangeListener {
	}
}
