/*
 * Frame layout that tracks whether the soft keyboard is showing and, while it is, turns any touch
 * into a keyboard dismissal. A global layout listener, added from a posted runnable, compares the
 * window's visible height with the root view height and stores the result in KeyboardUtil.
 * dispatchTouchEvent reads that shared flag back on each touch.
 */
package com.quaberia.xiuchang.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.lorrovio.lib.helper.KeyboardUtil;

public class DetectSoftInputFrameLayout extends FrameLayout
{
	/**
	 * Last visible window height seen; a layout pass re-evaluates the keyboard state only when the
	 * new height differs from this one.
	 */
	int visibleHeight;

	public DetectSoftInputFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Posting defers adding the listener until the message queue runs the runnable, after the
		// constructor has finished.
		post(new Runnable(){
			@Override
			public final void run()
			{
				getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
					@Override
					public final void onGlobalLayout()
					{
						//获取当前窗口可见区域的大小
						Rect r = new Rect();
						getWindowVisibleDisplayFrame(r);
						int visibleHeight = r.bottom - r.top;
						if (visibleHeight != DetectSoftInputFrameLayout.this.visibleHeight)
						{
							// Example: a root height of 1920 and a visible height of 1100 give a
							// difference of 820, which is above 480, so the keyboard counts as
							// shown.
							int heightDiff = getRootView().getHeight() - visibleHeight;
							//如果高度差超过屏幕的1/4，则表示键盘显示了
							if (heightDiff > getRootView().getHeight() / 4)
                                KeyboardUtil.setVisible(true);
							else
                                KeyboardUtil.setVisible(false);
							DetectSoftInputFrameLayout.this.visibleHeight = visibleHeight;
						}
					}
				});
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if ((getContext() instanceof Activity) && KeyboardUtil.isVisible())
		{
            KeyboardUtil.hideKeyboard(((Activity) getContext()).getCurrentFocus());
			// Returning true consumes the touch, so children never receive the event that closed
			// the keyboard.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
