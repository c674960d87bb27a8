/*
 * Result of one request, filled in by RunOnRequestNet and sent as a message's obj to
 * HttpUtil.mMainHandler; on success it holds the response, headers, timing and length, and
 * otherwise errorCode and errorMsg.
 */
package com.torlalin.http;

import com.torlalin.http.callback.IHttpRequestCallBack;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public class ResponseInfo {
	public int requestflag;
	public String url;
	public boolean isSucceed;
	public long useTime;
	public HttpResponse response;
	public Object result;
	public int errorCode;
	public HttpUriRequest request;
	public IHttpRequestCallBack callBack;
	public Throwable errorMsg;
	public long contentLength;
	public Header[] headers;
}
