/*
 * Infers the soft keyboard state from changes in the height this layout is measured with: a
 * smaller height means open, a larger one means closed. Each change updates KeyboardUtil and posts
 * INPUT_METHOD_OPENED or INPUT_METHOD_CLOSED. When the top activity is a LiveActivity, the change
 * also sets or clears a white window background.
 */
package com.quaberia.xiuchang.widget.live;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.LiveActivity;
import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.KeyboardUtil;

public class MonitorSizeEventFrameLayout extends FrameLayout {

	private int lastHeight;

	/**
	 *  监听窗口变化,针对软键盘打开收起问题
	 */
	public MonitorSizeEventFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int valueHeight = MeasureSpec.getSize(heightMeasureSpec);

		// The first measure only records the height, since there is nothing to compare it with. A
		// height that has not changed posts nothing.
		if (0 != lastHeight) {
			if (valueHeight < lastHeight) {// 高度变小，软键盘打开
				KeyboardUtil.setVisible(true);
				EventBus.getInstance().post(EventType.INPUT_METHOD_OPENED);
				Activity target = PermissionChecker.getInstance().getTopActivity();
				if (target instanceof LiveActivity) {
					((LiveActivity) target).getWindow().getDecorView()
							.setBackgroundResource(R.drawable.white);
				}

			} else if (valueHeight > lastHeight) {// 高度变大，软键盘收起
				KeyboardUtil.setVisible(false);
				EventBus.getInstance().post(EventType.INPUT_METHOD_CLOSED);
				Activity target = PermissionChecker.getInstance().getTopActivity();
				if (target instanceof LiveActivity) {
					((LiveActivity) target).getWindow().getDecorView()
							.setBackgroundResource(0);
				}

			}
		}

		lastHeight = valueHeight;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
