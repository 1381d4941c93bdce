/*
 * Vertically paged container that stacks its children one page tall apart and moves between them
 * by drag, fling, left/right focus moves or a timer. Touch goes through onInterceptTouchEvent,
 * which starts a drag once a vertical move exceeds twice the touch slop. onTouchEvent then follows
 * the finger and, on release, picks a page from velocity or the nearest offset. scrollToPage
 * starts a Scroller animation, and computeScroll steps it and commits currentPage when it
 * finishes. Requests past either end wrap around, and dispatchDraw paints the wrapped page from a
 * child's drawing cache. autoScrollHandler advances one page every 2 seconds while untouched; it
 * is first scheduled on a touch release.
 */
package com.quaberia.xiuchang.widget;

import android.content.Context;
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

public class VerticalScrollableViewGroup extends FrameLayout {
	public interface PageChangeListener {
	}

	/**
	 * Page shown at rest. It changes only in computeScroll once an animation has finished.
	 */
	private int currentPage;
	/**
	 * Page an animation is heading for, or -1 when none is. dispatchDraw and focus requests prefer
	 * it while it is set.
	 */
	private int targetPage = -1;
	private Scroller scroller;
	/**
	 * Never assigned in this class, so currentPage starts at 0.
	 */
	private int startIndex;
	/**
	 * When false, a drag starts only after moving more than an eighth of the height, and
	 * onTouchEvent does not follow the finger.
	 */
	private boolean dragEnabled = true;
	/**
	 * 0: none, -1: before the first, 1: after the last.
	 */
	private int scrollDirection = 0;
	/**
	 * 1 while dragging or while a press landed on a running animation, 0 otherwise. Touch
	 * interception is decided by this value.
	 */
	private int scrollState;
	private float lastTouchX;
	private float lastTouchY;
	private VelocityTracker velocityTracker;
	/**
	 * True from a down event until the first move past the slop, so the current child's long press
	 * is cancelled once at most.
	 */
	private boolean longPressPending;
	private int touchSlop;
	/**
	 * True during a touch, which makes the auto-scroll message skip its page advance.
	 */
	private boolean touching = false;
	/**
	 * Auto scroll flag. If false, auto scroll function stops.
	 */
	private boolean autoScrollEnabled = true;
	private VerticalScrollableViewGroup.PageChangeListener listener;
	
