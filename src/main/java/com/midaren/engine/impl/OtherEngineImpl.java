/*
 * Asks the backend whether a newer build of the app exists, and also provides a thread that checks
 * the end of the installed package file against a number, ending the process on a mismatch.
 * checkAppUpdate first stores its response handler in the inherited mRequestCallBack and then
 * sends the GET, so the handler is ready before any reply comes back. CheckThread does not stop
 * the app itself: it posts an empty message to mHandler, and mHandler's handleMessage kills the
 * current process.
 */
package com.midaren.engine.impl;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.midaren.engine.BaseEngine;
import com.midaren.engine.IEngineCallBack;
import com.midaren.engine.IOtherEngine;
import com.midaren.entity.UpdateInfo;
import com.midaren.utils.EduoRequestCallback;
import com.torlalin.utils.LogUtils;

import java.io.File;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.json.JSONObject;

public class OtherEngineImpl extends BaseEngine implements IOtherEngine {

	@Override
	public void checkAppUpdate(IEngineCallBack<UpdateInfo> callback) {
		// Success is reported only when the parsed UpdateInfo is non-null and has a non-empty
		// download path; in every other case callSucceed is never called.
		mRequestCallBack = new EduoRequestCallback(callback) {
			@Override
			public void handleSucceed(JSONObject response, Header[] headers,
					int requestCode) {
				JSONObject content = getContent(response, JSONObject.class);
				
				UpdateInfo updateInfo = setObjValues(UpdateInfo.class, content);
				if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getDownload_path())) {
					callSucceed(updateInfo);
				}
			}
		};
		PackageInfo info = null;
		try {
			info = mAppContext.getPackageManager().getPackageInfo(mAppContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The installed build number is sent as app_version, so the server decides whether an
		// update applies.
		int versionCode = info.versionCode;
		String url = "http://app-backend.example/client/http/public.php?item=checkAppUpdate&app_version=" + versionCode;
		mClient.sendGet(url, 0, mRequestCallBack);
	}

	/**
	 * Compares the binary form of the code with the tail of the installed APK
	 * and kills the process when they differ.
	 */
	class CheckThread extends Thread {
		private int mCode;
		public CheckThread(int code) {
			mCode = code;
		}
		
		@Override
		public void run() {
			String dir = mAppContext.getApplicationInfo().sourceDir;
			try {
				// The int is turned into its base-2 text, then into bytes; for example, a code of
				// 5 gives "101", which is three bytes, so the seek lands three bytes before the
				// end of the file.
				byte buf[] = Integer.toBinaryString(mCode).getBytes();
				File f = new File(dir);
				RandomAccessFile rf = new RandomAccessFile(f, "rw");
				long position = f.length() - buf.length;
				rf.seek(position);
				byte bug[] = new byte[10];
				// From that position the file has exactly buf.length bytes left, so read returns
				// at most that many, and at most 10.
				int len = rf.read(bug);
				String bugN = new String(bug, 0, len);
				String checkN = new String(buf);
				LogUtils.e("bug: " + bugN + " check: " + checkN + " " + f.exists());
				// Any difference between the file's tail and the expected text posts message 0,
				// and the handler answers that message by ending the process.
				if (!checkN.equals(bugN)) {
					mHandler.sendEmptyMessage(0);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * The Handler is created without a Looper argument, so it attaches to the looper of the thread
	 * that builds this engine; it ignores the message contents.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	};
}
