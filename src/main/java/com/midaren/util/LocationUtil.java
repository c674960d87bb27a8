/*
 * One eagerly created instance asks the application's location client for a fix; the result
 * arrives through that client, not here.
 */
package com.midaren.util;

import android.content.Context;

import com.midaren.AppContext;

/**
 * 请求定位，用进程共用的定位客户端 {@link AppContext#getLocClient()}，结果由它记录为当前位置
 */
public class LocationUtil {

	private static LocationUtil instance = new LocationUtil();

	private LocationUtil() {
	}

	public static LocationUtil getInstance() {
		return instance;
	}

	/**
	 * The application context must be AppContext, or the cast throws ClassCastException.
	 */
	public void getMyLocation(Context context) {
		((AppContext) context.getApplicationContext()).getLocClient().requestLocation();
	}
}
