/*
 * Gives each screen activity shared helpers and login-event handling. onCreate builds the API URLs
 * from the configured base URL, fetches the user engine, and creates a UIDelegator whose HTTP
 * client, cancel listener and preferences it copies into fields. It then registers a local
 * receiver for the login-success action, which calls afterLoginCallBack, and finally runs the
 * subclass hooks through doinit. When a login screen returns RESULT_OK, onActivityResult sends
 * that same broadcast, so this screen and every other registered one runs doAfterLogin. onDestroy
 * unregisters the receiver.
 */
package com.midaren.ui.base;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.baidu.navisdk.R;
import com.midaren.AppContext;
import com.midaren.config.Consts;
import com.midaren.engine.UserEngine;
import com.midaren.factory.EngineFactory;
import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.Header;
import org.json.JSONObject;

public class BaseActivity extends ActionBarActivity implements View.OnClickListener,HttpResponseCallBack, AfterLoginCallBack{

	private static final String TAG = "BaseActivity";
	
	/**
	 * Created in onCreate. The response handler and onDestroy both depend on it.
	 */
	public UIDelegator adapter;
	public AsyncHttpClient client;
	protected UserEngine mUserEngine;
	protected SharedPreferences mSharedPreferences;
	protected Bundle savedInstanceState;
	protected DialogInterface.OnCancelListener mCancelListener; 
	protected ActionBar actionBar;
	protected AppContext mAppContext;
	/**
	 * Empty until onCreate appends each endpoint path to Consts.getBaseURL.
	 */
	protected String urlMemberApi = "";
	protected String urlPublicApi = "";
	protected String urlIndexApi = "";
	//对话框组件
	protected AlertDialog mAlertDialog;
	protected BroadcastReceiver loginSuccessfulReceiver;
	
	// 默认的HttpResponseHandler。如果请求的处理完全一致的话，可以指引此对象。
	protected AppHttpResponseHandler defaultAppHttpResponseHandler;
	
	/**
	 * Defaults to this activity. A subclass can point it at another AfterLoginCallBack, and the
	 * login receiver will call that one instead.
	 */
	protected AfterLoginCallBack afterLoginCallBack;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//指定activity 固定显示模式
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		super.onCreate(savedInstanceState);
		urlMemberApi = Consts.getBaseURL(this) + "/client/http/member.php";
		urlPublicApi = Consts.getBaseURL(this) + "/client/http/public.php";
		urlIndexApi = Consts.getBaseURL(this) + "/client/index.php";
		
		mUserEngine = EngineFactory.getInstance().getImpl(UserEngine.class);
		
		adapter = UIDelegator.initialize(this);
		
		this.savedInstanceState = savedInstanceState;
		

		mAppContext = (AppContext) getApplication();
		adapter.getOverflowMenu();
		client = adapter.getClient();
		mCancelListener = adapter.getCancelListener();
		mSharedPreferences = adapter.getSharedPreferences();
		
		// Built without a flag, so every response through this shared handler carries -1, and
		// overrides cannot tell its requests apart by flag.
		defaultAppHttpResponseHandler = new AppHttpResponseHandler(adapter, this);
		
		// 为Activity注册一个登录成功广播的监听器
		afterLoginCallBack = this;
		// Reads afterLoginCallBack when a broadcast arrives, not at registration, so a later
		// reassignment still takes effect.
		loginSuccessfulReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				afterLoginCallBack.doAfterLogin();
			}
		};
		// The action string must match the one used in sendLoginBroadcast and BaseFragment.
		// LocalBroadcastManager delivers it only inside this app's process.
		IntentFilter filter = new IntentFilter("ACTION_LOGIN_SUCCESSFUL");
		LocalBroadcastManager.getInstance(this).registerReceiver(loginSuccessfulReceiver, filter);

		// 标题栏的控制
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setIcon(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal_night));

			actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_fullview));
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_normal_night));
		}
		// An exception from any subclass hook is printed and swallowed, so onCreate completes but
		// the remaining hooks in doinit are skipped.
		try {
			doinit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fixed order: parameters, then widgets, then listeners that may reference those widgets, then
	 * UI setup.
	 */
	private final void doinit() {

		initParas();
		initWidgets();
		regListener();
		
		initUI();

	}

	protected void initParas() {

	}

	protected void initWidgets() {

	}

	protected void regListener() {

	}

	protected void initUI() {

	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}
	@Override
	protected void onPause() {
		
		super.onPause();
	}
	@Override
	protected void onStop() {

		super.onStop();
	}
	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in onCreate, so login broadcasts no longer reach
		// this activity once it is destroyed.
		adapter.dismissDialog();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(loginSuccessfulReceiver);
		super.onDestroy();
	}
	
	/**
	 * 结束时使用自定义的切换动画。
	 */
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the custom transition replaces the default exit animation.
		overridePendingTransition(R.anim.nsdk_anim_rg_slide_in_top, R.anim.nsdk_anim_rg_slide_out_left);
	}

	@Override
	public void onClick(View v) {
	
	}
	// 增加了actionBar的OnItemSelected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home-as-up arrow enabled in onCreate finishes the activity, so it behaves like
			// back and uses the custom exit animation.
			finish();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		adapter.setMenuOptionalIconsVisible(featureId, menu);
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean handleSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject,  int flagRequest) {
		// The defaults just return true. Subclasses override these and switch on flagRequest to
		// handle each request.
		return true;
		
	}

	@Override
	public boolean handleFailure(int statusCode, Header[] headers,
			String responseBody, Throwable throwable,  int flagRequest) {
       return true;
		
	}
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {

	}

	/**
	 * 处理startActivityForResult的返回结果。登录界面成功返回时发出登录成功的广播。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode 1 is the return from the login screen; a fragment's request carries the
		// fragment in its upper 16 bits. The broadcast reaches this activity's receiver and every
		// other registered activity or fragment.
		if (resultCode == RESULT_OK) {

			// 从登录界面返回当前界面。
			if ((requestCode & 0xffff) == Consts.REQUEST_LOGIN){
				sendLoginBroadcast();
			}

		}
	}

	/**
	 * 发出登录成功的广播。如果需要在登录成功后进行其他自定义操作，请在接收广播的Activity或者Fragment中进行覆盖。具体实现doAfterLogin函数。
	 */
	private void sendLoginBroadcast() {
		// Carries no extras, so receivers learn only that a login succeeded.
		Intent it = new Intent("ACTION_LOGIN_SUCCESSFUL");
		LocalBroadcastManager.getInstance(this).sendBroadcast(it);
		
	}

	@Override
	public void doAfterLogin() {


	}
	
	/**
	 * 是否可以进行返回按钮的操作
	 */
	boolean isCanBack = true;

	/**
	 * 为了防止多次快速点击按钮多次返回事件。
	 */
	@Override
	public void onBackPressed() {
		// After one accepted press, further presses are ignored for 3000 ms, until a background
		// thread sets the flag back to true.
		if(isCanBack){
			isCanBack = false;
			super.onBackPressed();
			new Thread(){
				@Override
				public void run(){
					SystemClock.sleep(3000);
					isCanBack = true;
				}
			}.start();
		}
	}


}
