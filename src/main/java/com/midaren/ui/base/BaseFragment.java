/*
 * Fragment counterpart of the base activity, attaching the same shared helpers and login-success
 * handling. onAttach builds a UIDelegator from the host activity, copies its client, cancel
 * listener and preferences, creates the default response handler, registers the login receiver,
 * and then calls initParas. onCreateView runs initWidgets and regListener and returns
 * getCustomeView, which by default returns mRootView, so a subclass must set mRootView or override
 * getCustomeView. initUI runs later, from onActivityCreated.
 */
package com.midaren.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midaren.AppContext;
import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.Header;
import org.json.JSONObject;

public class BaseFragment extends Fragment implements View.OnClickListener, HttpResponseCallBack,AfterLoginCallBack {

	/**
	 * 不需要使用Inflate方法来获得RootView。因此此时应该考虑如何处理？
	 * 第一个方式：重写getCustomeView函数。通过该函数得到一个任意的View作为RootView。
	 * 且让其在initWidgets函数中给mRootView初始化一个值。
	 */
	protected View mRootView;
	
	protected UIDelegator adapter;
	protected AsyncHttpClient client;
	protected SharedPreferences mSharedPreferences;
	protected Bundle savedInstanceState;
	protected DialogInterface.OnCancelListener mCancelListener;
	protected AppContext mAppContext;
	/**
	 * Set to the host activity in onAttach and reused in onDestroy to unregister the login
	 * receiver.
	 */
	protected Context mContext;
	
	//对话框组件
	protected AlertDialog mAlertDialog;
	protected BroadcastReceiver loginSuccessfulReceiver;
	
	// 默认的HttpResponseHandler。如果请求的处理完全一致的话，可以指引此对象。
	protected AppHttpResponseHandler defaultAppHttpResponseHandler;
	
	// 用于处理登录成功后处理的接口
	protected AfterLoginCallBack afterLoginCallBack;
	


	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 需要（Context context） Fragment就不能够使用Application作为Context进行传递。
		adapter = UIDelegator.initialize(activity);
		
		mAppContext = (AppContext) activity.getApplication();
		mSharedPreferences = adapter.getSharedPreferences();
		
		adapter.getOverflowMenu();
		client = adapter.getClient();
		mCancelListener = adapter.getCancelListener();
		
		mContext = activity;
		
		// Defaults to this fragment. Reassigning it redirects later login broadcasts, because the
		// receiver reads the field on each delivery.
		afterLoginCallBack = this;
		
		defaultAppHttpResponseHandler = new AppHttpResponseHandler(adapter, this);
		
		// 注册登录成功的广播接收器
		loginSuccessfulReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				
				afterLoginCallBack.doAfterLogin();
			}
		};
		IntentFilter filter = new IntentFilter("ACTION_LOGIN_SUCCESSFUL");
		// The matching unregister is in onDestroy, not onDetach.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(loginSuccessfulReceiver, filter);
		
		// Runs at the end of onAttach, before onCreate, so savedInstanceState and the views are
		// not yet available here.
		initParas();
	}
	
	protected void initParas() {
		
	}
	
	/**
	 * UI视图尚未被创建，此时获得savedInstanceState参数。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.savedInstanceState = savedInstanceState;
	}

	/*
	 * <p>
	 * LayoutInflater inflater参数，就是方便这里inflate()生成View。
	 * </p>
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The default initWidgets does nothing, so without an override mRootView stays null and
		// the fragment shows no content.
		initWidgets(inflater, container, savedInstanceState);
		regListener();

		return getCustomeView();
	}
	
	/**
	 * 此处返回的View将会作为Fragment被添加到UI中去的根View。
	 * 如果返回null的话，那么Fragment中就不会显示任何内容。
	 * @return
	 */
	protected View getCustomeView(){
		return mRootView;
	}

	protected void initWidgets(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

	}

	protected void regListener() {

	}

	/**
	 * 添加对进入UI的一些初始化的操作放到此处。<br\>
	 * 例如一些与UI绑定的时间的启动和停止。
	 */
	protected void initUI() {
	}

	/**
	 * Activity创建完成后初始化UI。
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Called here rather than in onCreateView, so the host activity's onCreate has finished
		// before UI setup runs.
		initUI();
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onStop() {

		super.onStop();
	}
	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Both the adapter and the receiver come from onAttach, which runs before onDestroy in the
		// fragment lifecycle.
		adapter.dismissDialog();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(loginSuccessfulReceiver);
	}

	@Override
	public void onDetach() {

		super.onDetach();
	}

	@Override
	public void onClick(View v) {

	}
	
	@Override
	public boolean handleSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject, int flagRequest) {
		// The defaults return true. Subclasses override them and switch on flagRequest.
		return true;
	}

	@Override
	public boolean handleFailure(int statusCode, Header[] headers,
			String responseBody, Throwable throwable, int flagRequest) {
       return true;
	}
	
	@Override
	public void doAfterLogin() {
	}

}
