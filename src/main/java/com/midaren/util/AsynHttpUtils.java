/*
 * Runs HTTP GET and POST requests on a five-thread pool through one shared client and hands each
 * result back through a callback posted to a Handler. getInstance builds the singleton, client and
 * Handler on first use; sendGet and sendPost then stage a request, and doRequest submits it to the
 * pool. Cookies in the client can be copied to and from a private preferences file with saveCookie
 * and useCookie, and clearCookie wipes that file and the WebView cookies.
 */
package com.midaren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieSyncManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * 网络请求工具 带有请求队列
 *
 */
public class AsynHttpUtils {
	
	/**
	 * Passed to onFailed in place of an HTTP status when execute throws; HTTP status codes have
	 * three digits, so callers can tell the two kinds apart.
	 */
	public static int CLIENTPROTOCOLEXCEPTION = 10001;
	public static int IOEXCEPTION = 10002;
	
	/**
	 * Both are 10 s: one for opening the connection, one for waiting on data.
	 */
	private final static int REQUEST_TIMEOUT = 10 * 1000;
	private final static int SO_TIMEOUT = 10 * 1000;
	
	private static AsynHttpUtils mHttpUtil;
	private ThreadPoolExecutor mPool;
	private static DefaultHttpClient mHttpClient;
	private static Handler mHandler;
	private final String encoding = HTTP.UTF_8;
	
	/**
	 * These request fields are shared by every call on this instance. Each send sets them, and
	 * doRequest copies them for its pool task before the next send can overwrite them.
	 */
	private HttpUriRequest mRequest;
	private HttpRequestCallBack mCallBack;
	private String url;
	private String configName = "cookies";
	
	private AsynHttpUtils(){
		mPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
	}
	
