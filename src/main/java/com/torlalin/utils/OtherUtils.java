/*
 * Returns the WebView default User-Agent string for the given context.
 */
package com.torlalin.utils;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * 其它工具
 */
public class OtherUtils {

	/**
	 * 系统浏览器的 User-Agent
	 */
	public static String getUserAgent(Context context) {
		return WebSettings.getDefaultUserAgent(context);
	}
}
