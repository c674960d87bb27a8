package com.torlalin.http.callback;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * JSONObject类型的回调， 基于StringHttpRequestCallback
 * 
 *
 */
public abstract class JsonHttpRequestCallBack extends StringHttpRequestClallBack {

	public JsonHttpRequestCallBack() {

	}

	public JsonHttpRequestCallBack(String encode) {
		super(encode);
	}

	/**
	 * Final, so subclasses only ever get the body as a JSONObject.
	 */
	@Override
	public final void onSucceed(String response, Header[] headers, int requestFlag) {
		// A body that is not valid JSON is only printed. Neither onSucceed nor onFailed is called
		// for it.
		try {
			onSucceed(new JSONObject(response), headers, requestFlag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract void onSucceed(JSONObject data, Header[] headers, int requestFlag);

}
