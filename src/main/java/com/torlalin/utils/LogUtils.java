/*
 * Writes info and error messages to the Android log under one fixed tag.
 */
package com.torlalin.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {

	private static final String TAG = "LogUtils";

	public static void i(String msg) {
		// Log refuses a null message, so null is printed as "null".
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
