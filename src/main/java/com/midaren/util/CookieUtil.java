/*
 * Returns one shared PersistentCookieStore, created from the first Context given; later calls
 * reuse it and ignore their Context.
 */
package com.midaren.util;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.client.CookieStore;

public class CookieUtil {
	private static CookieStore store = null;
	public static CookieStore getCookieStore(Context context){
		if(CookieUtil.store == null){
			CookieUtil.store = new PersistentCookieStore(context);
		}
		return CookieUtil.store;
	}
}
