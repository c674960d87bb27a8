/*
 * Forwards verbose messages to android.util.Log under the caller's tag.
 */
package com.midaren.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
