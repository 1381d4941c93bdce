/*
 * Grid view that measures itself at the largest height allowed, so every row is laid out at full
 * height instead of the grid being cut to a scrolling window.
 */
package com.quaberia.xiuchang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class CompatibleGridView extends GridView
{

	public CompatibleGridView(Context context)
	{
		super(context);
	}

	public CompatibleGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// 以最大高度测量, 让所有行都显示出来
		int measureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 is used because MeasureSpec keeps its top two bits for the mode,
		// so the size has to fit in the lower 30 bits.
		super.onMeasure(widthMeasureSpec, measureSpec);
	}

}
