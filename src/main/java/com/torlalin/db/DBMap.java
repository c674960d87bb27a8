/*
 * Collects one record as column-to-value pairs; adding a column again overwrites its value, and
 * getDataMap hands out the live map.
 */
package com.torlalin.db;

import java.util.HashMap;
import java.util.Map;

/**
 * 一行数据库记录: 列名 -> 值
 */
public class DBMap {

	private Map<String, String> mDataMap = new HashMap<String, String>();

	public void add(String key, String value) {
		mDataMap.put(key, value);
	}

	public Map<String, String> getDataMap() {
		return mDataMap;
	}
}
