package com.torlalin.http.callback;

import com.torlalin.http.HttpUtil;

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
		// A body that is not valid JSON, or a subclass that throws while handling it, is reported
		// through onFailed.
		try {
			onSucceed(new JSONObject(response), headers, requestFlag);
		} catch (Exception e) {
			e.printStackTrace();
			onFailed(HttpUtil.OTHER_EXCEPTION, e, requestFlag);
		}
	}

	public abstract void onSucceed(JSONObject data, Header[] headers, int requestFlag);

}
