package com.torlalin.http.callback;

import com.torlalin.http.ResponseInfo;

import org.apache.http.Header;

/**
 * Http 回调
 * 
 * @param <T>
 */
public abstract class HttpRequestCallback<T> {

	/**
	 * 完成
	 * 
	 * @param data
	 */
	public abstract void onSucceed(T data, Header[] headers, int requestflag);

	/**
	 * 错误
	 * 
	 * @param code
	 * @param e
	 */
	public abstract void onFailed(int code, Throwable e, int requestflag);

	/**
	 * 返回结果
	 * 
	 * @param info
	 * @return
	 */
	public abstract T makeResult(final ResponseInfo info);

	/**
	 * 加载进度
	 * 
	 * @param count
	 * @param current
	 */
	public void onLoading(int count, int current, boolean isUpload) {

	}
}
