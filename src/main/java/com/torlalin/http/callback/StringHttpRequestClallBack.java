/*
 * Reads the response body into a String on a pool thread, then posts the same Runnable to the main
 * handler to deliver onSucceed or onFailed there. reconnection rebuilds the saved request and
 * submits it again with this callback, so it needs onSucceed to have stored mResponseInfo first.
 */
package com.torlalin.http.callback;

import android.os.SystemClock;
import android.text.TextUtils;

import com.torlalin.http.HttpUtil;
import com.torlalin.http.RequestInfo;
import com.torlalin.http.ResponseInfo;
import com.torlalin.http.RunOnRequestNet;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.RequestLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * String类型的回调， 基于IHttpRequestCallBack
 * 
 *
 */
public abstract class StringHttpRequestClallBack implements IHttpRequestCallBack {
	/**
	 * Charset that EntityUtils.toString uses to decode the body.
	 */
	String encode = "UTF-8";
	private ResponseInfo mResponseInfo;

	public StringHttpRequestClallBack() {
	}

	public StringHttpRequestClallBack(String encode) {
		this.encode = encode;
	}

	@Override
	public void onSucceed(ResponseInfo responseInfo) {
		// Kept for the posted Runnable and for reconnection; a later response replaces it.
		mResponseInfo = responseInfo;
		// 第一次在线程池中读取响应，第二次在主线程中回调结果
		Runnable task = new Runnable() {
			private String body;
			// 0 means read the body on the pool thread; 1 means deliver the result on the main
			// thread. One Runnable runs once in each state.
			int state = 0;

			@Override
			public void run() {
				if (state == 0) {
					try {
						// A read error is stored in errorMsg and body stays null, so the
						// main-thread step reports a failure.
						body = EntityUtils.toString(mResponseInfo.response.getEntity(), encode);
					} catch (Exception e) {
						e.printStackTrace();
						mResponseInfo.errorMsg = e;
					}
					state = 1;
					// Posting this same object runs the else branch on the main thread.
					HttpUtil.getmMainHandler().post(this);
				} else {
					// A null or empty body goes to onFailed with code 10000. The error passed is
					// null if the read succeeded but was empty.
					if (TextUtils.isEmpty(body)) {
						onFailed(10000, mResponseInfo.errorMsg, mResponseInfo.requestflag);
					} else {
						onSucceed(body, mResponseInfo.headers, mResponseInfo.requestflag);
					}
					// Aborting after delivery releases the connection.
					mResponseInfo.request.abort();
				}
			}
		};

		HttpUtil.getmThreadPool().execute(task);
	}

	protected void reconnection() {
		try {
			String method = mResponseInfo.request.getMethod();
			HttpUriRequest request = null;
			// Any method other than POST is cast to HttpGet. Any other request type throws here
			// and ends up in the catch.
			if ("POST".equalsIgnoreCase(method)) {
				HttpPost post = (HttpPost) mResponseInfo.request;
				Header[] headers = post.getAllHeaders();
				HttpEntity entity = post.getEntity();

				HttpPost post2 = new HttpPost(post.getURI());
				post2.setHeaders(headers);
				// The original entity object is reused as the body of the new POST.
				post2.setEntity(entity);
				request = post2;
			} else {
				HttpGet get = (HttpGet) mResponseInfo.request;
				Header[] headers = get.getAllHeaders();
				RequestLine url = get.getRequestLine();

				HttpGet get2 = new HttpGet(url.getUri());
				get2.setHeaders(headers);
				request = get2;
			}
			RequestInfo requestInfo = new RequestInfo();
			requestInfo.startTime = SystemClock.uptimeMillis();
			requestInfo.requestflag = mResponseInfo.requestflag;
			// This callback receives the retried response, so onSucceed runs again and replaces
			// mResponseInfo.
			requestInfo.callBack = this;
			requestInfo.request = request;
			requestInfo.url = mResponseInfo.url;

			HttpUtil.getmThreadPool().execute(new RunOnRequestNet(requestInfo, null, null));
		} catch (Throwable e) {
			// Any failure while building or submitting the retry is reported as code 1500; an
			// exception thrown by onFailed itself is swallowed.
			try {
				onFailed(1500, new RuntimeException("网络超时"), mResponseInfo.requestflag);
			} catch (Throwable e2) {
			}
		}

	}

	public abstract void onSucceed(String data, Header[] headers, int requestFlag);
}
