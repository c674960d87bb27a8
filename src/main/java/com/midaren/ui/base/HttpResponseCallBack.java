package com.midaren.ui.base;

import org.apache.http.Header;
import org.json.JSONObject;

// 请求响应处理的接口
public interface HttpResponseCallBack{
	/**
	 * 请求失败时的处理。
	 * @param flagRequest 请求的唯一标识码
	 */
	boolean handleFailure(int statusCode, Header[] headers,
			String responseBody, Throwable throwable, int flagRequest);
	
	/**
	 * 请求成功时的处理。
	 * @param flagRequest 请求的唯一标识码
	 */
	boolean handleSuccess(int statusCode, Header[] headers,
			JSONObject timeline, int flagRequest);
}
