/*
 * Converts a dp count to pixels through the resources' display metrics, truncated to int.
 */
package com.midaren.ui.view;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

	public static int dpToPx(Resources res, int dp) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, res.getDisplayMetrics());
	}
}
