/*
 * Keeps cookies as name/value pairs in an in-memory map and persists them as one "name=value;"
 * string in the private "cookieShared" preferences, guarded by an isUseCookie flag.
 * saveCookieForSerialize fills the map from Set-Cookie headers plus the access token and writes
 * the string and flag. getCookieForSerialize reads them back into the map and into a fresh
 * PersistentCookieStore that getCookieStore returns, and clearCookieForSerialize only turns the
 * flag off.
 */
package com.midaren.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.midaren.ui.provider.PublicProvider;
import com.loopj.android.http.PersistentCookieStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CookieUtils {
	
	//保存到内存
	private static HashMap<String, String> mCookieContiner = new HashMap<String, String>();
	//cookie 保存到文件
	private static String SHARED_COOKIE_NAME = "cookieShared";
	static PersistentCookieStore cookieStore;
	//将cookie保存成文件
	public static void saveCookieForSerialize(Context context, Header[] headers){
			// Starts from an empty map, so only these headers and the token are saved, not cookies
			// restored earlier.
			mCookieContiner.clear();
		    CookieUtils.saveCookies(headers);
		    mCookieContiner.put("accessToken", PublicProvider.accessToken);
		    StringBuilder cookieStr = new StringBuilder();
		    // HashMap order is not fixed, so a header "sid=abc; Path=/" with token t1 may give
		    // "sid=abc;accessToken=t1;" or the two pairs in reverse order.
		    Iterator<?> iter = mCookieContiner.entrySet().iterator();
		    while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key = entry.getKey().toString();
				String val = entry.getValue().toString();
				cookieStr.append(key);
				cookieStr.append("=");
				cookieStr.append(val);
				cookieStr.append(";");
			}
		    // The flag and the string are written in two separate commits.
		    context.getSharedPreferences(SHARED_COOKIE_NAME, Context.MODE_PRIVATE).edit().putBoolean("isUseCookie", true).commit();
		    context.getSharedPreferences(SHARED_COOKIE_NAME, Context.MODE_PRIVATE).edit().putString("cookie", cookieStr.toString()).commit();
	}
	
	public static void clearCookieForSerialize(Context context){
		// The stored string stays, but with the flag off getCookieForSerialize returns false
		// without reading it.
		context.getSharedPreferences(SHARED_COOKIE_NAME, Context.MODE_PRIVATE).edit().putBoolean("isUseCookie", false).commit();
	}
	
	
	public static void saveCookies(Header[] headers){
		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				// The header name match is exact and case-sensitive; a later header with the same
				// cookie name replaces the earlier one in the map.
				if ("Set-Cookie".equals(headers[i].getName())) {
					String cookie = headers[i].getValue();
					// Only the name=value before the first ';' is a cookie; attributes such as
					// Path are not. "a=b=c" keeps "b=c".
					String[] keyPair = cookie.split(";")[0].split("=", 2);
					String key = keyPair[0].trim();
					String value = keyPair.length>1?keyPair[1].trim():"";
					mCookieContiner.put(key, value);
				}
			}
		}
	}
	
	/**
	 * Returns true whenever the flag is set and the string is non-empty. A pair like "k=" restores
	 * k with an empty value.
	 */
	public static boolean getCookieForSerialize(Context context){
		boolean restored = false;
		
		boolean isUserCookie = context.getSharedPreferences(SHARED_COOKIE_NAME, Context.MODE_PRIVATE).getBoolean("isUseCookie", false);
		Log.i("yidianzc", "isUserCookie : " + isUserCookie);
		if (isUserCookie) {
			String strCookie = context.getSharedPreferences(SHARED_COOKIE_NAME, Context.MODE_PRIVATE).getString("cookie", null);
			Log.i("yidianzc", "isUserCookie : " + (strCookie != null));
			if (!TextUtils.isEmpty(strCookie)) {
				cookieStore = new PersistentCookieStore(context);
				// split drops the trailing empty piece, so "sid=abc;accessToken=t1;" gives exactly
				// two pairs.
				String[] arrCookies = strCookie.split(";");
				try{
					for (String string : arrCookies) {
						String[] cookie = string.split("=", 2);
						System.out.println(cookie[0]);
						String key = cookie[0];
						String value = cookie.length > 1 ? cookie[1] : "";
						mCookieContiner.put(key, value);
						BasicClientCookie clientCookie = new BasicClientCookie(key, value);
						cookieStore.addCookie(clientCookie);
					}
				}catch (Exception e){
					
				}
				// Set even when the loop stopped early on an exception, which the empty catch
				// discards.
				restored = true;
			}
		}
		return restored;
	}
	
	/**
	 * Null until a restore has run with a non-empty stored string.
	 */
	public static CookieStore getCookieStore(){
		return cookieStore;
	}
	
}
