package com.midaren.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.ViewConfiguration;

import com.midaren.config.Consts;
import com.midaren.util.HttpUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 界面（Activity、Fragment、Service）共用的帮助类：提供http客户端、配置文件、进度对话框和菜单的设置。
 * 每个界面通过initialize得到自己的实例。
 */
public class UIDelegator {

	private Context mContext;
	private ProgressDialog mDialog;
	private DialogInterface.OnCancelListener mCancelListener;

	private UIDelegator(Context context) {
		mContext = context;
		// 用户取消进度对话框时，取消正在进行的请求
		mCancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				getClient().cancelAllRequests(true);
			}
		};
	}

	public static UIDelegator initialize(Context context) {
		return new UIDelegator(context);
	}

	/**
	 * @return 所属的Activity；为Service创建时返回null
	 */
	public Activity getActivity() {
		return mContext instanceof Activity ? (Activity) mContext : null;
	}

	/**
	 * 进程共用的异步客户端（统一的cookie、user agent和超时）。
	 */
	public AsyncHttpClient getClient() {
		return HttpUtil.getHttpClient(mContext.getApplicationContext());
	}

	/**
	 * 进程共用的同步客户端，与异步客户端使用同一个cookie。
	 */
	public SyncHttpClient getSyncClient() {
		return HttpUtil.getSyncHttpClient(mContext.getApplicationContext());
	}

	public DialogInterface.OnCancelListener getCancelListener() {
		return mCancelListener;
	}

	public SharedPreferences getSharedPreferences() {
		return mContext.getSharedPreferences(Consts.PREFERENCES_FILENAME, Context.MODE_PRIVATE);
	}

	/**
	 * 显示默认的加载对话框，取消时取消请求。
	 */
	public void showdialog() {
		showProgressDialog(null, "努力加载中...", mCancelListener);
	}

	/**
	 * 显示进度对话框，之前显示的对话框会被关闭。
	 */
	public void showProgressDialog(String title, String message, DialogInterface.OnCancelListener cancelListener) {
		dismissDialog();
		mDialog = new ProgressDialog(mContext);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setIndeterminate(true);
		mDialog.setTitle(title);
		mDialog.setMessage(message);
		mDialog.setCancelable(true);
		mDialog.setOnCancelListener(cancelListener);
		mDialog.show();
	}

	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

	/**
	 * 有实体菜单键的手机上也在ActionBar中显示溢出菜单（overflow）按钮。
	 */
	public void getOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(mContext);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 让溢出菜单中的菜单项显示图标。
	 */
	public void setMenuOptionalIconsVisible(int featureId, Menu menu) {
		if (menu != null && menu.getClass().getSimpleName().equals("MenuBuilder")) {
			try {
				Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
				m.setAccessible(true);
				m.invoke(menu, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
