package com.torlalin.http;

import android.os.Message;
import android.os.SystemClock;

import com.torlalin.http.callback.IOnPregressChanged;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.james.mime4j.util.CharsetUtil;

public class RunOnRequestNet implements Runnable {
	private RequestInfo requestInfo;
	private IOnPregressChanged onPregressChanged;
	private final String ENCODING = "UTF-8";
	private RequestParam params;

	public RunOnRequestNet(RequestInfo requestInfo, RequestParam requestParams,
			IOnPregressChanged onPregressChanged) {
		this.requestInfo = requestInfo;
		this.onPregressChanged = onPregressChanged;
		this.params = requestParams;
	}

	@Override
	public void run() {
		HttpUriRequest mRequest = requestInfo.request;
		MultipartEntity mpEntity;
		// GET requests are sent as is; every other method is sent as a POST, with a multipart body
		// built from params unless it already has a body (see below).
		if (mRequest.getMethod().equalsIgnoreCase("GET")) {
			requestNet();
		} else {

			if (onPregressChanged != null) {
				int length = 0;
				// The progress maximum is the sum of all file sizes, because only file bytes are
				// reported while uploading.
				if (params != null && params.getFileParams() != null) {
					for (File f : params.getFileParams().values()) {
						length += f.length();
					}
				}
				onPregressChanged.setMax(length);
				mpEntity = new CustomMultipartEntity(onPregressChanged);
			} else {
				mpEntity = new MultipartEntity();
			}
			// 表单参数
			if (params != null && params.getParams() != null
					&& !params.getParams().isEmpty()) {
				for (Map.Entry<String, String> entry : params.getParams()
						.entrySet()) {
					StringBody body = null;
					try {
						// A null form value is sent as an empty string, encoded as UTF-8.
						body = new StringBody(entry.getValue() == null ? ""
								: entry.getValue(), CharsetUtil
								.getCharset(ENCODING));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					mpEntity.addPart(entry.getKey(), body);
				}
			}

			// 文件参数
			if (params != null && params.getFileParams() != null
					&& !params.getFileParams().isEmpty()) {
				for (Map.Entry<String, File> entry : params.getFileParams()
						.entrySet()) {
					File file = entry.getValue();
					// Files that do not exist are left out of the request without any error.
					if (file.exists()) {
						FileBody fileBody = new FileBody(file);
						mpEntity.addPart(entry.getKey(), fileBody);
					}
				}
			}

			// Non-GET requests must be HttpPost, or this cast throws. Without params, a body the
			// request already carries (sendPost with a StringEntity, a POST sent again) is kept.
			HttpPost post = (HttpPost) mRequest;
			if (params != null || post.getEntity() == null) {
				post.setEntity(mpEntity);
			}
			requestNet();
		}
	}

	private void requestNet() {
		ResponseInfo responseInfo = new ResponseInfo();
		responseInfo.requestflag = requestInfo.requestflag;
		responseInfo.callBack = requestInfo.callBack;
		responseInfo.url = requestInfo.url;
		responseInfo.request = requestInfo.request;
		Message message = Message.obtain();
		message.obj = responseInfo;
		try {
			// Each request has its own context over the shared one (cookies), so requests running at
			// once don't read each other's connection from it.
			HttpResponse response = HttpUtil.getInstance().getHttpClient()
					.execute(requestInfo.request, new BasicHttpContext(HttpUtil.mLocalContext));
			if (response != null) {
				int responseCode = response.getStatusLine().getStatusCode();
				// Any status up to and including 300 counts as success.
				if (responseCode <= 300) {
					responseInfo.isSucceed = true;
					responseInfo.response = response;
					responseInfo.headers = response.getAllHeaders();
					responseInfo.useTime = SystemClock.uptimeMillis()
							- requestInfo.startTime;
					// A reply without a body, such as 204, has no entity.
					responseInfo.contentLength = response.getEntity() == null ? 0
							: response.getEntity().getContentLength();
				} else if (responseCode == 301 || responseCode == 302) {
					// A 301 or 302 is followed by building a new request from the response and
					// sending it again; that request delivers the one result. Aborting the unread
					// reply releases its connection.
					HttpRequestBase request = HttpUtil
							.getDirectRequest(response);
					requestInfo.request.abort();
					requestInfo.request = request;
					requestNet();
					return;
				} else {
					requestInfo.request.abort();
					responseInfo.isSucceed = false;
					responseInfo.errorCode = responseCode;
					responseInfo.errorMsg = new RuntimeException("服务器连接异常: "
							+ responseInfo.errorCode);
				}
				// The ResponseInfo travels as message.obj to the main-thread handler.
				HttpUtil.mMainHandler.sendMessage(message);
				return;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// Exception types map to fixed codes: 10001 protocol, 10002 I/O, 10003 illegal state,
			// 10004 anything else.
			responseInfo.errorCode = HttpUtil.CLIENT_PROTOCOL_EXCEPTION;
			responseInfo.errorMsg = e;
		} catch (IOException e) {
			e.printStackTrace();
			responseInfo.errorCode = HttpUtil.IO_EXCEPTION;
			responseInfo.errorMsg = e;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			responseInfo.errorCode = HttpUtil.ILLEGAL_STATE_EXCEPTION;
			responseInfo.errorMsg = e;
		} catch (Exception e) {
			e.printStackTrace();
			responseInfo.errorCode = HttpUtil.OTHER_EXCEPTION;
			responseInfo.errorMsg = e;
		}
		// A null response also ends here, as a failure with errorCode 0.
		responseInfo.isSucceed = false;
		HttpUtil.mMainHandler.sendMessage(message);
	}

}
