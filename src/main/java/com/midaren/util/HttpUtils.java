/*
 * Sends HTTP requests one at a time on a background Looper thread and reports each result to an
 * HttpRequestCallBack on the thread that first loaded the class. sendGet and the sendPost
 * overloads build the request and attach the in-memory cookies. requestNet then wraps it in a
 * RequestInfo with timeouts and posts it to mAsyncHandler. AsyncHandler executes it on the shared
 * mHttpClient, follows 301/302 redirects, saves cookies on success, and sends a ResponseInfo to
 * mMainHandler, which calls onSucceed or onFailed. getInstance must run before any request,
 * because it creates mHttpClient.
 */
package com.midaren.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Proxy;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.apache.james.mime4j.util.CharsetUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求的工具类
 * 
 */
public class HttpUtils {

    /**
     * Error codes passed to onFailed for exceptions. They lie above the HTTP status range, so
     * callers can tell them apart from a failed status such as 404, which is passed as the code
     * itself.
     */
    public final static int CLIENT_PROTOCOL_EXCEPTION = 10001;
    public final static int IO_EXCEPTION = 10002;
    public final static int ILLEGAL_STATE_EXCEPTION = 10003;
    public final static int OTHER_EXCEPTION = 10004;

    /**
     * 通用的回调接口类，通过实现这些方法，准备的拿到请求执行结果
     * 
     * 
     */
    public interface HttpRequestCallBack {
        /**
         * @param response 返回的json的字符串
         * @param headers 返回的头文件
         * @param requestCode 请求码
         */
        void onSucceed(String response, Header[] headers, int requestCode);

        /**
         * @param errorCode 错误码
         * @param errorMsg 错误信息
         * @param requestCode 请求码
         */
        void onFailed(int errorCode, String errorMsg, int requestCode);
    }

    /**
     * 请求信息类
     * 
     * 
     */
    static class RequestInfo {
        /**
         * The request to execute; it is replaced by the GET built from Location when a redirect is
         * followed.
         */
        HttpUriRequest request;
        int requestCode;
        HttpRequestCallBack callBack;
        /**
         * Set from SystemClock.uptimeMillis() when the request is queued, so useTime includes time
         * spent waiting behind earlier requests on the single request thread.
         */
        long startTime;
    }

    /**
     * 响应信息类
     * 
     * 
     */
    static class ResponseInfo {
        String response;
        Header[] headers;
        boolean isSucceed;
        String errorMsg;
        int requestCode;
        HttpRequestCallBack callBack;
        /**
         * Either the HTTP status of a failed response or one of the exception constants above; it
         * stays 0 when execute returns no response.
         */
        int errorCode;
        /**
         * Set only on success.
         */
        long useTime;
    }

    private static final String SHARED_COOKIE_NAME = "cookieShared";

    private static final String ENCODING = "UTF-8";
    // Written on the request thread and read by the senders, so it must be a concurrent map.
    private static ConcurrentHashMap<String, String> mCookieContiner = new ConcurrentHashMap<String, String>();
    /**
     * Assigned on the request thread once its Looper is prepared. It is null until then, and
     * requestNet waits for it.
     */
    private static Handler mAsyncHandler;
    private static ThreadPoolExecutor mThreadPool = (ThreadPoolExecutor) Executors
            .newFixedThreadPool(5);
    /**
     * Created with the no-argument Handler constructor in the static initializer, so it is bound
     * to the Looper of the thread that first loads the class. That thread must have a Looper, as
     * the UI thread does.
     */
    static Handler mMainHandler;
    private static HttpUtils mHttpUtil;
    /**
     * Created by the first getInstance call and shared by all requests; requests are executed on
     * it only from the request thread, one after another.
     */
    static HttpClient mHttpClient;
    /**
     * Milliseconds, so 10 seconds; requestNet applies both timeouts to every request it queues.
     */
    private int CONNECTION_TIME_OUT = 10000;
    private int SO_TIME_OUT = 10000;

