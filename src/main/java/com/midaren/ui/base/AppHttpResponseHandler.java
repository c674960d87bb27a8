/*
 * Adapts the async HTTP library's JSON callbacks to a HttpResponseCallBack. Every response first
 * dismisses the delegator's progress dialog, then goes to the callback with this handler's flag,
 * so one callback object can tell its requests apart. A successful reply whose errno equals
 * ResultObj.NOT_LOGIN also opens the login screen, and the callback still runs afterwards.
 */
package com.midaren.ui.base;

import com.midaren.config.ResultObj;
import com.midaren.util.UIUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class AppHttpResponseHandler extends JsonHttpResponseHandler{

	private UIDelegator adapter;
	private HttpResponseCallBack callback;
	/**
	 * Defaults to -1 when no flag is given. Reusing one instance for several requests reports the
	 * same flag for all of them unless setFlagRequest changes it.
	 */
	private int flagRequest = -1;
	
	/**
	 * 请求完毕的时候获得请求的唯一标识。
	 * <p>通过此标识，确定是哪一个请求完成的，进而在相应的处理完毕。
	 * @return 返回一个标识码
	 */
	public int getFlagRequest() {
		return flagRequest;
	}

	/**
	 * 设置请求唯一标识码。
	 * @param flagRequest 请求唯一标识码
	 */
	public void setFlagRequest(int flagRequest) {
		this.flagRequest = flagRequest;
	}

	public AppHttpResponseHandler(UIDelegator adapter, HttpResponseCallBack callback, int flagRequest) {
		this.adapter = adapter;
		this.callback = callback;
		this.flagRequest = flagRequest;
	}
	
	public AppHttpResponseHandler(UIDelegator adapter, HttpResponseCallBack callback) {
		this(adapter, callback, -1);
	}

	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		super.onProgress(bytesWritten, totalSize);
	}

	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseBody, Throwable throwable) {
		adapter.dismissDialog();
		callback.handleFailure(statusCode, headers, responseBody, throwable, flagRequest);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		// No body (timeout, no network) or a JSON object body: handled as above.
		onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
	}
	

	@Override
	public final void onSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject) {
		
		// optInt yields 0 when the errno key is missing, so such replies take the default branch.
		int errno = jsonObject.optInt("errno");
		adapter.dismissDialog();
		switch (errno) {
		case ResultObj.NOT_LOGIN:
			// 没有登录！要求跳转到登录界面。
			UIUtil.requestLogin(adapter.getActivity());
			break;
		default:
			break;
		}
		
		// Runs after a login redirect too, so the callback still receives the NOT_LOGIN reply.
		callback.handleSuccess(statusCode, headers, jsonObject, flagRequest);
		
	}

}
