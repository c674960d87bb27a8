package com.torlalin.http.callback;

import com.torlalin.http.ResponseInfo;

/**
 * Receives the raw ResponseInfo. Typed subclasses build their own results from it.
 */
public interface IHttpRequestCallBack {

	/**
	 * webrequest 获取后数据后的回调
	 * 
	 * @param responseInfo
	 */
	void onSucceed(ResponseInfo responseInfo);

	/**
	 * webrequest 请求失败的回调
	 * 
	 * @param code
	 * @param error
	 */
	void onFailed(int code, Throwable error, int requestflag);
}
