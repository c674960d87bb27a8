package com.midaren.ui.adapters;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 以JSONArray为数据源的适配器基类。数组中的每个JSONObject为一行，存入mList。
 */
public abstract class JSONArrayAdapter extends CommonAdapter<JSONObject> {

	public JSONArrayAdapter(JSONArray array, Context context) {
		super(context);
		mList = new ArrayList<JSONObject>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				mList.add(array.optJSONObject(i));
			}
		}
	}
}