	public VerticalScrollableViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}
	
	public VerticalScrollableViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView() {
		scroller = new Scroller(getContext(), new DecelerateInterpolator());
		currentPage = startIndex;
		// Doubled, so small finger jitter does not start a drag.
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() << 1;
	}

	/**
	 * Caches each child so dispatchDraw can paint a wrapped page as a bitmap outside the normal
	 * child area.
	 */
	private void enableChildDrawingCache() {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childAt = getChildAt(i);
			childAt.setDrawingCacheEnabled(true);
			if (childAt instanceof ViewGroup) {
				((ViewGroup) childAt).setAlwaysDrawnWithCacheEnabled(true);
			}
		}
	}
	
	public final void scrollToPage(int page) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		// Both values use the requested page before it is wrapped. For example, with height 800, 3
		// children and scrollY 1600, page 3 gives distance 800. The animation goes one page past
		// the last child while targetPage becomes 0 with scrollDirection 1.
		boolean pageChange = (page != currentPage);
		int pageCnt = getChildCount() - 1;
		int distance = getHeight() * page - getScrollY();

		// This also runs when the page is unchanged but the offset is not exact, which snaps a
		// short drag back into place.
		if (pageChange || distance != 0) {
			enableChildDrawingCache();
			if (page < 0) {
				page = pageCnt;
				scrollDirection = -1;
			} else if (page > pageCnt) {
				page = 0;
				scrollDirection = 1;
			} else {
				scrollDirection = 0;
			}
			targetPage = page;
			View focusedChild = getFocusedChild();
			// Focus is cleared only when leaving the page that holds it.
			if (focusedChild != null && pageChange
					&& focusedChild == getChildAt(currentPage)) {
				focusedChild.clearFocus();
			}
			// 5 ms per pixel, so a full 800 px page takes 4000 ms.
			int duration = Math.abs(distance) * 5;
			scroller.startScroll(0, getScrollY(), 0, distance, duration);
			invalidate();
		}
	}
	
	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame moves to its current position. Once it stops, the
		// target page is committed a single time and targetPage is reset to -1.
		if (scroller.computeScrollOffset()) {
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			int oldX = getScrollX();
			int oldY = getScrollY();
			if (x == oldX && y == oldY) {
				// Keep on drawing until the animation has finished.
				invalidate();
			} else {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
			}
		} else if (targetPage != -1) {
			// The clamp keeps currentPage valid even if children were removed during the
			// animation.
			currentPage = Math.max(0, Math.min(targetPage, getChildCount() - 1));
			targetPage = -1;
			scrollDirection = 0;
			int childCount = getChildCount();
			for (int i = 0; i < childCount; ++i) {
				View view = getChildAt(i);
				// Undoes setAlwaysDrawnWithCacheEnabled; the children's drawing caches themselves
				// stay enabled.
				if (view instanceof ViewGroup) {
					((ViewGroup) view).setAlwaysDrawnWithCacheEnabled(false);
				}
			}
			int x = getScrollX();
			int y = getScrollY();
			// Only try to fix the page position if it moves off the boundary
			int newY = currentPage * getHeight();
			// For example, a wrap from the last of 3 pages of 800 ends at scrollY 2400 with
			// currentPage 0, so this jumps to 0.
			if (y != newY) {
				scrollTo(x, newY);
			}
			if (listener != null) {
				PageChangeListener pageListener = listener;
				int page = currentPage;
			}
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		int childCnt = getChildCount();
		if (childCnt == 0) {
			return;
		}
		// At rest only the current child is drawn. During a drag or an animation, either all
		// children or the two involved are drawn.
		boolean isScrolling = (scrollState == 1 || targetPage != -1);
		if (!isScrolling) {
			drawChild(canvas, getChildAt(currentPage), getDrawingTime());
		} else {
			long drawingTime = getDrawingTime();
			
			// All children are drawn during a drag (targetPage -1) or when the target is more than
			// one page away without wrapping.
			if (targetPage < 0 || targetPage >= getChildCount()
					|| (Math.abs(currentPage - targetPage) != 1 && scrollDirection == 0)) {
				for (int i = 0; i < getChildCount(); ++i) {
					drawChild(canvas, getChildAt(i), drawingTime);
				}
				
				/*  
			     * 循环滚动时，在首尾之外用绘制缓存补画另一端的子View
			     */  
			    if (scrollDirection != 0) {  
			        Paint paint = new Paint();  
			        if (scrollDirection < 0) {  
			            // 绘制最后一个    
			            View childView = getChildAt(getChildCount() - 1);  
		                if (childView.getDrawingCache() != null) {  
		                    // The last page's bitmap is placed one height above the first page.
		                    canvas.drawBitmap(childView.getDrawingCache(), childView.getLeft(), -getHeight(), paint);  
		                }  
			        } else {  
			            // 绘制第一个    
			            View childView = getChildAt(0);  
			            if (childView.getDrawingCache() != null) {  
			                // The first page's bitmap is placed just below the last page, at
			                // height times the child count.
			                canvas.drawBitmap(childView.getDrawingCache(), childView.getLeft(), getHeight() * getChildCount(), paint);  
			            }  
			        }  
			    }  
			} else {
				// Adjacent move or wrap: the current page is drawn normally and the target is
				// drawn either directly or from its cache at the wrapped position.
				View currentView = getChildAt(currentPage);
				View targetView = getChildAt(targetPage);
				drawChild(canvas, currentView, drawingTime);
				if (scrollDirection == 0) {
					drawChild(canvas, targetView, drawingTime);
				} else {
					Paint paint = new Paint();
					if (scrollDirection < 0) {
						if (targetView.getDrawingCache() != null) {
							canvas.drawBitmap(targetView.getDrawingCache(), targetView.getLeft(),
									-getHeight(), paint);
						}
					} else if (targetView.getDrawingCache() != null) {
						canvas.drawBitmap(targetView.getDrawingCache(), targetView.getLeft(),
								getHeight() * getChildCount(), paint);
					}
				}
			}
		}
	}
	
	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) {
		int next;
		// 17 and 66 are View.FOCUS_LEFT and View.FOCUS_RIGHT; they map to the previous and next
		// page here. At either end, super handles the move so focus can leave this view.
		if (direction == 17) {
			if (currentPage <= 0) {
				return super.dispatchUnhandledMove(focused, direction);
			}
			next = currentPage - 1;
			scrollToPage(next);
			return true;
		} else if (direction == 66) {
			if (currentPage >= getChildCount() - 1) {
				return super.dispatchUnhandledMove(focused, direction);
			}
			next = currentPage + 1;
			scrollToPage(next);
			return true;
		}
		return super.dispatchUnhandledMove(focused, direction);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops any pending auto-scroll message so no page change runs after detaching.
		autoScrollHandler.removeMessages(1);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Action 2 is ACTION_MOVE. Once a drag is under way, every move is taken without further
		// checks.
		boolean intercept = (action == 2 && scrollState != 0);
		if (intercept) {
			return true;
		}
		float x = event.getX();
		float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			int diffX = (int) Math.abs(x - lastTouchX);
			int diffY = (int) Math.abs(y - lastTouchY);
			boolean xMoved = (diffX > touchSlop);
			boolean yMoved = (diffY > touchSlop);

			if (xMoved || yMoved) {
				// Only vertical movement can start a drag; horizontal movement past the slop just
				// cancels the long press.
				if (yMoved) {
					if (dragEnabled) {
						scrollState = 1;
						enableChildDrawingCache();
					} else if (diffY > getHeight() >> 3) {
						scrollState = 1;
					} else {
						scrollState = 0;
					}
				}
				if (longPressPending) {
					longPressPending = false;
					getChildAt(currentPage).cancelLongPress();
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			lastTouchX = x;
			lastTouchY = y;
			longPressPending = true;
			// A press during a running animation keeps scrollState 1, so the gesture is
			// intercepted from the start.
			scrollState = (scroller.isFinished() ? 0 : 1);
			touching = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollState = 0;
			longPressPending = false;
			touching = false;
			// Reset the auto scroll message
			autoScrollHandler.removeMessages(1);
			// Restarts the 2-second countdown, so auto scrolling resumes 2 s after the finger
			// lifts.
			autoScrollHandler.sendEmptyMessageDelayed(1, 2000L);
			break;
		default:
			break;
		}
		
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// Keeps ancestors from taking over the gesture while this view may be dragging.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		
		return scrollState != 0;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every page gets the tallest visible child's height and sits at i times that height. For
		// example, heights 600 and 800 give tops 0 and 800, each 800 tall. A GONE child still
		// leaves its slot empty.
		int maxHeight = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			if (view.getVisibility() != View.GONE) {

				int measuredHeight = view.getMeasuredHeight();
				maxHeight = Math.max(maxHeight, measuredHeight);
			}
		}
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			if (view.getVisibility() != View.GONE) {
				int childTop = i * maxHeight;
				int childLeft = 0;
				int childRight = childLeft + view.getMeasuredWidth();
				int childBottom = childTop + maxHeight;

				view.layout(childLeft, childTop, childRight, childBottom);
			}
		}
	}
	
	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect rect) {
		// While animating, focus goes to the page being scrolled to.
		View view = getChildAt(targetPage != -1 ? targetPage : currentPage);
		if (view != null) {
			view.requestFocus(direction, rect);
		}
		// Returns false even after passing the focus request on.
		return false;
	}

	/**
	 * Scrolls to the next page when not touched, repeating every 2 seconds while auto scroll is enabled.
	 */
	private Handler autoScrollHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// With at least 2 children, the next page is requested. From the last page that is the
			// child count, which scrollToPage wraps to the first.
			if (!touching && getChildCount() > 1) {
				scrollToPage(currentPage + 1);
			}
			// The message reschedules itself only while autoScrollEnabled is true.
			if (autoScrollEnabled) {
				autoScrollHandler.removeMessages(1);
				autoScrollHandler.sendEmptyMessageDelayed(1, 2000L);
			}
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getChildCount() == 0) {
			return super.onTouchEvent(event);
		}
		boolean isHandle = true;
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		int action = event.getAction();
		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (dragEnabled && scrollState == 1) {
				// Positive when the finger moves up, which scrolls toward later pages.
				int deltaY = (int) (lastTouchY - y);
				lastTouchY = y;
				if (deltaY < 0) {
					// Dragging down from the top marks a wrap toward the last page.
					if (getScrollY() <= 0) {
						scrollDirection = -1;
					}
					scrollBy(0, deltaY);
				} else if (deltaY > 0) {
					// Distance left before the last child's bottom. At or past the end, the drag
					// becomes a wrap and gains two heights of room; for example, 0 + 1600 with
					// height 800.
					int overScrollY = getChildAt(getChildCount() - 1).getBottom()
							- getScrollY() - getHeight();
					if (overScrollY <= 0) {
						scrollDirection = 1;
						overScrollY += getHeight() << 1;
					}
					if (overScrollY > 0) {
						scrollBy(0, Math.min(overScrollY, deltaY));
					}
				}
			}
			// Any move marks the gesture as a drag, even when dragging is disabled.
			scrollState = 1;
			break;
		case MotionEvent.ACTION_DOWN:
			touching = true;
			scroller.abortAnimation();
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (scrollState == 1) {
				final VelocityTracker velTracker = velocityTracker;
				// Pixels per second. Faster than 200 downward goes to the previous page, and
				// faster than 200 upward goes to the next.
				velTracker.computeCurrentVelocity(1000);
				int velY = (int) velTracker.getYVelocity();
				if (velY > 200) {
					scrollToPage(currentPage - 1);
				} else if (velY < -200) {
					scrollToPage(currentPage + 1);
				} else {
					// A slow release picks the nearest page: for example, height 800 and scrollY
					// 500 give (500 + 400) / 800 = 1. An offset more than half a page above the
					// top leaves -1, which wraps to the last page.
					int childHeight = getHeight();
					int scrollYOffset = getScrollY();
					scrollYOffset += childHeight >> 1;
					int scrollY = -1;
					int childCnt = getChildCount();
					if (scrollYOffset >= 0) {
						// More than half a page past the end gives the child count, which
						// scrollToPage wraps to page 0.
						if (scrollYOffset > childHeight * childCnt) {
							scrollY = childCnt;
						} else if (childHeight > 0) {
							scrollY = (getScrollY() + (childHeight / 2)) / childHeight;
						} else {
							scrollY = 0;
						}
					}
					scrollToPage(scrollY);
				}
				// The tracker is recycled only after a drag; other gestures keep it for the next
				// one.
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
			}
			scrollState = 0;
			touching = false;
			autoScrollHandler.removeMessages(1);
			autoScrollHandler.sendEmptyMessageDelayed(1, 2000L);
			break;
		default:
			break;
		}
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return isHandle;
	}
	
	public boolean requestChildRectangleOnScreen(View view, Rect rect, boolean immediate) {
		int index = indexOfChild(view);
		// indexOfChild returns -1 for a view that is not a child, and scrollToPage wraps -1 to the
		// last page.
		if (index != currentPage || !scroller.isFinished()) {
			scrollToPage(index);
			return true;
		}
		return false;
	}
}
