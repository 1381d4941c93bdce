/*
 * A ViewPager whose touch interception catches IllegalArgumentException from the base class,
 * prints it and declines to intercept that event instead of crashing.
 */
package com.quaberia.xiuchang.widget.zoomview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Reached only when the base call threw; returning false leaves the event to the children.
		return false;
	}
}