	/**
	 * Creates the instance on the first call only and without locking, so the first call should
	 * come from a single thread. The Handler is bound to that caller's Looper and every callback
	 * later runs there, so the first call must be made on a thread with a Looper, such as the main
	 * thread.
	 */
	public static AsynHttpUtils getInstance(){
		if (mHttpUtil == null) {
			mHttpUtil = new AsynHttpUtils();
			//初始化网络连接参数
			HttpParams httpParams = new BasicHttpParams();  
		    HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);  
		    HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);  
		    mHttpClient = new DefaultHttpClient(httpParams); 
		    // The five pool threads share this client, so it needs a thread-safe connection manager.
		    ClientConnectionManager manager = mHttpClient.getConnectionManager();
		    mHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, manager.getSchemeRegistry()), httpParams);
		    mHandler = new Handler();
		    //设置代理
			String ip = android.net.Proxy.getDefaultHost(); //得到手机代理ip
		    //判断是否需要使用到代理
			if (!TextUtils.isEmpty(ip)) {
				// When the system reports a default proxy host, every request goes through it on
				// the reported port; with none set, connections go direct.
				HttpHost httpHost = new HttpHost(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort());
				mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
			}
		}
		return mHttpUtil;
	}
	
	public void saveCookie(){
		CookieStore store = mHttpClient.getCookieStore();
		List<Cookie> cookies = store.getCookies();
	}
	
	/** 发起一个get请求
	 * @param url
	 * @param callBack
	 */
	public synchronized void sendGet(String url,HttpRequestCallBack callBack){
		// The method is synchronized so that setting the two fields and copying them in doRequest
		// happen together for each call.
		mRequest = new HttpGet(url);
		mCallBack = callBack;
		doRequest();
	}
	
	/** 执行请求
	 */
	private void doRequest(){
		final HttpUriRequest request = mRequest;
		final HttpRequestCallBack callBack = mCallBack;
		mPool.submit(new Runnable() {	
			public void run() {
				// Per request, so requests running at the same time keep their own results.
				int errCode;
				try {
					// Runs on a pool thread. Only status 200 counts as success; any other status,
					// such as 404, becomes the errCode passed to onFailed.
					HttpResponse response = mHttpClient.execute(request);
					int reqponseCode = response.getStatusLine().getStatusCode();
					if (response != null && reqponseCode == HttpStatus.SC_OK) {
				        // The body stream is handed over unread; the callback runs later on the
				        // Handler thread and must consume it, for example with stream2String.
				        InputStream inStream = response.getEntity().getContent();
				        mHandler.post(runOnSucceed(callBack, inStream));
				        return;
					}else{
						errCode = reqponseCode;
					}
				} catch (ClientProtocolException e) {
					// ClientProtocolException is a subclass of IOException, so it has to be caught
					// first to get its own code.
					e.printStackTrace();
					errCode = CLIENTPROTOCOLEXCEPTION;
				} catch (IOException e) {
					e.printStackTrace();
					errCode = IOEXCEPTION;
				}
				// Reached only when no success was posted; exceptions other than these two end the
				// task without any callback.
				mHandler.post(runOnFailed(callBack, errCode));
			}
		});
	}
	
	/** 发起一个post请求
	 * @param url
	 * @param params
	 * @param callBack
	 */
	public synchronized void sendPost(String url,String params, HttpRequestCallBack callBack){
		HttpPost request = new HttpPost(url);
		// A null params sends a POST with no body; otherwise the body is encoded as UTF-8.
		if (params != null) {
			try {
				request.setEntity(new StringEntity(params,encoding));
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}
		}
		mRequest = request;
		mCallBack = callBack;
		doRequest();
	}
	
	/** 发起一个没有请求参数的post请求
	 * @param url
	 * @param callBack
	 */
	public void sendPost(String url,HttpRequestCallBack callBack){
		// Not synchronized itself, but the overload it calls is.
		sendPost(url, null, callBack);
	}
	

	/** 清除cookie 即退出登录会用到
	 * @param context
	 */
	public void clearCookie(Context context){
		//清除webview cookie
		CookieSyncManager.createInstance(context);
		// Clears the WebView cookies and the saved preferences file, but leaves the cookies
		// already held in mHttpClient's store.
		android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
		cookieManager.removeAllCookie();
		
		//清除保存的cookie
		SharedPreferences preferences = context.getSharedPreferences(configName, Context.MODE_PRIVATE);
		preferences.edit().clear().commit();
	}
	
	
	/** 保存cookies
	 * @param context
	 */
	public void saveCookie(Context context){
		CookieStore store = mHttpClient.getCookieStore();
		List<Cookie> cookies = store.getCookies();
		SharedPreferences preferences = context.getSharedPreferences(configName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Keeps only each cookie's name and value, keyed by name, so domain, path and expiry are
		// lost, and of two cookies with the same name the later one in the list wins.
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			Log.d("", cookies.get(i).getName());
			editor.putString(cookies.get(i).getName(), cookies.get(i).getValue());
		}
		editor.commit();
	}
	
	/** 将保存的cookie添加到httpclient
	 * @param context
	 */
	public void useCookie(Context context){
		CookieStore cookieStore = mHttpClient.getCookieStore();
		if (cookieStore != null) {
			SharedPreferences preferences = context.getSharedPreferences(configName, Context.MODE_PRIVATE);
			// Each saved name/value pair becomes a bare cookie in the client's store; the cast
			// assumes every value in the file is a String, as saveCookie writes them.
			Map<String, String> cookieMap = (Map<String, String>) preferences.getAll();
			Iterator<?> iterator = cookieMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
				BasicClientCookie cookie = new BasicClientCookie(entry.getKey(), entry.getValue());
				cookieStore.addCookie(cookie);
			}
			mHttpClient.setCookieStore(cookieStore);
		}
	}
	
	public interface HttpRequestCallBack{
		public void onSucceed(InputStream inStream);
		public void onFailed(int errCode);
	}
	
	
	/**
	 * Captures the callback and data of one request so the call can be posted to mHandler without
	 * reading the shared fields.
	 */
	private Runnable runOnSucceed(final HttpRequestCallBack mCallBack, final InputStream inStream) {
		return new Runnable() {
			
			@Override
			public void run() {
				mCallBack.onSucceed(inStream);
			}
		};
	}
	
	private Runnable runOnFailed(final HttpRequestCallBack mCallBack, final int errCode) {
		return new Runnable() {
			
			@Override
			public void run() {
				mCallBack.onFailed(errCode);
			}
		};
	}
	
	/** 输入流转字符串工具方法
	 * @param inStream
	 * @return
	 */
	public String stream2String(InputStream inStream){
		// Reads line by line and joins the lines without separators, so "a\nb" becomes "ab"; it
		// decodes with the platform default charset and, on a read error, returns what was read so
		// far. The reader, and through it the stream, is closed in every case.
		BufferedReader reader = null;
		StringBuilder builder = new StringBuilder();
		try {
			reader = new BufferedReader(new InputStreamReader(inStream));
			String temp = null;
			while ((temp = reader.readLine()) != null) {
				builder.append(temp);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return builder.toString();
	}
	
}
