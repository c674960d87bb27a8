/*
 * Turns the JSON body into an instance of the type argument given by the concrete subclass, using
 * BaseEngine.setObjValues, and passes it to the typed onSucceed.
 */
package com.torlalin.http.callback;

import com.torlalin.BaseEngine;

import java.lang.reflect.ParameterizedType;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 自定对象的回调， 基于JsonHttpRequestCallback
 * 
 * @param <T>
 */
public abstract class ObjectHttpRequestCallBack<T> extends JsonHttpRequestCallBack {
	public ObjectHttpRequestCallBack() {

	}

	public ObjectHttpRequestCallBack(String encode) {
		super(encode);
	}

	@Override
	public void onSucceed(JSONObject data, Header[] headers, int requestFlag) {
		@SuppressWarnings("unchecked")
		Class<T> clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		T object = BaseEngine.setObjValues(clazz, data);
		onSucceed(object, headers, requestFlag);
	}

	public abstract void onSucceed(T t, Header[] headers, int requestFlag);
}
