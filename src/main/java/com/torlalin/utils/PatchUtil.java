/*
 * Rebuilds a new APK from an old APK plus a diff patch through the native PatchClient, off the
 * main thread, and reports the output path, its MD5 and the native status code. applyPatch runs
 * the native step and the hash in an AsyncTask's background method and calls back from
 * onPostExecute. applyPatchToOwn uses the installed APK as the old file. simplePatch downloads a
 * patch to external storage, applies it to the installed APK and installs the result when the
 * status is 0.
 */
package com.torlalin.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.torlalin.http.HttpUtil;
import com.torlalin.http.callback.FileHttpRequestCallback;
import com.torlalin.jni.PatchClient;

import java.io.File;

import org.apache.http.Header;

/**
 * 
 * <b>类描述：</br> </b> 比对增量包更新工具
 * 
 * 
 * 使用方式: Case:显示存在于sd卡中的Demo.apk的apk安装界面
 * PatchUtil.applyPatchToOwn(context, Environment.getExternalStorageDirectory()
 * .getAbsolutePath() + "/Demo.apk", Environment.getExternalStorageDirectory()
 * .getAbsolutePath() + "/Demo.path",new IOnPatchFinished() {
 * 
 * @Override public void onPatchFinished(String newApkPath, String md5, int
 *           result) { ApkUtils.installApk(context, newApkPath); } });
 * 
 */
public class PatchUtil {

	public interface IOnPatchFinished {

		/**
		 * apk文件增量包补丁完成
		 * 
		 * @param newApkPath
		 *            生成的Apk文件位置
		 * @param outputApkMD5
		 *            APK文件的MD5值
		 * @param outputReturn
		 *            返回值
		 */
		void onPatchFinished(final String newApkPath, final String outputApkMD5,
				int outputReturn);
	}

	/**
	 * 比对增量包更新
	 * 
	 * 
	 * @param oldApkPath
	 *            操作文件路径
	 * @param newApkPath
	 *            输出文件路径
	 * @param patchPath
	 *            增量文件路径
	 * @param onPatchFinished
	 *            更新完成回调函数
	 */
	public static void applyPatch(final String oldApkPath,
			final String newApkPath, final String patchPath,
			final IOnPatchFinished onPatchFinished) {
		new AsyncTask<Void, Void, String>() {

			// Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
			// background step finishes.
			private int result;

			@Override
			protected String doInBackground(Void... params) {
				result = PatchClient.applyPatchToOldApk(oldApkPath, newApkPath,
						patchPath);

				// With no callback there is nobody to receive the hash, so hashing the output is
				// skipped.
				if (onPatchFinished == null) {
					return null;
				}

				return MD5Utils.getMD5(new File(newApkPath));
			}

			@Override
			protected void onPostExecute(String res) {
				if (onPatchFinished != null) {
					onPatchFinished
							.onPatchFinished(newApkPath, res, result);
				}
			}
		}.execute();
	}

	/**
	 * 比对apk增量更新 (以当前安装的Apk作为旧文件)
	 * 
	 * @param context
	 *            上下文操作环境
	 * @param newApkPath
	 *            输出文件路径
	 * @param patchPath
	 *            增量文件路径
	 * @param onPatchFinished
	 *            更新完成回调函数
	 */
	public static void applyPatchToOwn(Context context, String newApkPath,
			String patchPath, final IOnPatchFinished onPatchFinished) {
		// sourceDir is the installed APK's file path, which serves as the old file.
		String old = context.getApplicationInfo().sourceDir;
		applyPatch(old, newApkPath, patchPath, onPatchFinished);
	}

	/**
	 * 简单的更新(比对自己的Apk，下载对应的更新包，会进行安装)
	 * 
	 * @param context
	 *            上下文操作环境
	 * @param url
	 *            更新包下载地址
	 */
	public static void simplePatch(final Context context, String url) {
		// The downloaded patch and the rebuilt APK are both written to external storage, so
		// nothing runs without it.
		if (!MemoryManager.externalMemoryAvailable()) {
			Toast.makeText(context, "SD卡不可用", Toast.LENGTH_LONG).show();
			return;
		}
		final File directory = Environment.getExternalStorageDirectory();

		HttpUtil.getInstance().sendPos(url, 0,
				new FileHttpRequestCallback(
						new File(directory, "/patch.patch")) {

					@Override
					public void onSucceed(File file, Header[] headers,
							int requestflag) {
						IOnPatchFinished onPatchFinished = new IOnPatchFinished() {

							@Override
							public void onPatchFinished(String newApkPath,
									String md5, int result) {
								// 0 is the native step's status for a patch applied
								if (result == 0) {
									ApkUtils.installApk(context, newApkPath);
								}
							}
						};
						// Output goes to newApk.apk in the external storage root, next to the
						// downloaded patch.
						applyPatchToOwn(context, directory.getAbsolutePath()
								+ "/newApk.apk", file.getAbsolutePath(),
								onPatchFinished);
					}

					// A failed download is ignored: no message is shown and no patch is applied.
					@Override
					public void onFailed(int errorCode, Throwable errorMsg,
							int requestCode) {
					}
				});
	}
}
