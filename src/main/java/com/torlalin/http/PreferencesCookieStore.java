/*
 * Adds nothing to the inherited PersistentCookieStore, which keeps the cookies; it only fixes the
 * constructor to take a Context.
 */
package com.torlalin.http;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;

/**
 * 保存在 SharedPreferences 中的 CookieStore, 应用重启后 Cookie 仍然有效
 */
public class PreferencesCookieStore extends PersistentCookieStore {

	public PreferencesCookieStore(Context context) {
		super(context);
	}
}
