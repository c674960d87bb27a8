/*
 * Carries one request's URL, callback, request, params, start time and flag; RunOnRequestNet
 * copies these into a ResponseInfo and measures useTime from startTime.
 */
package com.torlalin.http;

import com.torlalin.http.callback.HttpRequestCallback;
import com.torlalin.http.callback.IHttpRequestCallBack;

import org.apache.http.client.methods.HttpUriRequest;

public class RequestInfo {
	public String url;
	public IHttpRequestCallBack callBack;
	public HttpUriRequest request;
	public HttpRequestCallback requestCallback;
	public long startTime;
	public RequestParam params;
	public int requestflag;
}
