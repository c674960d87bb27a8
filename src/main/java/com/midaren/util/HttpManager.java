/*
 * Performs blocking form-encoded POST requests with Apache HttpClient and gives the response text
 * to callers, either as a return value or as a message to an Android Handler. Each HttpManager
 * wraps one client and one HttpPost for a fixed URL. submitReqForString sends the request through
 * submitReqForRes and then close() discards both, so an instance serves a single request. In the
 * static helpers, getNVPList builds the form pairs, getJSON creates a manager for the full URL,
 * ececuteDataFromUrl sends the text as a Handler message, and asyTask runs that inside
 * MyAsyncTask. isRight inspects the errno field of a returned JSON body.
 */
package com.midaren.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.midaren.config.Consts;
import com.midaren.config.ResultObj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {
	/**
	 * close() sets both the client and the POST to null; after that, submitReqForRes returns null
	 * without sending anything.
	 */
	private HttpClient mHttpClient;
	private HttpPost mHttpPost;
	/**
	 * Length of the last body read by submitReqForString, cached for getContentLength; null until
	 * a 200 response has been read.
	 */
	private Long mContentLengh;
	private Context mContext;
	/**
	 * The network-error Toast is posted through this handler, so the Toast shows on the handler's
	 * thread.
	 */
	private Handler handler;

	/**
	 * 构造方法，设置服务器Url，连接超时，读写超时，socket的buffer
	 * 
	 * @param pUrl
	 * @param pContext
	 */
	public HttpManager(String pUrl, Context pContext, Handler handler) {
		Log.e("HM", "HttpManager构造方法,url:" + pUrl);
		mContext = pContext;
		mHttpClient = new DefaultHttpClient();
		// 请求超时
		HttpParams params = mHttpClient.getParams();
		// Both timeouts are in milliseconds, so each is 20 seconds; the socket buffer is 100 KB.
		params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
		// 读取超时
		params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
		// socket的buffer
		params.setParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 100 * 1024);
		// 设置post请求的参数
		mHttpPost = new HttpPost(pUrl);
		this.handler = handler;

	}

	/**
	 * 提交http请求，返回jason格式的String的结果
	 * 
	 * @param params
	 *            请求参数
	 * @return 请求结果
	 */
	public String submitReqForString(List<NameValuePair> params) {
		Log.e("HM", "submitReqForString");
		String result = null;
		if (params != null)
			Log.e("HM", "submitReqFor,String=" + params.toString());
		else
			Log.e("HM", "submitReqForString,params = null");
		HttpResponse httpResponse = submitReqForRes(params);
		// A 200 yields the body decoded as UTF-8. Any other status yields the code as text, so a
		// 404 gives "404". No response, or a failed read, yields null.
		if (httpResponse != null
				&& httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			try {
				HttpEntity httpEntity = httpResponse.getEntity();
				// May be -1 when the server sent no length.
				mContentLengh = httpEntity.getContentLength();
				result = EntityUtils.toString(httpEntity, "UTF-8");
				Log.e("HM", "成功:submitReqForString--result-->" + result);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (httpResponse != null) {
			result = String.valueOf(httpResponse.getStatusLine()
					.getStatusCode());
		}
		// Runs on every path, so the instance cannot send a second request.
		close();
		Log.e("submitReqForString", result + "");
		return result;
	}

	/**
	 * 提交http请求
	 * 
	 * @param params
	 *            请求参数
	 * @return 请求结果
	 */
	public HttpResponse submitReqForRes(List<NameValuePair> params) {
		Log.e("HM", "submitReqForRes");
		HttpResponse httpResponse = null;
		// A closed or aborted instance skips sending and returns null.
		if (mHttpClient != null && mHttpPost != null && !mHttpPost.isAborted()) {
			try {
				// A null or empty list sends the POST with no body.
				if (params != null && params.size() > 0) {
					mHttpPost.setEntity(new UrlEncodedFormEntity(params,
							"UTF-8"));
				}
				httpResponse = mHttpClient.execute(mHttpPost);
				return httpResponse;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("HM", "submitReqForRes" + e.toString());
				// Any failure, timeouts included, shows the error Toast through the handler and
				// closes the instance before null is returned.
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(mContext, "网络连接错误！", Toast.LENGTH_SHORT)
								.show();
					}
				});

				close();
			}

		}

		return null;
	}

	/**
	 * 关闭连接对象
	 */
	public void close() {
		// Aborting releases the connection held by an unfinished request; setting both fields to
		// null marks the instance as closed for submitReqForRes.
		if (mHttpPost != null && !mHttpPost.isAborted()) {
			mHttpPost.abort();
			mHttpPost = null;
		}
		if (mHttpClient != null) {
			// Only expired connections are closed here; the client reference is then dropped.
			mHttpClient.getConnectionManager().closeExpiredConnections();
			mHttpClient = null;
		}
	}

	/**
	 * 获取内容长度
	 * 
	 * @return 内容长度
	 */
	public long getContentLength() {
		// Without a cached value this sends a fresh bodyless POST and then closes the instance; -1
		// (unknown) when that cannot run or fails.
		if (mContentLengh != null) {
			// Cached from the last 200 response read by submitReqForString; this value may itself
			// be -1.
			return mContentLengh;
		} else {
			HttpResponse httpResponse = submitReqForRes(null);
			long length = httpResponse != null ? httpResponse.getEntity().getContentLength() : -1;
			close();
			return length;
		}
	}

	/**
	 * 将传入的参数构造成ArrayList<NameValuePair>
	 * 
	 * @param keys
	 * @param value
	 * @return
	 */
	public static ArrayList<NameValuePair> getNVPList(String[] keys,
			String[] value) {
		Log.e("HM", "getNVPList");
		ArrayList<NameValuePair> param = null;
		// Returns null when either array is null. value needs at least keys.length entries; extra
		// values are ignored.
		if (keys != null && value != null) {
			param = new ArrayList<NameValuePair>();
			for (int i = 0; i < keys.length; i++) {
				param.add(new BasicNameValuePair(keys[i], value[i]));
			}
		}
		return param;
	}

	/**
	 * 将请求封装的方法
	 * 
	 * @param pContext
	 * @param handler
	 * @param path
	 * @param params
	 * @return 请求返回的结果
	 */
	public static String getJSON(Context pContext, Handler handler,
			String path, ArrayList<NameValuePair> params) {
		String json = null;
		Log.e("HM", "getJSON, params=" + params.toString());
		HttpManager mHttpManager = new HttpManager(path, pContext, handler);
		json = mHttpManager.submitReqForString(params);
		return json;
	}

	/**
	 * 判断是否有异常，如果有，给用户提示
	 * 
	 * @param pContext
	 * @param json
	 * @return true：有错； false：没错
	 */
	public static boolean isRight(String json, Context pContext, String TAG) {
		Log.i(TAG, "isRight");
		// Returns true only when errno equals ResultObj.OK, after showing errstr as a Toast. An
		// errno of 4000 or more also shows errstr but returns false. Other codes and unparsable
		// text return false without a Toast.
		boolean isOk = false;
		try {
			JSONObject jo = new JSONObject(json);
			if (jo.getInt("errno") == ResultObj.OK) {
				Toast.makeText(pContext, jo.getString("errstr"),
						Toast.LENGTH_SHORT).show();
				Log.e(TAG,
						"结果码" + ":" + jo.getInt("errno") + ",原因:"
								+ jo.getString("errstr"));
				isOk = true;
			} else if (jo.getInt("errno") >= 4000) {
				Toast.makeText(pContext, jo.getString("errstr"),
						Toast.LENGTH_SHORT).show();
				Log.e(TAG,
						"结果码:" + ":" + jo.getInt("errno") + ",原因:"
								+ jo.getString("errstr"));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return isOk;
	}

	/**
	 * 启动异步线程，连接服务器并且解析为JSON数据；
	 * 
	 * @param contexts
	 * @param handler
	 * @param keys
	 *            NameValuePair的键
	 * @param value
	 *            NameValuePair的值
	 * @param path
	 *            请求地址；
	 * @param what
	 *            handler的标识
	 * @param TAG
	 *            调用者的标签
	 */
	public static void asyTask(final Context contexts, final Handler handler,
			final String[] keys, final String[] value, final String path,
			final int what, final String TAG) {
		// Passes MyAsyncTask three Runnables. The first sends empty message 0 to handler, the
		// third sends empty message 1, and the middle one performs the request. A what of 0 or 1
		// would therefore look like those signals.
		new MyAsyncTask(new Runnable() {

			@Override
			public void run() {

				handler.sendEmptyMessage(0);
			}
		}, new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "asyTask异步操作:键值对" + keys.toString() + ":"
						+ value.toString() + ",path=" + path);
				ececuteDataFromUrl(contexts, handler, keys, value, path, what,
						TAG);

			}

		}, new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}).execute();
	}

	/**
	 * 连接服务器获取数据，需要子线程调用，防止ANR
	 * 
	 * @param contexts
	 *            环境
	 * @param handler
	 *            回掉事件
	 * @param keys
	 *            NameValuePair的键的数组
	 * @param value
	 *            NameValuePair的值的数组
	 * @param path
	 *            请求地址
	 * @param what
	 *            回掉事件handler的标识
	 * @param TAG
	 *            调用者的标识
	 */
	public static void ececuteDataFromUrl(final Context contexts,
			final Handler handler, final String[] keys, final String[] value,
			final String path, final int what, final String TAG) {
		Log.i(TAG, "ececuteDataFromUrl网络解析:地址:" + path);
		ArrayList<NameValuePair> param = getNVPList(keys, value);

		// path is appended directly to the base URL configured for the context.
		String json = getJSON(contexts, handler, Consts.getBaseURL(contexts)
				+ path, param);
		// A null result (no response, or a failed read) sends no message, so the handler receives
		// nothing. A non-200 status arrives as its code text, such as "500", under the same what.
		if (json != null) {
			Log.i(TAG, "json=" + json.toString());
			Message msg = Message.obtain();
			msg.obj = json;
			msg.what = what;
			handler.sendMessage(msg);
			Log.i(TAG, "完成解析传回主线程");
		}
	}
}
