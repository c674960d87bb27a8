/*
 * Lazily builds one shared asynchronous loopj client and one shared synchronous loopj client.
 * setupHttpClient configures both with the same CookieUtil cookie store, a fixed user agent and a
 * timeout, so requests made through either client share cookies.
 */
package com.midaren.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * HTTP请求类，封装了，SyncHttpClient和httpClient 目的是，统一cookie，统一请求到服务器的超时时间
 * 
 */
public class HttpUtil {

    /**
     * Overwritten on each getter call, but only read by setupHttpClient, which runs once per
     * client. Each client's cookie store therefore comes from the context passed when that client
     * was first created.
     */
    private static Context mContext;

    private static AsyncHttpClient mHttpClient = null;
    private static SyncHttpClient mSyncHttpClient = null;

    /**
     * A null context returns null without creating or touching the shared client.
     */
    public static AsyncHttpClient getHttpClient(Context context) {
        if (context == null) {
            return null;
        }
        mContext = context;
        if (mHttpClient == null) {
            mHttpClient = new AsyncHttpClient() {
                // Each request gets its own context over the shared one (cookies): requests running
                // at once would otherwise read each other's connection from it and fail.
                @Override
                protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                        HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
                    return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
                }
            };
            // Runs only on first creation; later calls return the same configured instance.
            setupHttpClient(mHttpClient);
        }
        return mHttpClient;
    }

    private static void setupHttpClient(AsyncHttpClient mHttpClient) {

        CookieStore mCookieStore = CookieUtil.getCookieStore(mContext);
        mHttpClient.setCookieStore(mCookieStore);
        mHttpClient.setUserAgent("android eduo2.1");
        mHttpClient.setTimeout(5);

    }

    public static SyncHttpClient getSyncHttpClient(Context context) {
        if (context == null) {
            return null;
        }
        mContext = context;
        if (mSyncHttpClient == null) {
            mSyncHttpClient = new SyncHttpClient();
            setupHttpClient(mSyncHttpClient);
        }
        return mSyncHttpClient;
    }
}
