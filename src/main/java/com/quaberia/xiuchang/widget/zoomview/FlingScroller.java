/*
 * Gives fling code one interface over two Android scrollers, each wrapped by a private delegate
 * that forwards every call. A caller starts a fling with a start point, a velocity and min/max
 * bounds. On each frame it then calls computeScrollOffset and, while that returns true, reads
 * getCurrX and getCurrY. abortFling stops the motion where it is.
 */
package com.quaberia.xiuchang.widget.zoomview;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;
import android.widget.Scroller;

/**
 * Common fling API over android.widget.OverScroller and
 * android.widget.Scroller.
 */
public abstract class FlingScroller {

	/**
	 * Both scrollers clamp the final position to minX..maxX and minY..maxY.
	 */
	public abstract void fling(
			final int startX,
			final int startY,
			final int velocityX,
			final int velocityY,
			final int minX,
			final int maxX,
			final int minY,
			final int maxY);

	public abstract boolean computeScrollOffset();

	public abstract void abortFling();

	public abstract int getCurrX();

	public abstract int getCurrY();

	@TargetApi(9)
	private static final class OverScrollerDelegate extends FlingScroller {

		private OverScroller scroller;

		public OverScrollerDelegate(Context context) {
			this.scroller = new OverScroller(context);
		}

		@Override
		public final void fling(final int startX,
						  final int startY,
						  final int velocityX,
						  final int velocityY,
						  final int minX,
						  final int maxX,
						  final int minY,
						  final int maxY) {
			// The two trailing zeros are the overscroll ranges, so the fling stops at the bounds,
			// just as Scroller's does.
			this.scroller.fling(
					startX,
					startY,
					velocityX,
					velocityY,
					minX,
					maxX,
					minY,
					maxY,
					0,
					0
			);
		}

		@Override
		public final boolean computeScrollOffset() {
			return this.scroller.computeScrollOffset();
		}

		@Override
		public final void abortFling() {
			// forceFinished(true) stops at the current position, unlike abortAnimation, which
			// jumps to the final one.
			this.scroller.forceFinished(true);
		}

		@Override
		public final int getCurrX() {
			return this.scroller.getCurrX();
		}

		@Override
		public final int getCurrY() {
			return this.scroller.getCurrY();
		}
	}

	/**
	 * Uses the older Scroller, which has no overscroll support.
	 */
	private static final class ScrollerDelegate extends FlingScroller {

		private Scroller scroller;

		public ScrollerDelegate(Context context) {
			this.scroller = new Scroller(context);
		}

		@Override
		public final void fling(final int startX,
						  final int startY,
						  final int velocityX,
						  final int velocityY,
						  final int minX,
						  final int maxX,
						  final int minY,
						  final int maxY) {
			this.scroller.fling(
					startX,
					startY,
					velocityX,
					velocityY,
					minX,
					maxX,
					minY,
					maxY
			);
		}

		@Override
		public final boolean computeScrollOffset() {
			return this.scroller.computeScrollOffset();
		}

		@Override
		public final void abortFling() {
			this.scroller.forceFinished(true);
		}

		@Override
		public final int getCurrX() {
			return this.scroller.getCurrX();
		}

		@Override
		public final int getCurrY() {
			return this.scroller.getCurrY();
		}
	}
}
