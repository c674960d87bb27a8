/*
 * Converts a pixel length to dp using the display density.
 */
package com.torlalin.utils;

import android.content.Context;

/**
 * 像素与 dp 转换
 */
public class DensityUtil {

	/**
	 * px 转 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds: 31 px at density 1.5 is 20.67, plus 0.5 gives 21.
		return (int) (pxValue / scale + 0.5f);
	}
}
