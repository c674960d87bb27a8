/*
 * Opens the system package installer for an APK at a file path, and checks whether an app is
 * installed by looking for its data folder.
 */
package com.torlalin.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Apk 安装工具
 */
public class ApkUtils {

	/**
	 * 打开系统安装界面安装 apk
	 * 
	 * @param context
	 * @param path
	 *            apk 文件路径
	 */
	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The context may be the application, so the installer needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 应用是否已安装
	 * 
	 * @param packageName
	 *            包名
	 */
	public static boolean isInstall(String packageName) {
		// No context is passed, so the app's data directory is looked for instead of asking the
		// PackageManager.
		return new File("/data/data/" + packageName).exists();
	}
}