    /**
     * 自定义线程池
     * 
     * @param mThreadPool
     */
    public static void setmThreadPool(ThreadPoolExecutor mThreadPool) {
        HttpUtils.mThreadPool = mThreadPool;
    }

    private HttpUtils() {

    }

    // 子线程，创建处理请求的handler
    static {
        // Starts the single request thread. Looper.prepare creates its Looper so that AsyncHandler
        // binds to it, and loop then processes queued requests for the life of the process.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                mAsyncHandler = new AsyncHandler();
                Looper.loop();
            }
        }.start();

        // 主线程处理，用于处理UI的请求返回的结果，根据返回的请求码处理不同的回调
        mMainHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Runs on mMainHandler's thread, so both callbacks run there too.
                ResponseInfo info = (ResponseInfo) msg.obj;
                Log.i(HttpUtil.class.getSimpleName(), "请求网络用时: "
                        + info.useTime);
                if (info.isSucceed) {
                    // Parsing to JSON here is only for the log; a non-JSON body prints a stack
                    // trace and the callback still runs with the raw text.
                    try {
                        Log.i(HttpUtil.class.getSimpleName(), "请求成功返回信息: requestCode = "
                                + info.requestCode + " response"
                                + new JSONObject(info.response));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (info.callBack != null) {

                        info.callBack.onSucceed(info.response, info.headers,
                                info.requestCode);
                    }
                } else {
                    try {
                        // A status message like "服务器连接异常: 404" is not JSON, so this prints a stack
                        // trace; onFailed still runs.
                        Log.i(HttpUtil.class.getSimpleName(), "请求失败返回信息: requestCode = "
                                + info.requestCode + " "
                                + new JSONObject(String.valueOf(info.errorMsg)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (info.callBack != null) {
                        info.callBack.onFailed(info.errorCode, info.errorMsg,
                                info.requestCode);
                    }
                }
            }
        };

    }

    /**
     * 子线程处理请求的handler
     * 
     * 
     */
    private static class AsyncHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The ResponseInfo is attached to the outgoing message up front, so each branch below
            // only fills in fields before the message is sent.
            RequestInfo requestInfo = (RequestInfo) msg.obj;
            ResponseInfo responseinfo = new ResponseInfo();
            responseinfo.requestCode = requestInfo.requestCode;
            responseinfo.callBack = requestInfo.callBack;
            Message message = Message.obtain();
            message.obj = responseinfo;
            try {
                HttpResponse response = mHttpClient.execute(requestInfo.request);
                if (response != null) {
                    StatusLine status = response.getStatusLine();
                    int statusCode = status.getStatusCode();
                    // Any status up to and including 300 counts as success, for example 200 or
                    // 204.
                    if (statusCode <= HttpStatus.SC_MULTIPLE_CHOICES) {
                        // Cookies are stored before the body is read, so they are kept even if
                        // reading the body then throws.
                        saveCookies(response);
                        String resMsg = EntityUtils.toString(
                                response.getEntity(), ENCODING);
                        responseinfo.isSucceed = true;
                        responseinfo.response = resMsg;
                        responseinfo.headers = response.getAllHeaders();
                        responseinfo.useTime = SystemClock.uptimeMillis()
                                - requestInfo.startTime;
                    } else if (statusCode == HttpStatus.SC_MOVED_PERMANENTLY
                            || statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
                        // A 301 or 302 is followed by rerunning this handler with a GET built from
                        // Location, so a redirected POST is resent as a GET without its body. That
                        // run posts the one result.
                        HttpRequestBase request = getDirectRequest(response);
                        requestInfo.request = request;
                        handleMessage(msg);
                        return;
                    } else {
                        responseinfo.isSucceed = false;
                        responseinfo.errorCode = statusCode;
                        responseinfo.errorMsg = "服务器连接异常: "
                                + responseinfo.errorCode;
                    }
                    // Sending and returning here keeps the shared failure path below from sending
                    // a second message.
                    mMainHandler.sendMessage(message);
                    return;
                }

            } catch (ClientProtocolException e) {
                // ClientProtocolException is an IOException, so its clause must come before the
                // IOException clause or it would be reported as IO_EXCEPTION.
                e.printStackTrace();
                responseinfo.errorCode = CLIENT_PROTOCOL_EXCEPTION;
                responseinfo.errorMsg = e.getMessage();
            } catch (IOException e) {
                e.printStackTrace();
                responseinfo.errorCode = IO_EXCEPTION;
                responseinfo.errorMsg = e.getMessage();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                responseinfo.errorCode = ILLEGAL_STATE_EXCEPTION;
                responseinfo.errorMsg = e.getMessage();

            } catch (Exception e) {
                e.printStackTrace();
                responseinfo.errorCode = OTHER_EXCEPTION;
                responseinfo.errorMsg = e.getMessage();
            }
            // Reached after an exception, or when execute returns null; in the null case errorCode
            // stays 0 and errorMsg stays null.
            responseinfo.isSucceed = false;
            mMainHandler.sendMessage(message);
        }
    }

    /**
     * 获取HttpUtils单例，APN连接时设置默认代理
     * 
     * @param context
     * @return HttpUtils
     */
    public static HttpUtils getInstance(Context context) {
        // The singleton and its client are created together, on the first call only; later calls
        // reuse both.
        if (mHttpUtil == null) {
            mHttpUtil = new HttpUtils();
            mHttpClient = new DefaultHttpClient();
        }
        // Checked on every call. On an APN connection with a default proxy host, that host and
        // port become the shared client's proxy for all later requests, since nothing here removes
        // it.
        if (NetUtil.isApnConnection(context)) {
            String ip = Proxy.getDefaultHost();
            if (!TextUtils.isEmpty(ip)) {
                HttpHost host = new HttpHost(Proxy.getDefaultHost(),
                        Proxy.getDefaultPort());
                mHttpClient.getParams().setParameter(
                        ConnRoutePNames.DEFAULT_PROXY, host);
            }
        }
        return mHttpUtil;
    }

    /**
     * 上传文件
     * 
     * @param url 请求地址
     * @param params 请求的键值对，包括文件名和文件本身
     * @param requestCode 请求码，请求成功和失败传回来
     * @param dialog 进度框
     * @param callBack 回调事件
     */
    public void uploadFile(String url, HttpParam params, int requestCode,
            ProgressDialog dialog, HttpRequestCallBack callBack) {
        RequestInfo info = new RequestInfo();
        info.startTime = SystemClock.uptimeMillis();
        info.requestCode = requestCode;
        info.callBack = callBack;
        info.request = new HttpPost(url);
    }

    /**
     * 发送Post请求，参数以multipart方式提交
     * 
     * @param url 请求地址
     * @param params 请求参数
     * @param requestCode 请求码
     * @param dialog 进度框
     * @param callBack 回调事件
     */
    public void sendPost(String url, HttpParam params, int requestCode,
            ProgressDialog dialog, HttpRequestCallBack callBack) {

        HttpPost mHttpPost = new HttpPost(url);
        MultipartEntity multipartContent = new MultipartEntity();
        // Each text entry becomes a UTF-8 part named by its key.
        if (params != null && params.getParams().isEmpty() == false) {
            for (Entry<String, String> entry : params.getParams().entrySet()) {
                StringBody par = null;
                try {
                    par = new StringBody(entry.getValue(), CharsetUtil.getCharset(ENCODING));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                multipartContent.addPart(entry.getKey(), par);
            }


        }
        if (params != null && params.getFileParams() != null
                && !params.getFileParams().isEmpty()) {
            for (Entry<String, File> entry : params.getFileParams().entrySet()) {
                File file = entry.getValue();
                // A file that does not exist is skipped without an error, and the request goes out
                // without that part.
                if(file.exists()){
                    FileBody filebody = new FileBody(file);
                    multipartContent.addPart(entry.getKey(), filebody);
                }
            }

        }

        // Cookies are copied into a header when the request is built, so cookies saved by a
        // response that is still queued are not included.
        addCookies(mHttpPost);
        mHttpPost.setEntity(multipartContent);
        requestNet(requestCode, callBack, mHttpPost);
    }

    /**
     * 通过StringEntity发送请求
     * 
     * @param url 请求地址
     * @param xml 请求参数
     * @param requestCode 请求码
     * @param callBack 回调事件
     */
    public void sendPost(String url, String xml, int requestCode,
            HttpRequestCallBack callBack) {
        StringEntity entity = null;
        // A null xml sends a POST with no body; an unsupported charset is rethrown as an unchecked
        // exception.
        if (xml != null) {
            try {
                entity = new StringEntity(xml, ENCODING);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        sendPost(url, entity, requestCode, callBack);
    }

    /**
     * 发送post请求，可以传递参数，上传文件等。
     * 
     * @param url 请求地址
     * @param params 请求参数
     * @param requestCode 请求码
     * @param callBack 回调方法
     */
    public void sendPost(String url, HttpParam params, int requestCode,
            HttpRequestCallBack callBack) {
        // Sends the same multipart request with no progress dialog.
        sendPost(url, params, requestCode, null, callBack);
    }

    /**
     * 通过StringEntity发送请求，用于发送根据实体类序列化得到的xml信息
     * 
     * @param url 请求地址
     * @param entity 序列化后的xml实体类
     * @param requestCode 请求码
     * @param callBack 回调方法
     */
    public void sendPost(String url, StringEntity entity, int requestCode,
            HttpRequestCallBack callBack) {
        HttpPost mHttpPost = new HttpPost(url);
        if (entity != null) {
            mHttpPost.setEntity(entity);
        }
        addCookies(mHttpPost);
        requestNet(requestCode, callBack, mHttpPost);
    }

    /**
     * 请求网络
     * 
     * @param requestCode 请求码
     * @param callBack 回掉方法
     * @param mRequest 请求内容
     */
    private void requestNet(int requestCode, HttpRequestCallBack callBack,
            HttpUriRequest mRequest) {
        RequestInfo info = new RequestInfo();
        info.requestCode = requestCode;
        info.request = mRequest;
        info.callBack = callBack;
        info.startTime = SystemClock.uptimeMillis();

        // Fresh params for each request carry the 10-second connect and read timeouts.
        HttpParams params = new BasicHttpParams();
        // set the timeout in milliseconds until a connection is established
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIME_OUT);
        // set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data
        HttpConnectionParams.setSoTimeout(params, SO_TIME_OUT);
        mRequest.setParams(params);
        // The request thread started in the static initializer may not have created mAsyncHandler
        // yet, so this polls every 10 ms until it exists; a caller on the UI thread blocks for
        // that time.
        while (mAsyncHandler == null) {
            SystemClock.sleep(10);
        }
        Message msg = Message.obtain();
        msg.obj = info;
        // Queuing every request on the single request thread makes requests run strictly in the
        // order they were sent.
        mAsyncHandler.sendMessage(msg);
    }

    /**
     * 发送请求；url地址 requestCode 请求码 callBack 回掉函数
     */
    public void sendGet(String url, int requestCode,
            HttpRequestCallBack callBack) {
        HttpGet mHttpGet = new HttpGet(url);
        addCookies(mHttpGet);
        requestNet(requestCode, callBack, mHttpGet);
    }

    /**
     * 保存服务器返回的cookies
     * 
     * @param httpResponse 服务器返回结果
     */
    public static void saveCookies(HttpResponse httpResponse) {
        // Only the name=value before the first ';' is a cookie; attributes such as Path are not.
        // The value runs to the end of that piece: "a=b=c" stores a to b=c.
        Header[] headers = httpResponse.getHeaders("Set-Cookie");
        if (headers != null) {
            for (int i = 0; i < headers.length; i++) {
                String[] keyPair = headers[i].getValue().split(";")[0].split("=", 2);

                String key = keyPair[0].trim();
                String value = "";
                if (keyPair.length > 1) {
                    value = keyPair[1].trim();
                }
                // A later cookie with the same name replaces the earlier value; entries build up
                // across responses and are not removed here.
                mCookieContiner.put(key, value);
            }
        }
    }

    /**
     * 将cookie序列化到sharePreferences
     * 
     * @param context 获取SharedPreferences的上下文对象
     */
    public void saveCookieForSerialize(Context context) {
        // Writes each cookie as name=value followed by ';', so {a=1, b=2} becomes "a=1;b=2;", in
        // the map's iteration order.
        StringBuilder sb = new StringBuilder();

        Set<Entry<String, String>> mSet = mCookieContiner.entrySet();
        Iterator<Entry<String, String>> iter = mSet.iterator();
        while (iter.hasNext()) {
            Entry<String, String> entry = iter.next();
            String key = entry.getKey().toString();
            String val = entry.getValue().toString();
            sb.append(key);
            sb.append("=");
            sb.append(val);
            sb.append(";");
        }

        SharedPreferences sp = context.getSharedPreferences(SHARED_COOKIE_NAME,
                Context.MODE_PRIVATE);
        // commit() writes synchronously, so this blocks until the preferences file is saved.
        sp.edit().putString("cookie", sb.toString()).commit();
    }

    /**
     * 从sharedPreferences获取序列化cookie
     * 
     * @param context 获取SharedPreferences的上下文对象
     * @return true序列化获取成功；false序列化获取失败
     */
    public boolean getCookieForSerialize(Context context) {
        boolean restored = false;
        SharedPreferences sp = context.getSharedPreferences(SHARED_COOKIE_NAME,
                Context.MODE_PRIVATE);
        String strCookie = sp.getString("cookie", null);

        // Restored cookies are merged into the map, replacing any with the same name. For example,
        // "a=1;b=2;" restores a=1 and b=2, and the trailing ';' produces no extra entry. Returns
        // false when nothing was stored.
        if (!TextUtils.isEmpty(strCookie)) {
            String[] arrCookies = strCookie.split(";");
            for (String s : arrCookies) {
                String[] cookie = s.split("=", 2);
                String key = cookie[0];
                // 值为空的cookie序列化后没有"="右侧部分
                String value = cookie.length > 1 ? cookie[1] : "";
                mCookieContiner.put(key, value);

            }
            restored = true;
        }
        return restored;
    }

    /**
     * 把流转成字符串
     */
    public static String stream2String(InputStream inStream) {
        // Reads line by line and joins the lines without separators, so "a\nb" becomes "ab"; any
        // failure returns null. Closing the reader also closes inStream.
        BufferedReader reader = null;
        try {
            StringBuilder buffer = new StringBuilder();
            String line = null;

            reader = new BufferedReader(new InputStreamReader(inStream, ENCODING));
            while (null != (line = reader.readLine())) {
                buffer.append(line);
            }

            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 给http添加cookie
     * 
     * @param request
     */
    public static void addCookies(HttpRequest request) {
        // Builds the same name=value; form as saveCookieForSerialize. With no cookies, the header
        // is still added, with an empty value.
        StringBuilder sb = new StringBuilder();

        Set<Entry<String, String>> mSet = mCookieContiner.entrySet();
        Iterator<Entry<String, String>> iter = mSet.iterator();
        while (iter.hasNext()) {
            Entry<String, String> entry = iter.next();
            String key = entry.getKey().toString();
            String val = entry.getValue().toString();
            sb.append(key);
            sb.append("=");
            sb.append(val);
            sb.append(";");
        }
        request.addHeader("cookie", sb.toString());
    }

    /**
     * 获取直接定位的请求的url
     * 
     * @param response
     * @return 直接请求的url
     */
    public static HttpRequestBase getDirectRequest(HttpResponse response) {
        String location = null;
        HttpGet httpGet = null;
        // Returns null when there is no Location header. The new GET carries only the first
        // Set-Cookie of the redirect response; the stored cookies and the per-request timeouts are
        // not added here.
        if (response.containsHeader("Location")) {
            location = response.getFirstHeader("Location").getValue();
            httpGet = new HttpGet(location);
            if (response.containsHeader("Set-Cookie")) {
                String cookie = response.getFirstHeader("Set-Cookie").getValue();
                httpGet.addHeader("Cookie", cookie);
            }
        }
        return httpGet;
    }
}
