/*
 * Sends HTTP GET and POST requests through one shared Apache HttpClient and reports each result
 * back through a Handler. init builds the client once, together with a cookie store kept in a
 * shared HttpContext, connection limits and a retry rule. The send methods wrap each request in a
 * RequestInfo and queue it on mThreadPool as a RunOnRequestNet. AsyncHandler executes a
 * RequestInfo taken from a message, follows 301/302 redirects, retries error statuses and posts a
 * ResponseInfo to mMainHandler, which calls the callback's onSucceed or onFailed. All of this
 * state is static and shared by every caller, and init must run before any request is executed.
 */
package com.torlalin.http;

import android.content.Context;
import android.net.Proxy;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.torlalin.http.callback.IHttpRequestCallBack;
import com.torlalin.http.callback.IOnPregressChanged;
import com.torlalin.utils.LogUtils;
import com.torlalin.utils.NetUtils;
import com.torlalin.utils.OtherUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class HttpUtil {

    /**
     * Both timeouts are in milliseconds, so connecting and waiting for data each give up after 30
     * seconds.
     */
    private static final int CONNECTION_TIME_OUT  = 30000;
    private static final int SO_TIME_OUT          = 30000;
    /**
     * Applied in getHttpParams: at most 5 pooled connections in total and 5 to any one route, so a
     * sixth concurrent request waits for a free connection.
     */
    private static final int DEFAULT_MAX_CONNECTIONS = 5;
    private static final int DEFAULT_HOST_CONNECTIONS = 5;

    // 与网站连接异常或其它协议异常
    public static final int CLIENT_PROTOCOL_EXCEPTION = 10001;

    // 连接过程中出现异常
    public static final int IO_EXCEPTION = 10002;

    /**
     * These codes start at 10001, above every HTTP status, so they cannot be confused with the
     * status codes that AsyncHandler also reports as errorCode.
     */
    public static final int ILLEGAL_STATE_EXCEPTION = 10003;

    // 其它异常
    public static final int OTHER_EXCEPTION = 10004;

    /**
     * Stays null until init runs, and AsyncHandler executes every request through it, so init must
     * be called first.
     */
    static HttpClient mHttpClient;
    
    private static String SHARED_COOKIE_NAME = "cookieShared";
    private static String ENCODING = "UTF-8";
    private static HashMap<String, String> mCookieContiner = new HashMap<String, String>();
    private static PreferencesCookieStore mCookieStore;
    /**
     * Carries the cookie store, so cookies set by any response are sent with later requests. The
     * client also records the current request here, and the retry handler reads it back.
     */
    static HttpContext mLocalContext;
    
    private static HttpRequestRetryHandler mRetryHandler;
    private static ThreadSafeClientConnManager mConnManager;
    
    /**
     * Static even though it is set through an instance method, so it turns redirect following on
     * or off for every request at once.
     */
    static boolean isDirectRequest = true;
    private static int index = 0;
    private static Handler mAsyncHandler;
    static {
	// 开启异步线程
	new Thread() {
	    public void run() {
		Looper.prepare();
		mAsyncHandler = new AsyncHandler();
		Looper.loop();

	    };
	}.start();

    }

    static ThreadPoolExecutor mThreadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();

    /**
     * It is created without an explicit Looper, so it binds to whichever thread first loads this
     * class. Callbacks run on the UI thread only if the class is first touched there.
     */
    static Handler mMainHandler = new Handler() {

	public void handleMessage(Message msg) {

	    ResponseInfo info = (ResponseInfo) msg.obj;
	    Log.i(HttpUtil.class.getSimpleName(), "请求网络用时: " + info.useTime);
	    // Without a callback the result is dropped, and only the elapsed time is logged.
	    if (info.callBack != null){
	    if (info.isSucceed){
		info.callBack.onSucceed(info);
	    }else{
		info.callBack.onFailed(info.errorCode, info.errorMsg, info.requestflag);
	    }
	    }

	};
    };

    private static HttpParams mHttpParams;

    private HttpUtil() {

    };

    public static ThreadPoolExecutor getmThreadPool() {
	return mThreadPool;
    }

    public static Handler getmMainHandler() {
	return mMainHandler;
    }

    /**
     * Only requests queued after this call use the new pool; tasks already queued still run on the
     * old one.
     */
    public static void setThreadPool(ThreadPoolExecutor pool) {
	mThreadPool = pool;
    }

    /**
     * Read at each call, so it changes how later XML bodies and GET query strings are encoded.
     */
    public static void setENCODING(String encoding) {
	ENCODING = encoding;
    }

    public static void setSHARED_COOKIE_NAME(String shared_name) {
	SHARED_COOKIE_NAME = shared_name;
    }

    private static HttpUtil mHttpUtil;

    /**
     * Created on the first call. The instance holds no state of its own, because every field is
     * static.
     */
    public static HttpUtil getInstance() {
	if (mHttpUtil == null) {
	    mHttpUtil = new HttpUtil();
	}
	return mHttpUtil;
    }

    private static Context context;

    /**
     * Only the first call does any work. Once mHttpClient exists, later calls keep the first
     * context, parameters and cookie store, and simply return this.
     */
    public HttpUtil init(Context context) {
	if (mHttpClient == null) {
	    HttpUtil.context = context;
	    mHttpParams = getHttpParams(context);
	    mCookieStore = new PreferencesCookieStore(context);
	    mLocalContext = new BasicHttpContext();
	    mLocalContext.setAttribute(ClientContext.COOKIE_STORE, mCookieStore);
	    SchemeRegistry schemeRegistry = new SchemeRegistry();
	    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

	    mConnManager = new ThreadSafeClientConnManager(mHttpParams, schemeRegistry);

	    mHttpClient = new DefaultHttpClient(mConnManager, mHttpParams);

	    // executionCount 1 to 4 may retry and 5 stops, so there are at most four retries. A
	    // missing response is always retried, even for POST, while a failed SSL handshake never
	    // is. Any other error is retried only when the request carries no entity, so a POST body
	    // is not sent twice.
	    mRetryHandler = new HttpRequestRetryHandler() {
		public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {

		    if (executionCount < 5) {

			if (exception instanceof NoHttpResponseException){

			    return true;
			}
			if (exception instanceof SSLHandshakeException) return false;
			HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
			return !(request instanceof HttpEntityEnclosingRequest);
		    }
		    return false;
		};
	    };
	   (  (AbstractHttpClient )mHttpClient).setHttpRequestRetryHandler(mRetryHandler);

	}
	return this;
    }

    private HttpParams getHttpParams(Context context) {

	HttpParams httpParameters = new BasicHttpParams();

	HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIME_OUT);//设置连接超时
	HttpConnectionParams.setTcpNoDelay(httpParameters, true); 
	HttpConnectionParams.setSoTimeout(httpParameters, SO_TIME_OUT);//设置读取超时

	// 1024 * 100 = 102400 bytes.
	HttpConnectionParams.setSocketBufferSize(httpParameters, 1024 * 100);//设置套接字缓冲区大小

	HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
	HttpProtocolParams.setUserAgent(httpParameters, "android_" + OtherUtils.getUserAgent(context));
	ConnManagerParams.setMaxTotalConnections(httpParameters, DEFAULT_MAX_CONNECTIONS);
	ConnManagerParams.setMaxConnectionsPerRoute(httpParameters, new ConnPerRouteBean(DEFAULT_HOST_CONNECTIONS));

	return httpParameters;

    }
    /**
     * Reads the static context, so init must have run first. A proxy is set only when the
     * connection goes through an APN and the system proxy host is not empty. It is stored in the
     * client's params and so applies to every later request on that client.
     */
    public static void setHost(HttpClient httpClient){
	if (NetUtils.isApnConnection(context)){//判断是否通过代理连接
	    String host = Proxy.getDefaultHost();//获取代理设置的host
	    if (!TextUtils.isEmpty(host)){
		HttpHost proxy = new HttpHost(Proxy.getDefaultHost(),Proxy.getDefaultPort());//根据代理host创建代理主机
		httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
	    }
	}
    }
  
    /**
     * 上传自定义文件数据
     * @param url
     * @param mRequestParam
     * @param requestflag
     * @param onPregressChanged
     * @param callBack
     */
    public void uploadFile(String url, RequestParam mRequestParam, int requestflag, IOnPregressChanged onPregressChanged,
			   IHttpRequestCallBack callBack) {
	// startTime is taken on the caller's thread before the request is queued, so waiting in the
	// pool counts toward the reported useTime.
	RequestInfo info = new RequestInfo();
	info.startTime = SystemClock.uptimeMillis();
	info.requestflag = requestflag;
	info.callBack = callBack;
	info.request  = new HttpPost(url);
	info.url = url;
	mThreadPool.execute( new RunOnRequestNet(info,mRequestParam,onPregressChanged) );
    }

    /**
     * 请求网络
     * 
     * @param url  地址 
     * @param mRequestParam 数据
     * @param requestflag  请求标记
     * @param callBack 回调接口
     */
    public void sendPost(String url, RequestParam mRequestParam, int requestflag, IHttpRequestCallBack callBack) {
	RequestInfo info = new RequestInfo();
	info.requestflag = requestflag;
	info.request = new HttpPost(url);
	info.callBack = callBack;
	info.startTime = SystemClock.uptimeMillis();
	info.url = url;
	mThreadPool.execute( new RunOnRequestNet(info,mRequestParam,null));
    }

    
    /**
     * A null xml sends a POST with no body. An unusable ENCODING throws a RuntimeException on the
     * caller's thread, before anything is queued.
     */
    public void sendPost(String url, String xml, int requestflag, IHttpRequestCallBack callBack) {
	StringEntity entity = null;
	if (xml != null)
	    {try
	    {
		entity = new StringEntity(xml, ENCODING);
	    }
	    catch (UnsupportedCharsetException e)
	    {
		e.printStackTrace();
		throw new RuntimeException(e);
	    }}
	sendPost(url, entity, requestflag, callBack);
    }

    /**
     * Same as sendPost with a null RequestParam; what an absent parameter set produces is up to
     * RunOnRequestNet.
     */
    public void sendPos(String url, int requestflag, IHttpRequestCallBack callBack) {

	sendPost(url, (RequestParam)null, requestflag, callBack);
    }

  
    
    /**
     * RunOnRequestNet receives no RequestParam here, so the body is exactly this entity, or
     * nothing when it is null.
     */
    public void sendPost(String url, StringEntity entity, int requestflag, IHttpRequestCallBack callBack) {

	HttpPost mHttpPost = new HttpPost(url);
	if (entity != null)
	    mHttpPost.setEntity(entity);
	RequestInfo info = new RequestInfo();
	info.startTime = SystemClock.uptimeMillis();
	info.requestflag = requestflag;
	info.callBack = callBack;
	info.request = mHttpPost;
	info.url = url;
	mThreadPool.execute( new RunOnRequestNet(info,null,null));
    }

    /**
     * The url is sent exactly as given, with no encoding added.
     */
    public void sendGet(String url, int requestflag, IHttpRequestCallBack callBack) {
	RequestInfo info = new RequestInfo();
	info.startTime = SystemClock.uptimeMillis();
	info.requestflag = requestflag;
	info.callBack = callBack;
	info.request = new HttpGet(url);
	info.url = url;
	mThreadPool.execute( new RunOnRequestNet(info,null,null ));
    }

    public void sendGet(String url, RequestParam mRequestParam, int requestflag, IHttpRequestCallBack callBack) {
	StringBuilder builder = new StringBuilder();
	builder.append(url);
	builder.append("?");

	// mRequestParam must not be null. Keys and values are appended in map order, URL-encoded in
	// ENCODING.
	for (Map.Entry<String, String> entry : mRequestParam.getParams().entrySet())
	    {
		String key = entry.getKey();
		String value = entry.getValue();
		try {
		    builder.append(URLEncoder.encode(key, ENCODING) + "=" + URLEncoder.encode(String.valueOf(value), ENCODING) + "&");
		} catch (UnsupportedEncodingException e) {
		    // As in sendPost(String, String, ...), an unknown ENCODING fails on the caller's thread.
		    throw new RuntimeException(e);
		}
	    }
	// Drops the trailing '&'. With no parameters it drops the '?' instead, so the bare url is
	// requested.
	String urlStr = builder.substring(0, builder.length() - 1);
	    LogUtils.i(urlStr);
	sendGet(urlStr, requestflag, callBack);
    }
    
    /**
     * Before init this creates a store only to wipe the saved cookies; a later init still builds
     * its own store.
     */
    public void clearCookie(Context context){
	if (mCookieStore == null){
	   mCookieStore = new PreferencesCookieStore(context);
	}
	mCookieStore.clear();
    }

    
    public void setInstanceFollowreDirects(boolean isDirectRequest){
	this.isDirectRequest = isDirectRequest;
    }
    
    /**
     * Handles one RequestInfo per message and posts one ResponseInfo to mMainHandler. Redirects
     * and retries re-enter handleMessage with the same message and return, so only the final
     * attempt posts a result.
     */
    private static class AsyncHandler extends Handler {
	
	/**
	 * The counter belongs to this handler rather than to one request, so every request shares it;
	 * it is reset when a request succeeds or its error status is given up on.
	 */
	int mRetryCount = 0;
	@Override
	public void handleMessage(Message msg) {
	    RequestInfo requestInfo = (RequestInfo) msg.obj;
	    ResponseInfo responseinfo = new ResponseInfo();
	    responseinfo.requestflag = requestInfo.requestflag;
	    responseinfo.callBack = requestInfo.callBack;
	    responseinfo.url = requestInfo.url;
	    responseinfo.request = requestInfo.request;
	    Message mes = Message.obtain();
	    mes.obj = responseinfo;
	    try {
		
		// Blocks this looper thread until the response arrives or a timeout fires, so queued
		// messages wait behind it.
		HttpResponse response = mHttpClient.execute(requestInfo.request,mLocalContext);
		if (response != null) {
		    StatusLine statusline = response.getStatusLine();
		    int statusCode = statusline.getStatusCode();
		    // Statuses up to and including 300 count as success. 301 and 302 go to the redirect
		    // branch when redirects are on; anything else, such as 404 or 500, goes to the retry
		    // branch.
		    if (statusCode <= 300) {
			mRetryCount = 0;
			// A reply without a body, such as 204, has no entity.
			responseinfo.contentLength = response.getEntity() == null ? 0 : response.getEntity().getContentLength();
			responseinfo.isSucceed = true;
			responseinfo.response = response;
			responseinfo.headers = response.getAllHeaders();
			responseinfo.useTime = SystemClock.uptimeMillis() - requestInfo.startTime;
		    }else if (isDirectRequest && (statusCode == 301 || statusCode == 302)){

			   // The new request is always a GET, so a redirected POST is sent again without its
			   // body.
			   HttpRequestBase request = getDirectRequest(response) ;
			   if (response.getEntity() != null) response.getEntity().consumeContent(); // releases the connection
			   requestInfo.request = request;
			   // the redirected request delivers its own result
			   handleMessage(msg);
			   return;
		    }else{

			if (response.getEntity() != null) response.getEntity().consumeContent(); // releases the connection
			// Tracing a GET that keeps getting 500: counts 1 to 4 return true and resend it, and
			// count 5 returns false, giving five attempts in all before the failure is reported
			// with errorCode 500. A POST is not retried, because it carries an entity.
			boolean retry =  mRetryHandler.retryRequest(new IOException(), ++mRetryCount, mLocalContext);
			if (!retry )
			{
			    mRetryCount = 0;
			    responseinfo.isSucceed = false;
			    responseinfo.errorCode = statusCode;
			    responseinfo.errorMsg = new RuntimeException("服务器连接异常: " + responseinfo.errorCode);
			} else {
			    // the request is sent again and delivers its own result
			    handleMessage(msg);
			    return;
			}
		    }
		    mMainHandler.sendMessage(mes);
		    return;
		}
	    } catch (IOException e) {
		// The request is not sent again here whatever retryRequest answers; the call only advances
		// the shared counter, and the exception reaches the callback as errorMsg.
		responseinfo.errorMsg = e;
		//判断是否超过最大尝试次数
		mRetryHandler.retryRequest(e, ++mRetryCount, mLocalContext);
	    } catch (Throwable e) {
		e.printStackTrace();
		responseinfo.errorMsg = e;
	    }
    
	    // Also reached when execute returns null, which leaves errorMsg unset.
	    responseinfo.isSucceed = false;
	    mMainHandler.sendMessage(mes);

	}

    }

    @SuppressWarnings("deprecation")
    public static HttpRequestBase getDirectRequest(HttpResponse response) {
	HttpRequestBase request = null;
	if ( response.containsHeader("Location")) {
                       String url = response.getFirstHeader("Location")
                               .getValue();
                       request = new HttpGet(url);
                       if (response.containsHeader("Set-Cookie")) {
                   	String cookie = response.getFirstHeader("Set-Cookie")
                                   .getValue();
                           request.addHeader("Cookie", cookie);
                       }

                   }
	return request;
    }
    
    /**
     * Null until init has run.
     */
    public HttpClient getHttpClient(){
	
	return mHttpClient;
    }

}
