/*
 * Keeps the display metrics read by initDisplay and converts dp to pixels; every getter needs
 * initDisplay to have run first.
 */
package com.lorrovio.lib.helper;

import android.content.Context;
import android.util.DisplayMetrics;

import com.lorrovio.lib.config.ApiConfig;

/**
 * 显示工具集
 *
 */
public final class DisplayUtils {
	
	private static DisplayMetrics metrics;
	
	public static void initDisplay(Context context) {
		metrics = context.getResources().getDisplayMetrics();
		// HD mode is on when the width is over 1024 px or at least 480 dp; 720 px at density 1.5
		// is 480 dp, so it counts.
		boolean hdMode = metrics.widthPixels > 1024 || metrics.widthPixels / metrics.density >= 480;
		ApiConfig.setHdMode(hdMode);
	}
	
	/**
	 * 获得屏幕的宽
	 */
	public static int getScreenWidth() {
		return metrics.widthPixels;
	}
	
	public static int getScreenHeight() {
		return metrics.heightPixels;
	}

	public static float getDensity() {
		return metrics.density;
	}
	
	public static float getHalfPixel() {
		return 0 * metrics.density + 0.5f;
	}
	
	public static int getSmallGapPx() {
		return (int) (4 * metrics.density + 0.5f);
	}

	/**
	 * dp转换为px
	 */
	public static int dpToPx(int dp) {
		// Adding 0.5 before the cast rounds: 7 dp at density 1.5 is 10.5, which becomes 11.
		return (int) (dp * metrics.density + 0.5f);
	}

}
