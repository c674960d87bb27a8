/*
 * Gives subclasses shared objects taken from a UIDelegator when the service is created. It also
 * implements HttpResponseCallBack with handlers that ignore their input and return false, which
 * subclasses override.
 */
package com.midaren.service;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.midaren.AppContext;
import com.midaren.ui.base.AppHttpResponseHandler;
import com.midaren.ui.base.HttpResponseCallBack;
import com.midaren.ui.base.UIDelegator;
import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * this class is base on others Service.
 *  define some object,initialize this object.
 *
 * */
public class BaseService extends Service implements HttpResponseCallBack{
	protected AppContext mAppContext;
	protected UIDelegator adapter;
	protected AsyncHttpClient client;
	protected DialogInterface.OnCancelListener mCancelListener;
	protected SharedPreferences mSharedPreferences;
	protected AppHttpResponseHandler defaultAppHttpResponseHandler ;


	/**
	 * Returning null means clients cannot bind, so the service runs only through start requests.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * All protected fields are set here, so subclasses must call super.onCreate() before using
	 * them. defaultAppHttpResponseHandler is built with this service as its callback.
	 */
	@Override
	public void onCreate() {
		adapter = UIDelegator.initialize(this);
		mAppContext = (AppContext) this.getApplication();
		client = adapter.getClient();
		mCancelListener = adapter.getCancelListener();
		mSharedPreferences = adapter.getSharedPreferences();
		defaultAppHttpResponseHandler = new AppHttpResponseHandler(adapter, this);
	}

	@Override
	public boolean handleSuccess(int statusCode, Header[] headers, JSONObject response,int flagRequest) {
		return false;
	}

	@Override
	public boolean handleFailure(int statusCode, Header[] headers, String responseBody,
			Throwable throwable, int flagRequest) {
		return false;
	}

}
