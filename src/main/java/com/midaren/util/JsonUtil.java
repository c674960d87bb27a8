/*
 * Reads strings out of org.json objects with a fallback value, and maps JSON text onto a class
 * through Gson.
 */
package com.midaren.util;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json取值和转换工具
 */
public class JsonUtil {

	/** 取字符串值，键不存在时返回"" */
	public static String tryToString(JSONObject json, String key) {
		return tryToString(json, key, "");
	}

	/** 取字符串值，键不存在时返回defaultValue */
	public static String tryToString(JSONObject json, String key, String defaultValue) {
		try {
			// getString throws JSONException when the key is absent, and that case returns the
			// default.
			return json.getString(key);
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	/** 将json字符串按同名字段转换为对象 */
	public static <T> T unSerializableObject(Class<T> clazz, String json) {
		return new Gson().fromJson(json, clazz);
	}
}
