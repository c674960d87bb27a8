/*
 * Runs the launch screen and decides where the app goes next. A background thread builds the five
 * main page fragments and publishes them through PublicProvider.fragmentArray. init starts
 * location lookup and schedules either the guide or the home screen after SPLASH_DELAY_MILLIS,
 * based on stored preferences. At the same time an update check is sent; if it reports a version,
 * isUpdate is set and a dialog is shown. mHandler then ignores the delayed message, so navigation
 * waits on the dialog buttons.
 */
package com.midaren.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.zennorel.ZennoRel.R;
import com.midaren.ui.base.AppHttpResponseHandler;
import com.midaren.ui.base.HttpResponseCallBack;
import com.midaren.ui.base.UIDelegator;
import com.midaren.ui.provider.PublicProvider;
import com.midaren.util.LocationUtil;
import com.midaren.util.UIUtil;
import com.midaren.config.ResultObj;
import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 欢迎界面，在初始化安装完成后自动加载
 * */
public class ActivitySplash extends Activity {
	/**
	 * The delay before automatic navigation: 3500 ms, that is 3.5 seconds.
	 */
	private static final long SPLASH_DELAY_MILLIS = 3500;
	private static final String SHAREDPREFERENCES_NAME = "com.midaren";
	private static final int GO_HOME = 1000;
	/**
	 * The two message codes let mHandler choose between the home and guide screens when the delay
	 * expires.
	 */
	private static final int GO_GUIDE = 1001;
	// 是否第一次进入采用preferencemanager判断的方法
	boolean isFirstIn = false;
	// 是否更新的标识。默认不更新
	private boolean isUpdate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 启动一个后台线程，负责预先加载首页面
		new Thread() {
			@Override
			public void run() {
						// The fragments are created off the main thread and published through a
						// static field, so the home screen can pick them up later.
						Fragment[] fragmentArray = new Fragment[] {
								new FragmentPageFindCars(),
								new FragmentPageMyOrders(),
								new FragmentPageMessages(),
								new FragmentPageHelp(),
								new FragmentPageMore() };
						PublicProvider.fragmentArray = fragmentArray;

			}
		}.start();

		initParas();
	}

	/**
	 * 进行参数初始化，并且从服务端检查是否有可用的更新
	 * */
	protected void initParas() {
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must come before setContentView, otherwise Android throws; init
		// follows so the timer starts only once the layout is in place.
		setContentView(R.layout.splash);
		init();
		// 使用一这个delegator处理http请求
		UIDelegator adapter = UIDelegator.initialize(this);
		AsyncHttpClient client = adapter.getClient();
		// A fixed absolute URL is used instead of Consts.getBaseURL, and the reported app version
		// is part of the query string.
		String path = "https://www.carshare.example/client/http/public.php?item=checkAppUpdate&app_version=57";
		client.get(path, new AppHttpResponseHandler(adapter,
				new HttpResponseCallBack() {
			
					@Override
					public boolean handleSuccess(int statusCode,
					Header[] headers, JSONObject jsonObject,
					int flagRequest) {
						if (jsonObject != null) {
							Log.i("updatecheck", jsonObject.toString());
							if (jsonObject.optInt("errno")==ResultObj.OK) {
								JSONObject content = jsonObject.optJSONObject("content");
								final String version_name=content.optString("version_name");
								// An empty version_name means no update and leaves the timer in
								// charge. The isFinishing check avoids showing a dialog on an
								// activity that is already closing.
								if (!TextUtils.isEmpty(version_name) && !isFinishing()) {
									final String version_content=content.optString("version_content");
						            final String download_path=content.optString("download_path");
									// Set before the dialog appears, so any delayed GO_HOME or
									// GO_GUIDE message that arrives later does nothing.
									isUpdate=true;
									AlertDialog.Builder dialog=new AlertDialog.Builder(ActivitySplash.this);
									dialog.setTitle("有可用更新: "+version_name);
									dialog.setMessage(version_content);
									// The negative button, labelled confirm, opens download_path
									// through ACTION_VIEW and leaves the splash screen in place.
									dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent=new Intent();
											intent.setData(Uri.parse(download_path));
											intent.setAction("android.intent.action.VIEW");
											ActivitySplash.this.startActivity(intent);
											dialog.dismiss();
										}
									});
									// The positive button, labelled cancel, skips the update and
									// goes straight to the home screen, even on a first launch.
									dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
										goHome();	
										dialog.dismiss();
									 }
									});
									dialog.show();
								}
							}
								
						}
						return false;
					}
					
					@Override
					public boolean handleFailure(int statusCode,
							Header[] headers, String responseString, Throwable throwable,
							int flagRequest) {
						// A failed check is only logged; isUpdate stays false, so the timer
						// navigates normally.
						Log.i("updatecheck", statusCode+"");

						return false;
					}
				}));
	}

	/**
	 * 进行初始化的相关动作，这里是启动定位的相关服务和确定使用哪一个Activity作为主Activity
	 * 这一步做决策的方法是，如果用户没有使用过这个APP，就进入欢迎Activity，如果已经进入过，就进入首页
	 * */
	private void init() {
		// 启动定位服务
		LocationUtil.getInstance().getMyLocation(getApplicationContext());
		SharedPreferences preferences = getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// 取得相应的值，如果没有该值，说明还未写入，用true作为默认值
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		// The guide is shown only when isFirstIn is true and count is at most 0. For example,
		// isFirstIn true with count 2 goes home, and so does isFirstIn false with count 0.
		int count = preferences.getInt("count", 0);
		if (isFirstIn && count <= 0) {
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
		} else {
			mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// While an update dialog is pending, both messages are dropped entirely.
			if (!isUpdate) {
			switch (msg.what) {
			case GO_HOME:
				goHome();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			}
			super.handleMessage(msg);}
		}
	};

	private void goHome() {
		// finish follows the redirect so the splash screen is removed and Back does not return to
		// it.
		UIUtil.redirect(this, ActivityMainTest.class, true);
		finish();
	}

	private void goGuide() {
		UIUtil.redirect(this, ActivityWelcomeAmin.class, true);
		finish();
	}
}
